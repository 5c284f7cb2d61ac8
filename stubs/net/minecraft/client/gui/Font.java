// Stand-in for Minecraft's font: every character 6 pixels wide; drawing in the world prints the line drawn.
package net.minecraft.client.gui;

import net.minecraft.client.renderer.MultiBufferSource;
import org.joml.Matrix4f;
import org.joml.Vector3f;

public class Font {
    public enum DisplayMode { NORMAL }

    public final int lineHeight = 9;

    public int width(String text) {
        // Counts 6 pixels per character; Minecraft's font adds up each glyph's own advance.
        return text.length() * 6;
    }

    public int drawInBatch(String text, float x, float y, int color, boolean dropShadow, Matrix4f matrix,
                           MultiBufferSource buffer, DisplayMode mode, int backgroundColor, int packedLight) {
        Vector3f at = matrix.transformPosition(new Vector3f(x, y, 0));
        System.out.printf("[frame] %s | shadow: %s | backdrop: #%08X | at %.1f %.1f %.1f%n",
                text, dropShadow, backgroundColor, at.x, at.y, at.z);
        return (int) x + width(text);
    }
}
