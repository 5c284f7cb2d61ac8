/*
 * Draws each stored label that is near the camera and passes the author filter as camera-facing
 * text, once per frame. For each label it resolves the text, either plain, decrypted, or a locked
 * notice when decryption gives null. It then wraps the text into lines at most 200 font pixels
 * wide. A transform moves the origin to the label, turns it with the camera and flips the axes,
 * and the lines are drawn centred on that point. The public static fields are shared state read on
 * every frame, so changing visibility, distance or style takes effect on the next frame.
 */
package com.bririlix.render;

import com.bririlix.crypto.KeyStorage;
import com.bririlix.data.Hologram;
import com.bririlix.data.HologramStorage;
import com.bririlix.filter.FilterManager;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import org.joml.Matrix4f;

import java.util.ArrayList;
import java.util.List;

/**
 * Рисует 3D-надписи меток в мире, лицом к камере.
 */
public class HologramWorldRenderer {
    /**
     * Picks how each line is drawn: SHADOW with a drop shadow, BOX over a translucent dark
     * backdrop, CLEAN with neither.
     */
    public enum RenderStyle { CLEAN, SHADOW, BOX }

    public static boolean isVisible = true;
    /**
     * Radius in blocks around the camera within which labels are drawn; it is changed at runtime
     * and read on each frame.
     */
    public static double renderDistance = 32.0;
    public static RenderStyle currentStyle = RenderStyle.SHADOW;

    private static final int TEXT_COLOR = 0x55FFFF;       // неон
    private static final int BOX_COLOR = 0x66000000;      // темная подложка
    private static final int MAX_LINE_WIDTH = 200;        // ширина столбца в пикселях шрифта
    /**
     * Converts font pixels to blocks: 0.025 gives 40 pixels per block, so a 9-pixel line stands
     * 0.225 blocks tall.
     */
    private static final float SCALE = 0.025F;
    private static final String LOCKED_TEXT = "§c🔒 Зашифрована мітка";

    @SubscribeEvent
    public static void onRenderLevelStage(RenderLevelStageEvent event) {
        // The event is posted once for each of several stages, so drawing only at this one draws
        // each label once per frame.
        if (!isVisible || event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) return;

        Minecraft mc = Minecraft.getInstance();
        Camera camera = event.getCamera();
        Vec3 cam = camera.getPosition();
        PoseStack poseStack = event.getPoseStack();
        MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();

        // The camera is the centre of the search, so with a distance of 32 a label 60 blocks away
        // is skipped.
        for (Hologram holo : HologramStorage.getInstance().getNearby(cam.x, cam.y, cam.z, renderDistance)) {
            if (!FilterManager.getInstance().shouldDisplay(holo.getAuthor())) continue;

            String text = holo.getText();
            if (holo.isEncrypted()) {
                String plain = KeyStorage.getInstance().tryDecrypt(text, holo.getKeyHash());
                // When tryDecrypt gives null, the locked notice is drawn instead of the stored
                // cipher text.
                text = plain != null ? plain : LOCKED_TEXT;
            }
            List<String> lines = wrap(mc.font, text);

            poseStack.pushPose();
            // Coordinates here are relative to the camera, so the label's world position is offset
            // by the camera's.
            poseStack.translate(holo.getX() - cam.x, holo.getY() - cam.y, holo.getZ() - cam.z);
            // Turning by the camera's rotation keeps the text facing the viewer. The negative x
            // and y scale then flips it so it reads left to right and upright.
            poseStack.mulPose(camera.rotation());
            poseStack.scale(-SCALE, -SCALE, SCALE);
            Matrix4f matrix = poseStack.last().pose();

            boolean shadow = currentStyle == RenderStyle.SHADOW;
            int background = currentStyle == RenderStyle.BOX ? BOX_COLOR : 0;
            // Centres the block of lines on the label. For example, three 9-pixel lines give a top
            // of -13.5, so the lines start at -13.5, -4.5 and 4.5.
            float top = -lines.size() * mc.font.lineHeight / 2f;
            for (int i = 0; i < lines.size(); i++) {
                String line = lines.get(i);
                // Each line is shifted left by half its width to centre it, and FULL_BRIGHT draws
                // it at full light whatever the surroundings.
                mc.font.drawInBatch(line, -mc.font.width(line) / 2f, top + i * mc.font.lineHeight, TEXT_COLOR, shadow,
                        matrix, buffers, Font.DisplayMode.NORMAL, background, LightTexture.FULL_BRIGHT);
            }
            // Restores the stack so the next label's transform starts from the event's pose rather
            // than from this label's.
            poseStack.popPose();
        }
        // Flushes all the queued text once, after every label has been added.
        buffers.endBatch();
    }

    // Перенос по словам в столбец шириной MAX_LINE_WIDTH
    private static List<String> wrap(Font font, String text) {
        List<String> lines = new ArrayList<>();
        StringBuilder line = new StringBuilder();
        // Splits on single spaces, so a word wider than the column stays whole on its own line,
        // and doubled spaces give empty words.
        for (String word : text.split(" ")) {
            // The non-empty check stops an oversized first word from producing an empty line
            // before it.
            if (line.length() > 0 && font.width(line + " " + word) > MAX_LINE_WIDTH) {
                lines.add(line.toString());
                line.setLength(0);
            }
            if (line.length() > 0) line.append(' ');
            line.append(word);
        }
        // The last line is always added, so an empty text gives one empty line and the list is
        // never empty.
        lines.add(line.toString());
        return lines;
    }
}
