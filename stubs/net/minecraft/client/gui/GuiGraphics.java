// Stand-in for Minecraft's GUI drawing: shapes are not drawn, strings are printed.
package net.minecraft.client.gui;

public class GuiGraphics {
    /**
     * Empty body, where Minecraft fills this rectangle.
     */
    public void fill(int x1, int y1, int x2, int y2, int color) {
    }

    public void renderOutline(int x, int y, int width, int height, int color) {
    }

    public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
        System.out.println(text);
        return x + font.width(text);
    }

    public void drawCenteredString(Font font, String text, int x, int y, int color) {
        System.out.println(text);
    }
}
