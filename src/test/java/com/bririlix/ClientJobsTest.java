/*
 * Drives the whole client through Main.input. Each test types commands, chat lines and inputs such
 * as tp, look, aim, key, click, type and render. It captures everything printed to standard output
 * and checks that text, together with HologramStorage, the open screen and the saved filter file.
 * startClient empties the config folder and launches the client once for the class. freshPlayer
 * gives every test a new player name, types the commands that clear labels and reset filter, range
 * and style, and turns visibility back on. Chat, menu text and drawn label lines all arrive as
 * printed lines, which is what play collects.
 */
package com.bririlix;

import com.bririlix.crypto.CipherUtil;
import com.bririlix.data.Hologram;
import com.bririlix.data.HologramStorage;
import com.bririlix.gui.BririlixScreen;
import com.bririlix.network.ZeroWidthProtocol;
import com.bririlix.render.HologramWorldRenderer;
import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.client.player.LocalPlayer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** The jobs, started as a player starts them in the stand-in client. */
class ClientJobsTest {
    /**
     * Counts the tests run so far; freshPlayer numbers player names from it.
     */
    private static int players;
    private static String me;

    @BeforeAll
    static void startClient() throws Exception {
        // Deletes the files saved in config so that filter lists and a mode from an earlier run
        // are not loaded. listFiles gives null when the folder does not exist.
        File[] saved = new File("config").listFiles();
        if (saved != null) for (File file : saved) file.delete();
        Main.launch("Tester");
    }

    @BeforeEach
    void freshPlayer() {
        me = "Player" + ++players;   // each test its own author: the 3-second cooldown is per author
        Minecraft mc = Minecraft.getInstance();
        mc.player = new LocalPlayer(me);
        // Clears the aimed block so that a place command cannot use one left over from an earlier
        // test.
        mc.hitResult = null;
        mc.setScreen(null);
        play("/bririlix clear", "/bririlix filter off", "/bririlix range 32", "/bririlix style shadow");
        HologramWorldRenderer.isVisible = true;
    }

    /** Types the lines into the client and returns what it printed. */
    private static String play(String... lines) {
        PrintStream console = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Chat, screen text and drawn label lines are all printed, so capturing System.out as
        // UTF-8 collects everything the client showed, Cyrillic included. The finally block
        // restores the console even when an input throws.
        System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
        try {
            for (String line : lines) Main.input(line);
        } finally {
            System.setOut(console);
        }
        return printed.toString(StandardCharsets.UTF_8);
    }

    /**
     * Builds a chat line from the label's author in the form the client uses for its own labels:
     * the name in angle brackets, a space, a dot, then the encoded label.
     */
    private static String incoming(Hologram holo) {
        return "<" + holo.getAuthor() + "> ." + ZeroWidthProtocol.encodeHologram(holo);
    }

    /**
     * Fails the test unless exactly one label is stored, then returns that label.
     */
    private static Hologram only() {
        assertEquals(1, HologramStorage.getInstance().getAll().size());
        return HologramStorage.getInstance().getAll().iterator().next();
    }

    @Test
    void addLeavesLabelAtEyesSendsItAndConfirms() {
        String out = play("tp 5 64 -3", "/m add Привіт усім");
        Hologram holo = only();
        // The label sits at eye height: feet at 64 plus 1.62 gives 65.62.
        assertEquals(65.62, holo.getY(), 1e-9);
        assertTrue(out.contains("ID: §e#" + holo.getId()), out);
        String sent = out.lines().filter(l -> l.startsWith("<" + me + "> .")).findFirst().orElseThrow();
        // Skipping me.length() + 4 characters drops '<', the name, '>', the space and the dot,
        // leaving only the encoded part.
        assertTrue(sent.substring(me.length() + 4).chars().allMatch(c -> c > 0x2000), "only invisible after the dot");
        assertEquals("Привіт усім", ZeroWidthProtocol.decodeHologram(sent).getText());
    }

