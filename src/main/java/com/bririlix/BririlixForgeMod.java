/*
 * Client-side Forge mod that turns chat messages carrying a ZeroWidthProtocol packet into stored
 * holograms and hides those messages from the chat view. Construction loads HologramStorage,
 * subscribes the static handlers of this class and of HologramWorldRenderer on the Forge bus, and
 * adds the key-mapping listener on the mod bus. Player and system chat both go through
 * handleIncomingChatMessage, which decodes the packet, stores the hologram and posts a short
 * notice. At the end of each client tick, BririlixCommand.sendNextSynced runs, and presses of the
 * mod's key open BririlixScreen.
 */
package com.bririlix;

import com.bririlix.command.BririlixCommand;
import com.bririlix.data.Hologram;
import com.bririlix.data.HologramStorage;
import com.bririlix.gui.BririlixScreen;
import com.bririlix.network.ZeroWidthProtocol;
import com.bririlix.render.HologramWorldRenderer;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraftforge.client.event.ClientChatReceivedEvent;
import net.minecraftforge.client.event.RegisterClientCommandsEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.SystemMessageReceivedEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@Mod("bririlix")
public class BririlixForgeMod {

    public static final String MOD_ID = "bririlix";
    public static final Logger LOGGER = LogManager.getLogger(MOD_ID);
    
    /**
     * Stays null until RegisterKeyMappingsEvent fires, which is why the tick handler checks it
     * before use.
     */
    private static KeyMapping quickKey;

    public BririlixForgeMod() {
        LOGGER.info("[Bririlix] Загрузка Forge-мода скрытых меток...");
        // Runs before any handler is registered, so the storage already holds its saved contents
        // when the first message arrives.
        HologramStorage.getInstance().load();
        
        // Registering the class rather than an instance subscribes only static @SubscribeEvent
        // methods, so these handlers must stay static.
        MinecraftForge.EVENT_BUS.register(BririlixForgeMod.class);
        MinecraftForge.EVENT_BUS.register(HologramWorldRenderer.class);
        
        // RegisterKeyMappingsEvent is posted on the mod bus, not the Forge bus, so it is wired
        // here instead of through @SubscribeEvent.
        FMLJavaModLoadingContext.get().getModEventBus().addListener(BririlixForgeMod::onRegisterKeyMappings);
    }

    public static void onRegisterKeyMappings(RegisterKeyMappingsEvent event) {
        quickKey = new KeyMapping("key.bririlix.menu", InputConstants.Type.KEYSYM, 
                InputConstants.KEY_B, "category.bririlix.general");
        event.register(quickKey);
    }

    @SubscribeEvent
    public static void onRegisterCommands(RegisterClientCommandsEvent event) {
        BririlixCommand.register(event.getDispatcher());
    }

    @SubscribeEvent
    public static void onClientChatReceived(ClientChatReceivedEvent event) {
        if (handleIncomingChatMessage(event.getMessage().getString())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onSystemMessageReceived(SystemMessageReceivedEvent event) {
        if (handleIncomingChatMessage(event.getMessage().getString())) {
            event.setCanceled(true);
        }
    }

    /**
     * Returns true whenever the text holds a packet, even if decoding fails or the hologram was
     * not added, so every packet-bearing message is cancelled; only messages without a packet stay
     * visible.
     */
    private static boolean handleIncomingChatMessage(String msg) {
        if (ZeroWidthProtocol.containsPacket(msg)) {
            Hologram holo = ZeroWidthProtocol.decodeHologram(msg);
            if (holo != null) {
                boolean added = HologramStorage.getInstance().addHologram(holo);
                if (added) {
                    Minecraft mc = Minecraft.getInstance();
                    if (mc.player != null) {
                        // An encrypted hologram gets a hint to press B or use the unlock command
                        // instead of coordinates; otherwise the coordinates are cast to int, which
                        // truncates toward zero, so -200.5 prints as -200.
                        if (holo.isEncrypted()) {
                            mc.player.sendSystemMessage(Component.literal(holo.getAuthor() + " §7(Натисніть [B] або /bririlix unlock <пароль>)"));
                        } else {
                            mc.player.sendSystemMessage(Component.literal(holo.getAuthor() + " §7[X: " + (int) holo.getX() + " Y: " + (int) holo.getY() + " Z: " + (int) holo.getZ() + "]"));
                        }
                    }
                }
            }
            return true;
        }
        return false;
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // ClientTickEvent fires in both START and END phases, so this return keeps the work to
        // once per tick.
        if (event.phase != TickEvent.Phase.END) return;
        BririlixCommand.sendNextSynced(Minecraft.getInstance());
        
        if (quickKey != null) {
            // The loop drains every queued press. After the first setScreen, mc.screen is
            // non-null, so further presses in the same tick open nothing.
            while (quickKey.consumeClick()) {
                Minecraft mc = Minecraft.getInstance();
                if (mc.player != null && mc.screen == null) {
                    mc.setScreen(new BririlixScreen());
                }
            }
        }
    }
}
