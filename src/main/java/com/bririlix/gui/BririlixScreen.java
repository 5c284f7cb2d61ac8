/*
 * Defines a client-side panel for placing world labels, unlocking encrypted labels with a
 * password, cycling the author filter mode and render style, adding nicknames to the white or
 * black list, and toggling label visibility. init places every widget relative to a centred
 * 340x230 box, and render recomputes the same box to draw the background, headings and status line
 * behind and around them. Button handlers change shared singletons (FilterManager, KeyStorage,
 * HologramStorage) and static fields of HologramWorldRenderer, then report through setStatus,
 * whose text render shows. handleCreate stores a label locally in plain text, encodes a possibly
 * encrypted copy with ZeroWidthProtocol, and sends it to chat when it fits.
 */
package com.bririlix.gui;

import com.bririlix.crypto.CipherUtil;
import com.bririlix.crypto.KeyStorage;
import com.bririlix.data.Hologram;
import com.bririlix.data.HologramStorage;
import com.bririlix.filter.FilterManager;
import com.bririlix.network.ZeroWidthProtocol;
import com.bririlix.render.HologramWorldRenderer;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * A Screen whose widgets are rebuilt in init each time the screen is laid out, so only the status
 * text and the external singletons keep state across rebuilds.
 */
public class BririlixScreen extends Screen {
    private EditBox textBox;
    private EditBox passwordBox;
    private EditBox playerBox;

    /**
     * These three buttons are fields because their own click handlers rewrite their labels after
     * changing the setting they show.
     */
    private Button filterModeBtn;
    private Button styleBtn;
    private Button toggleVisBtn;

    /**
     * Drawn centred near the bottom of the box by render and left empty until the first action, so
     * no status line shows at first.
     */
    private String statusMessage = "";
    private int statusColor = 0x00FFFF;

    public BririlixScreen() {
        super(Component.literal("Панель Bririlix"));
    }