    @Test
    void addRefusedInCooldownAndLongTextCut() {
        // The first add has 130 characters and is cut to 120. The second add follows at once and
        // is refused by the cooldown.
        String out = play("/bririlix add " + "ж".repeat(130), "/bririlix add second");
        assertTrue(out.contains("(120 симв.)"), out);
        assertTrue(out.contains("кулдаун 3 сек"), out);
        assertEquals(120, only().getText().length());
    }

    @Test
    void placeUsesAimedFaceWithin15BlocksElseAhead() {
        // The player looks along +X at the top face of the block at (4, 64, 0), 4 blocks away and
        // so within 15. The label therefore goes to x 4.5, the block's centre, and y 66.5.
        play("tp 0 64 0", "look -90 0", "aim 4 64 0 up", "/bririlix place на блоці");
        Hologram onBlock = only();
        assertEquals(4.5, onBlock.getX(), 1e-9);
        assertEquals(66.5, onBlock.getY(), 1e-9);

        // A new name, so the second place is not refused by the first author's cooldown.
        Minecraft.getInstance().player = new LocalPlayer(me + "b");
        // The aimed block is 40 blocks away, beyond 15, so the label is put ahead of the eyes
        // instead.
        play("/bririlix clear", "tp 0 64 0", "look -90 0", "aim 40 64 0 west", "/bririlix place попереду");
        Hologram ahead = only();   // look -90 faces +X: 2.5 blocks ahead of the eyes
        assertEquals(2.5, ahead.getX(), 1e-9);
        // Pitch is 0, so the label stays at eye height, 65.62.
        assertEquals(65.62, ahead.getY(), 1e-9);
    }

    @Test
    void receivedLabelIsHiddenStoredAndToldOnce() {
        Hologram sent = new Hologram(10, 70, -20, "Склад тут", "Bob");
        String out = play(incoming(sent));
        // The chat line carrying the label is not shown; a notice with the author and coordinates
        // is printed instead.
        assertFalse(out.contains("<Bob>"), out);
        assertTrue(out.contains("Bob §7[X: 10 Y: 70 Z: -20]"), out);
        assertEquals("Склад тут", only().getText());

        Hologram repeat = new Hologram(50, 70, 50, "ще одна", "Bob");
        // A second label from Bob straight after the first, even inside a prefixed line, prints
        // nothing and is not stored.
        String again = play("system [Clan] <Bob> ." + ZeroWidthProtocol.encodeHologram(repeat));
        assertTrue(again.isEmpty(), again);
        assertEquals(1, HologramStorage.getInstance().getAll().size());
        // A chat line without an encoded part is printed as usual.
        assertTrue(play("<Bob> звичайний чат").contains("<Bob> звичайний чат"));
    }

    @Test
    void rendererDrawsNearVisibleFilteredLabelsInStyle() {
        // Near is 3 blocks from the origin, with text long enough to wrap. Far is 60 away, beyond
        // range 32. Troll is 3 away but blacklisted.
        play(incoming(new Hologram(0, 1.6, 3, "Привіт з довгим текстом для переносу рядків у стовпчику мітки", "Near")),
                incoming(new Hologram(0, 1.6, 60, "далеко", "Far")),
                incoming(new Hologram(3, 1.6, 0, "троль", "Troll")),
                "/bririlix black add Troll", "/bririlix filter blacklist");
        String frame = play("render");
        assertTrue(frame.contains("Привіт з довгим") && frame.contains("shadow: true"), frame);
        // Only Near is drawn, so two or more frame lines mean its text was wrapped.
        assertTrue(frame.lines().count() >= 2, "wrapped into lines");
        assertFalse(frame.contains("далеко") || frame.contains("троль"), frame);

        // BOX draws the 0x66000000 backdrop; CLEAN draws no shadow and a zero backdrop.
        assertTrue(play("/bririlix style box", "render").contains("backdrop: #66000000"));
        assertTrue(play("/bririlix style clean", "render").contains("shadow: false | backdrop: #00000000"));
        // Range 100 brings Far, 60 blocks away, into view.
        assertTrue(play("/bririlix range 100", "render").contains("далеко"));
        // Range 1 is rejected with a reply naming 2.0, so renderDistance stays at 100.
        assertTrue(play("/bririlix range 1").contains("2.0"));
        assertEquals(100.0, HologramWorldRenderer.renderDistance);
        play("/bririlix toggle");
        // After toggle, nothing is drawn, so render prints nothing.
        assertEquals("", play("render"));
    }

