// Stand-in for the Minecraft client with Forge: loads the mod as Forge does and plays the game's part in a console.
// Each line read is the player's input, then one client tick runs:
//   /command            a client command          <Name> text     a chat line arriving from the server
//   system text         a system line arriving    other text      chat the player sends (printed as "<Name> text")
//   key b|enter|esc     press a key               tp X Y Z        stand there (feet)
//   look YAW PITCH      turn (yaw 0 = +Z)         aim X Y Z FACE  aim at a face of block X Y Z (up, down, north, ...)
//   type N text         type into field N         click N         press button N of the open screen
//   render              draw one world frame
package net.minecraft.client.main;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.client.Camera;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.ClientChatReceivedEvent;
import net.minecraftforge.client.event.RegisterClientCommandsEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.SystemMessageReceivedEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

public class Main {
    private static final CommandDispatcher<CommandSourceStack> COMMANDS = new CommandDispatcher<>();
    private static final Map<String, Integer> KEYS = Map.of("enter", InputConstants.KEY_RETURN, "esc", InputConstants.KEY_ESCAPE);

    /**
     * Reads only --username; Minecraft's entry point parses many more options and opens a game
     * window rather than reading console lines.
     */
    public static void main(String[] args) throws Exception {
        String username = "Player";
        for (int i = 0; i + 1 < args.length; i++) {
            if (args[i].equals("--username")) username = args[i + 1];
        }
        System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8));
        launch(username);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) input(line);
    }

    public static void launch(String username) throws Exception {
        System.setProperty("org.apache.logging.log4j.level", "INFO");
        Minecraft mc = Minecraft.getInstance();
        mc.player = new LocalPlayer(username);
        loadMods();
        FMLJavaModLoadingContext.get().getModEventBus().post(new RegisterKeyMappingsEvent(mc.keyMappings));
        // Posted once at launch here, whereas Forge posts it when the client joins a world.
        MinecraftForge.EVENT_BUS.post(new RegisterClientCommandsEvent(COMMANDS));
    }

    /** Forge's part: creates the class marked @Mod with the modId that META-INF/mods.toml names. */
    private static void loadMods() throws Exception {
        URL toml = Main.class.getClassLoader().getResource("META-INF/mods.toml");
        // Only the first modId in mods.toml is loaded, whereas Forge loads each mod entry the file
        // lists.
        Matcher modId = Pattern.compile("modId\\s*=\\s*\"(\\w+)\"").matcher(new String(toml.openStream().readAllBytes(), StandardCharsets.UTF_8));
        if (!modId.find()) throw new IllegalStateException("mods.toml names no modId");
        Path root = Path.of(toml.toURI()).getParent().getParent();
        List<Path> classFiles;
        try (Stream<Path> files = Files.walk(root)) {
            classFiles = files.filter(file -> file.toString().endsWith(".class")).toList();
        }
        for (Path file : classFiles) {
            String name = root.relativize(file).toString().replace(File.separatorChar, '.').replaceAll("\\.class$", "");
            Class<?> type = Class.forName(name, false, Main.class.getClassLoader());
            Mod mod = type.getAnnotation(Mod.class);
            if (mod != null && mod.value().equals(modId.group(1))) type.getConstructor().newInstance();
        }
    }

    public static void input(String line) {
        Minecraft mc = Minecraft.getInstance();
        String[] words = line.trim().split(" +");
        try {
            if (line.startsWith("/")) {
                COMMANDS.execute(line.substring(1), new CommandSourceStack());
            } else if (line.startsWith("<")) {
                if (!MinecraftForge.EVENT_BUS.post(new ClientChatReceivedEvent(Component.literal(line)))) System.out.println(line);
            } else if (words[0].equals("system") && words.length > 1) {
                String text = line.substring(line.indexOf("system") + 7);
                if (!MinecraftForge.EVENT_BUS.post(new SystemMessageReceivedEvent(Component.literal(text)))) System.out.println(text);
            } else if (words[0].equals("key") && words.length == 2) {
                int key = KEYS.getOrDefault(words[1].toLowerCase(Locale.ROOT), (int) words[1].toUpperCase(Locale.ROOT).charAt(0));
                if (mc.screen != null) mc.screen.keyPressed(key, 0, 0);
                else KeyMapping.click(key);
            } else if (words[0].equals("tp") && words.length == 4) {
                mc.player.moveTo(Double.parseDouble(words[1]), Double.parseDouble(words[2]), Double.parseDouble(words[3]));
            } else if (words[0].equals("look") && words.length == 3) {
                mc.player.setRot(Float.parseFloat(words[1]), Float.parseFloat(words[2]));
            } else if (words[0].equals("aim") && words.length == 5) {
                int x = Integer.parseInt(words[1]), y = Integer.parseInt(words[2]), z = Integer.parseInt(words[3]);
                Direction face = Direction.valueOf(words[4].toUpperCase(Locale.ROOT));
                Vec3 hit = new Vec3(x + 0.5 + face.getStepX() * 0.5, y + 0.5 + face.getStepY() * 0.5, z + 0.5 + face.getStepZ() * 0.5);
                mc.hitResult = new BlockHitResult(hit, face, new BlockPos(x, y, z));
            } else if (words[0].equals("type") && words.length >= 2 && mc.screen != null) {
                EditBox box = (EditBox) mc.screen.children().get(Integer.parseInt(words[1]) - 1);
                mc.screen.setFocused(box);
                String[] typed = line.trim().split(" +", 3);
                box.setValue(typed.length == 3 ? typed[2] : "");
            } else if (words[0].equals("click") && words.length == 2 && mc.screen != null) {
                ((Button) mc.screen.children().get(Integer.parseInt(words[1]) - 1)).onPress();
            } else if (line.trim().equals("render")) {
                Camera camera = new Camera(new Vec3(mc.player.getX(), mc.player.getEyeY(), mc.player.getZ()), mc.player.getYRot(), mc.player.getXRot());
                for (RenderLevelStageEvent.Stage stage : RenderLevelStageEvent.Stage.values()) {
                    MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(stage, new PoseStack(), camera));
                }
            } else if (!line.isBlank()) {
                mc.getConnection().sendChat(line);
            }
        } catch (CommandSyntaxException e) {
            mc.showChat(Component.literal("§c" + e.getMessage()));
        } catch (RuntimeException e) {
            System.out.println("Can't do '" + line + "': " + e);
        }
        // One client tick runs per input line, whereas the real client ticks twenty times a
        // second.
        mc.tick();
        if (mc.screen != null) mc.screen.render(new GuiGraphics(), 0, 0, 0);
    }
}