    @Override
    protected void init() {
        super.init();
        // These dimensions must match the ones in render; for a 480-wide screen, startX is (480 -
        // 340) / 2 = 70.
        int boxWidth = 340;
        int boxHeight = 230;
        int startX = (this.width - boxWidth) / 2;
        int startY = (this.height - boxHeight) / 2;

        // 1. Поле вводу тексту мітки
        textBox = new EditBox(this.font, startX + 15, startY + 44, boxWidth - 30, 18, Component.literal("Текст"));
        textBox.setMaxLength(120);
        textBox.setHint(Component.literal("§8Введіть текст мітки у світі (до 120 симв.)..."));
        this.addRenderableWidget(textBox);
        // Focusing the text box first lets Enter create a label at once through keyPressed.
        this.setInitialFocus(textBox);

        // 2. Поле вводу пароля / шифрування
        passwordBox = new EditBox(this.font, startX + 15, startY + 66, 185, 18, Component.literal("Пароль"));
        passwordBox.setMaxLength(32);
        passwordBox.setHint(Component.literal("§8Пароль / шифр (опція)..."));
        this.addRenderableWidget(passwordBox);

        Button decryptBtn = Button.builder(Component.literal("🔓 Розкрити"), b -> handleUnlock())
                .bounds(startX + 205, startY + 66, 120, 18)
                .build();
        this.addRenderableWidget(decryptBtn);

        // 3. Кнопки створення "Перед очима" або "На блок"
        Button createBtn = Button.builder(Component.literal("👁️ Перед очима"), b -> handleCreate(false))
                .bounds(startX + 15, startY + 88, 150, 20)
                .build();
        this.addRenderableWidget(createBtn);

        Button createBlockBtn = Button.builder(Component.literal("🎯 На блок прицілу"), b -> handleCreate(true))
                .bounds(startX + 175, startY + 88, 150, 20)
                .build();
        this.addRenderableWidget(createBlockBtn);

        // 4. СЕКЦІЯ ФІЛЬТРІВ
        filterModeBtn = Button.builder(Component.literal(getFilterButtonText()), b -> {
            FilterManager.FilterMode current = FilterManager.getInstance().getMode();
            // The modulo wraps the cycle, so with three modes ordinal 2 gives (2 + 1) % 3 = 0 and
            // returns to the first mode.
            int nextIdx = (current.ordinal() + 1) % FilterManager.FilterMode.values().length;
            FilterManager.FilterMode next = FilterManager.FilterMode.values()[nextIdx];
            FilterManager.getInstance().setMode(next);
            filterModeBtn.setMessage(Component.literal(getFilterButtonText()));
            setStatus("§eРежим фільтру змінено: " + next.getDisplayName(), 0xFFFF55);
        }).bounds(startX + 15, startY + 126, boxWidth - 30, 18).build();
        this.addRenderableWidget(filterModeBtn);

        // 5. Керування білим/чорним списком
        playerBox = new EditBox(this.font, startX + 15, startY + 148, 145, 18, Component.literal("Нік"));
        playerBox.setMaxLength(16);
        playerBox.setHint(Component.literal("§8Нікнейм гравця..."));
        this.addRenderableWidget(playerBox);

        Button btnAddWhite = Button.builder(Component.literal("+ Білий"), b -> {
            String nick = playerBox.getValue().trim();
            if (!nick.isEmpty()) {
                FilterManager.getInstance().addToWhitelist(nick);
                setStatus("§a" + nick + " додано у Білий список!", 0x55FF55);
                playerBox.setValue("");
            }
        }).bounds(startX + 165, startY + 148, 75, 18).build();
        this.addRenderableWidget(btnAddWhite);

        Button btnAddBlack = Button.builder(Component.literal("+ Чорний"), b -> {
            String nick = playerBox.getValue().trim();
            if (!nick.isEmpty()) {
                FilterManager.getInstance().addToBlacklist(nick);
                setStatus("§c" + nick + " додано у Чорний список!", 0xFF5555);
                playerBox.setValue("");
            }
        }).bounds(startX + 245, startY + 148, 80, 18).build();
        this.addRenderableWidget(btnAddBlack);

        // 6. Керування стилями малювання
        styleBtn = Button.builder(Component.literal(getStyleButtonText()), b -> {
            // Uses the same wrap-around cycling as the filter button, but on a static field that
            // the renderer reads directly.
            HologramWorldRenderer.RenderStyle current = HologramWorldRenderer.currentStyle;
            int nextIdx = (current.ordinal() + 1) % HologramWorldRenderer.RenderStyle.values().length;
            HologramWorldRenderer.RenderStyle next = HologramWorldRenderer.RenderStyle.values()[nextIdx];
            HologramWorldRenderer.currentStyle = next;
            styleBtn.setMessage(Component.literal(getStyleButtonText()));
            setStatus("§bСтиль змінено на: " + next.name(), 0x00FFFF);
        }).bounds(startX + 15, startY + 172, 150, 18).build();
        this.addRenderableWidget(styleBtn);

        // 7. Перемикач видимості міток
        toggleVisBtn = Button.builder(Component.literal(getVisibilityButtonText()), b -> {
            // Flips a global flag, so hiding labels affects all rendering, not just this screen.
            HologramWorldRenderer.isVisible = !HologramWorldRenderer.isVisible;
            toggleVisBtn.setMessage(Component.literal(getVisibilityButtonText()));
            setStatus(HologramWorldRenderer.isVisible ? "§aМітки увімкнені" : "§cСтелс: мітки приховані", HologramWorldRenderer.isVisible ? 0x55FF55 : 0xFF5555);
        }).bounds(startX + 175, startY + 172, 150, 18).build();
        this.addRenderableWidget(toggleVisBtn);

        Button closeBtn = Button.builder(Component.literal("❌ Закрити [ESC]"), b -> onClose())
                .bounds(startX + 95, startY + 196, 150, 20)
                .build();
        this.addRenderableWidget(closeBtn);
    }

    private String getFilterButtonText() {
        return "Фільтр: " + FilterManager.getInstance().getMode().getDisplayName();
    }

