// Stand-in for Minecraft's screen: its widgets, the focus, Esc to close; rendering lists the widgets numbered.
package net.minecraft.client.gui.screens;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;

import java.util.ArrayList;
import java.util.List;

public abstract class Screen {
    protected final Component title;
    protected Minecraft minecraft;
    protected Font font;
    public int width;
    public int height;
    private final List<AbstractWidget> children = new ArrayList<>();

    protected Screen(Component title) {
        this.title = title;
    }

    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        children.clear();
        init();
    }

    protected void init() {
    }

    protected <T extends AbstractWidget> T addRenderableWidget(T widget) {
        children.add(widget);
        return widget;
    }

    protected void setInitialFocus(AbstractWidget widget) {
        setFocused(widget);
    }

    public void setFocused(AbstractWidget widget) {
        for (AbstractWidget child : children) child.setFocused(child == widget);
    }

    public List<AbstractWidget> children() {
        return children;
    }

    /**
     * Prints the title and a numbered text line per widget instead of drawing; Minecraft's screen
     * renders each widget in place.
     */
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        System.out.println("== " + title.getString() + " ==");
        for (int i = 0; i < children.size(); i++) {
            guiGraphics.drawString(font, "[" + (i + 1) + "] " + children.get(i), 0, 0, 0xFFFFFF, false);
        }
    }

    /**
     * Only Escape is handled here; Minecraft's screen also moves focus with Tab and passes other
     * keys to the focused widget.
     */
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (keyCode == InputConstants.KEY_ESCAPE) {
            onClose();
            return true;
        }
        return false;
    }

    public void onClose() {
        minecraft.setScreen(null);
    }

    public boolean isPauseScreen() {
        return true;
    }
}
