// Stand-in for Minecraft's key mapping: counts the presses of its key until the game consumes them.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class KeyMapping {
    private static final Map<Integer, KeyMapping> BY_KEY = new ConcurrentHashMap<>();
    private int clickCount;

    public KeyMapping(String name, InputConstants.Type type, int key, String category) {
        BY_KEY.put(key, this);
    }

    /** The key was pressed while no screen was open. */
    public static void click(int key) {
        KeyMapping mapping = BY_KEY.get(key);
        if (mapping != null) mapping.clickCount++;
    }

    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }
}