    @Test
    void secretLabelLockedUntilPasswordKnown() {
        // The time suffix gives a password that no earlier test can have unlocked, since
        // freshPlayer does not reset stored keys.
        String password = "ключ" + System.nanoTime();
        Hologram secret = new Hologram("s1", 0, 1.6, 2, CipherUtil.encrypt("таємниця", password), "Clan", 1L, true, CipherUtil.getKeyHash(password));
        String told = play(incoming(secret));
        assertTrue(told.contains("unlock <пароль>"), told);
        String locked = play("render");
        // While the label is locked, the frame shows the lock sign and never the cipher text.
        assertTrue(locked.contains("🔒") && !locked.contains(secret.getText()), locked);

        assertTrue(play("/bririlix unlock " + password).contains("§e1"));
        // Unlocking with the password makes the stored label readable in the next frame.
        assertTrue(play("render").contains("таємниця"));
        // a later label with a known key is readable at once
        play(incoming(new Hologram("s2", 0, 1.6, 5, CipherUtil.encrypt("друга", password), "Clan2", 1L, true, CipherUtil.getKeyHash(password))));
        assertTrue(play("render").contains("друга"));
    }

    @Test
    void listRemoveClearAndSync() throws InterruptedException {
        // A's label is 4 blocks away. The second label has 120 characters from a long-named
        // author, the one later reported as too long for chat.
        play(incoming(new Hologram(0, 0, 4, "перша", "A")), incoming(new Hologram(0, 0, 8, "ж".repeat(120), "AuthorWithLongNick")));
        String list = play("/bririlix list");
        Hologram first = HologramStorage.getInstance().getAll().stream().filter(h -> h.getAuthor().equals("A")).findFirst().orElseThrow();
        // The list shows the distance to one decimal and a remove command carrying the label's id.
        assertTrue(list.contains("§a4.0m") && list.contains("(/bririlix remove " + first.getId() + ")"), list);

        // Creates the player's own secret label through the menu: password in field 2, text in
        // field 1, then Enter.
        play("/m menu", "type 2 гасло", "type 1 Схованка", "key enter");
        String synced = play("/bririlix sync");   // one line a cooldown, the one too long for chat is not sent
        // Splitting on the sender prefix into exactly two parts means one label went out in this
        // batch, alongside the too-long notice.
        assertTrue(synced.contains("слишком длинная") && synced.split("<" + me + "> \\.").length == 2, synced);
        // After the cooldown, an empty input captures the next label the client sends.
        Thread.sleep(HologramStorage.AUTHOR_COOLDOWN_MS + 100);
        synced += play("");
        List<Hologram> sent = synced.lines().filter(l -> l.startsWith("<" + me + "> .")).map(ZeroWidthProtocol::decodeHologram).toList();
        // Two sends in all, one of them the player's own secret; the too-long label never goes
        // out.
        assertEquals(2, sent.size(), synced);
        Hologram secret = sent.stream().filter(h -> h.getAuthor().equals(me)).findFirst().orElseThrow();
        assertEquals("Схованка", CipherUtil.decrypt(secret.getText(), "гасло"));   // not in the clear
        // Remove answers 'удалена' for a known id and 'не найдена' for an unknown one.
        assertTrue(play("/bririlix remove " + first.getId()).contains("удалена"));
        assertTrue(play("/bririlix remove nope").contains("не найдена"));
        play("/bririlix clear");
        assertTrue(play("/bririlix list").contains("пуст"));
    }