    private String getStyleButtonText() {
        return "Стиль: " + HologramWorldRenderer.currentStyle.name();
    }

    private String getVisibilityButtonText() {
        return "Видимість: " + (HologramWorldRenderer.isVisible ? "§aВКЛ" : "§cСТЕЛС");
    }

    /**
     * Requires a non-empty trimmed password; the count returned by KeyStorage only decides which
     * status message is shown.
     */
    private void handleUnlock() {
        String pwd = passwordBox.getValue().trim();
        if (pwd.isEmpty()) {
            setStatus("§cВведіть пароль у поле зліва!", 0xFF5555);
            return;
        }

        int found = KeyStorage.getInstance().unlockAllWithPassword(pwd);
        if (found > 0) {
            setStatus("§aРозшифровано міток: " + found + "!", 0x55FF55);
        } else {
            setStatus("§eПароль збережено у ключах (міток поруч не знайдено)", 0xFFFF55);
        }
    }

    /**
     * lookAtBlock picks between a spot in front of the eyes and a spot derived from the targeted
     * block; empty text or no player ends early without creating anything.
     */
    private void handleCreate(boolean lookAtBlock) {
        String textStr = textBox.getValue().trim();
        if (textStr.isEmpty()) {
            setStatus("§cВведіть текст мітки!", 0xFF5555);
            return;
        }

        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;

        String authorNick = mc.player.getName().getString();

        // Перевірка кулдауну автора
        if (!HologramStorage.getInstance().canAcceptFromAuthor(authorNick)) {
            setStatus("§cЗачекайте перед створенням (кулдаун 3 сек)!", 0xFF5555);
            return;
        }

        // Default position is the player's eye point, used as-is for the in-front-of-eyes button.
        double finalX = mc.player.getX();
        double finalY = mc.player.getEyeY();
        double finalZ = mc.player.getZ();

        if (lookAtBlock) {
            // Without a usable block hit, the label goes 2.5 blocks along the view vector, e.g.
            // looking straight up puts it 2.5 blocks above the eyes.
            Vec3 look = mc.player.getViewVector(1.0F);
            finalX = mc.player.getX() + look.x * 2.5;
            finalY = mc.player.getEyeY() + look.y * 2.5;
            finalZ = mc.player.getZ() + look.z * 2.5;

            if (mc.hitResult != null && mc.hitResult.getType() == HitResult.Type.BLOCK) {
                BlockHitResult blockHit = (BlockHitResult) mc.hitResult;
                // Блок прицілу враховується лише в межах 15 блоків
                if (blockHit.getBlockPos().distToCenterSqr(mc.player.position()) <= 15.0 * 15.0) {
                    Vec3 hitLoc = blockHit.getLocation();
                    Direction face = blockHit.getDirection();
                    // A top face lifts the label 1.5 above the hit point, a bottom face drops it
                    // 0.5 below, and side faces push it 0.15 outward along the face normal, e.g.
                    // EAST adds 0.15 to x.
                    if (face == Direction.UP) {
                        finalX = hitLoc.x; finalY = hitLoc.y + 1.5; finalZ = hitLoc.z;
                    } else if (face == Direction.DOWN) {
                        finalX = hitLoc.x; finalY = hitLoc.y - 0.5; finalZ = hitLoc.z;
                    } else {
                        finalX = hitLoc.x + face.getStepX() * 0.15;
                        finalY = hitLoc.y;
                        finalZ = hitLoc.z + face.getStepZ() * 0.15;
                    }
                }
            }
        }

        String password = passwordBox.getValue().trim();
        // A non-empty password is what marks a label as secret; with no password keyHash stays 0
        // and the content stays plain.
        boolean isSecret = !password.isEmpty();
        int keyHash = 0;
        String finalContent = textStr;

        if (isSecret) {
            // The hash and ciphertext both come from the same trimmed password, and the password
            // is kept locally so this player can read the label later.
            keyHash = CipherUtil.getKeyHash(password);
            finalContent = CipherUtil.encrypt(textStr, password);
            // Додаємо пароль до локального сховища ключів
            KeyStorage.getInstance().addPassword(password);
        }

        // Зберігаємо мітку локально з відкритим текстом
        Hologram localHologram = new Hologram(null, finalX, finalY, finalZ, isSecret ? textStr : finalContent, authorNick, System.currentTimeMillis(), false, keyHash);
        HologramStorage.getInstance().addHologram(localHologram);

        // Кодуємо мітку у чат-повідомлення (секретна йде у зашифрованому вигляді)
        Hologram sentHologram = isSecret
                ? new Hologram(localHologram.getId(), finalX, finalY, finalZ, finalContent, authorNick, localHologram.getTimestamp(), true, keyHash)
                : localHologram;

        String chatTxt = ZeroWidthProtocol.encodeHologram(sentHologram);
        // The encoded label is prefixed with a dot before the length check, so the dot counts
        // toward the 256-character limit.
        String chatPayload = "." + chatTxt; // відправляємо зі знаком крапки на початку

        // Надсилаємо, лише якщо повідомлення вміщається у ліміт чату
        if (chatPayload.length() <= 256 && mc.getConnection() != null) {
            mc.getConnection().sendChat(chatPayload);
        } else if (chatPayload.length() > 256 && mc.player != null) {
            mc.player.sendSystemMessage(Component.literal("§7[§bBririlix§7] §cМітка задовга для чату: її збережено лише у вас."));
        }

        // Clearing the text and closing the screen happen whether or not the chat message was
        // sent.
        textBox.setValue("");
        if (mc.player != null) {
            mc.player.sendSystemMessage(Component.literal("§7[§bBririlix§7] " + (isSecret ? "§aСекретну мітку з шифром створено!" : "§aТайну мітку створено!") + " §7[ID: §e#" + localHologram.getId() + "§7]"));
        }
        onClose();
    }

