// Stand-in for Minecraft's chat component: a text, a style and appended parts.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

public class MutableComponent implements Component {
    private final String text;
    private Style style = Style.EMPTY;
    private final List<Component> siblings = new ArrayList<>();

    MutableComponent(String text) {
        this.text = text;
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent withStyle(UnaryOperator<Style> styler) {
        style = styler.apply(style);
        return this;
    }

    @Override
    public String getString() {
        StringBuilder result = new StringBuilder(text);
        for (Component sibling : siblings) result.append(sibling.getString());
        return result.toString();
    }

    /** As the chat shows it: a clickable part is followed by its command. */
    @Override
    public String toString() {
        // Minecraft's toString prints a debug form instead.
        StringBuilder result = new StringBuilder(text);
        if (style.getClickEvent() != null) result.append(" (").append(style.getClickEvent().getValue()).append(")");
        for (Component sibling : siblings) result.append(sibling);
        return result.toString();
    }
}