    @Test
    void filterModesAndListsAreKept() throws IOException {
        play("/bririlix white add Friend", "/bririlix black add Troll", "/bririlix filter whitelist");
        // Names are kept in lower case: Friend is listed as friend.
        assertTrue(play("/bririlix white list").contains("friend"));
        play(incoming(new Hologram(0, 1.6, 2, "друг", "Friend")), incoming(new Hologram(0, 1.6, 3, "чужий", "Stranger")));
        String frame = play("render");
        // Whitelist mode draws only the listed author's label.
        assertTrue(frame.contains("друг") && !frame.contains("чужий"), frame);
        play("/bririlix white remove Friend");
        assertFalse(play("render").contains("друг"));
        String saved = Files.readString(new File("config/bririlix_filter.json").toPath());
        // The saved filter holds the mode and the blacklisted name, and no longer holds the
        // removed whitelist name.
        assertTrue(saved.contains("WHITELIST") && saved.contains("troll") && !saved.contains("friend"), saved);
    }

    @Test
    void menuOpensByKeyAndCommandsAndCreatesSecretLabel() {
        // Key B with no screen open opens the menu, whose title is printed.
        assertTrue(play("key b").contains("Панель керування"));
        play("key esc");
        assertNull(Minecraft.getInstance().screen);
        play("/bririlix gui");
        assertInstanceOf(BririlixScreen.class, Minecraft.getInstance().screen);

        // Pressing widget 4 with no text entered only gives a warning.
        assertTrue(play("click 4").contains("Введіть текст мітки!"));
        String out = play("type 2 гасло", "type 1 Схованка", "key enter");
        // Enter with both text and password closes the menu and sends a secret label.
        assertNull(Minecraft.getInstance().screen);
        assertTrue(out.contains("Секретну мітку"), out);
        // The local copy keeps the plain text, while the copy sent is encrypted with the password.
        assertEquals("Схованка", only().getText());   // readable here
        String sent = out.lines().filter(l -> l.startsWith("<" + me + "> .")).findFirst().orElseThrow();
        Hologram onWire = ZeroWidthProtocol.decodeHologram(sent);
        assertTrue(onWire.isEncrypted());
        assertEquals("Схованка", CipherUtil.decrypt(onWire.getText(), "гасло"));

        // A second label from the menu right away hits the cooldown.
        assertTrue(play("/m menu", "type 1 ще", "click 5").contains("кулдаун"));
    }

    @Test
    void menuControls() {
        play("/m gui");
        // Each click presses one menu widget: 3 asks for a password, 6 switches the filter mode, 9
        // blacklists the name typed in field 7, 10 changes the style, 11 hides labels and 12
        // closes the menu.
        assertTrue(play("click 3").contains("Введіть пароль"));
        assertTrue(play("click 6").contains("Режим фільтру змінено: §aБілий"));
        assertTrue(play("type 7 Griefer", "click 9").contains("Griefer додано у Чорний список"));
        assertTrue(play("click 10").contains("Стиль змінено на: BOX"));
        assertTrue(play("click 11").contains("Стелс"));
        assertFalse(HologramWorldRenderer.isVisible);
        play("click 12");
        assertNull(Minecraft.getInstance().screen);
    }

    @Test
    void storageReplacesNearbyOwnLabelAndDropsOldestAtCapacity() throws InterruptedException {
        HologramStorage storage = HologramStorage.getInstance();
        storage.addHologram(new Hologram("old", 0, 0, 0, "a", "Same", 1L));
        // The sleep lets the second label past the cooldown. It lies about 0.71 blocks from the
        // first and has the same author, so it replaces the first.
        Thread.sleep(HologramStorage.AUTHOR_COOLDOWN_MS + 100);
        storage.addHologram(new Hologram("new", 0.5, 0, 0.5, "b", "Same", 2L));
        assertEquals("new", only().getId());

        // MAX_CAPACITY more labels from distinct authors, 2 blocks apart and with larger last
        // values, push the store one over capacity, so 'new' is dropped.
        for (int i = 0; i < HologramStorage.MAX_CAPACITY; i++) {
            storage.addHologram(new Hologram("h" + i, i * 2, 0, 0, "t", "Author" + i, 10L + i));
        }
        assertEquals(HologramStorage.MAX_CAPACITY, storage.getAll().size());
        assertNull(storage.getById("new"));
    }
}