    @Override
    public boolean keyPressed(int pKeyCode, int pScanCode, int pModifiers) {
        // Enter from either key creates an in-front-of-eyes label only while the text box is
        // focused and non-empty; otherwise the key passes to the normal screen handling.
        if ((pKeyCode == InputConstants.KEY_RETURN || pKeyCode == InputConstants.KEY_NUMPADENTER) && textBox.isFocused()) {
            String txt = textBox.getValue().trim();
            if (!txt.isEmpty()) {
                handleCreate(false);
                return true;
            }
        }
        return super.keyPressed(pKeyCode, pScanCode, pModifiers);
    }

    /**
     * Only stores the message and colour; the change appears on the next render call.
     */
    private void setStatus(String msg, int color) {
        this.statusMessage = msg;
        this.statusColor = color;
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        int boxWidth = 340;
        int boxHeight = 230;
        int startX = (this.width - boxWidth) / 2;
        int startY = (this.height - boxHeight) / 2;

        // Background and outline are drawn before super.render so the widgets appear on top of the
        // panel.
        guiGraphics.fill(startX, startY, startX + boxWidth, startY + boxHeight, 0xF010141C);
        guiGraphics.renderOutline(startX, startY, boxWidth, boxHeight, 0xFF00FFFF);

        super.render(guiGraphics, mouseX, mouseY, partialTick);

        guiGraphics.drawCenteredString(this.font, "§b✦ BRIRILIX §7| Панель керування мітками", this.width / 2, startY + 8,
                0x00FFFF);

        guiGraphics.drawCenteredString(this.font, "§8[B] / [И] • Версія 1.4 Стелс-Шифр", this.width / 2, startY + 20,
                0x888888);

        guiGraphics.drawString(this.font, "§7Створення та шифр:", startX + 15, startY + 33, 0xAAAAAA, false);
        guiGraphics.drawString(this.font, "§7Фільтри авторів (White/Black):", startX + 15, startY + 114, 0xAAAAAA, false);

        // The status line sits at startY + 218, below the close button, and is skipped while
        // empty.
        if (!statusMessage.isEmpty()) {
            guiGraphics.drawCenteredString(this.font, statusMessage, this.width / 2, startY + 218,
                    statusColor);
        }
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
