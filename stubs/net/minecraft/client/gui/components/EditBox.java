// Stand-in for Minecraft's text field: a value cut to its maximum length, and a hint shown while it is empty.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private String value = "";
    private int maxLength = 32;
    private Component hint;

    /**
     * Font, position, size and message text beyond the title are ignored here, unlike Minecraft's
     * field, which is placed and sized by them.
     */
    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(message);
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    public void setHint(Component hint) {
        this.hint = hint;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value.length() > maxLength ? value.substring(0, maxLength) : value;
    }

    @Override
    public String toString() {
        String shown = value.isEmpty() && hint != null ? hint.getString() : "\"" + value + "\"";
        return "field " + getMessage().getString() + ": " + shown + (isFocused() ? "  <- focus" : "");
    }
}
