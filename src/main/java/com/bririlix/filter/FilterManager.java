/*
 * Singleton filter that decides whether holograms from a given author are shown on this client. It
 * combines a mode (off, whitelist or blacklist) with two sets of lowercase names, and the local
 * player's own name always passes. The mode and both sets are loaded from
 * config/bririlix_filter.json when the instance is built, and each change that alters them writes
 * the file again through save.
 */
package com.bririlix.filter;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;

public class FilterManager {
    /**
     * Display names begin with § colour codes used in Minecraft text formatting.
     */
    public enum FilterMode {
        OFF("§7Вимкнено (видно всіх)"),
        WHITELIST("§aБілий список (тільки свої)"),
        BLACKLIST("§cЧорний список (блокувати)");

        private final String displayName;
        FilterMode(String displayName) {
            this.displayName = displayName;
        }
        public String getDisplayName() {
            return displayName;
        }
    }

    private static final FilterManager INSTANCE = new FilterManager();

    /**
     * Stays non-null here: setMode maps null to OFF, and load ignores a null mode.
     */
    private FilterMode mode = FilterMode.OFF;
    /**
     * The add and remove methods store names trimmed and lowercased with Locale.ROOT; load adds
     * names exactly as written in the file.
     */
    private final Set<String> whitelist = ConcurrentHashMap.newKeySet();
    private final Set<String> blacklist = ConcurrentHashMap.newKeySet();

    private final Gson gson = new GsonBuilder().setPrettyPrinting().create();
    private final File configFile;

    /**
     * Plain holder giving the JSON file its shape; load checks each field for null before using
     * it.
     */
    private static class FilterConfigData {
        FilterMode mode = FilterMode.OFF;
        Set<String> whitelist = new HashSet<>();
        Set<String> blacklist = new HashSet<>();
    }

    private FilterManager() {
        File configDir = new File("config");
        this.configFile = new File(configDir, "bririlix_filter.json");
        load();
    }

    public static FilterManager getInstance() {
        return INSTANCE;
    }

    public FilterMode getMode() {
        return mode;
    }

    public void setMode(FilterMode mode) {
        this.mode = mode != null ? mode : FilterMode.OFF;
        save();
    }

    /**
     * Null authors are hidden. The own-name check comes before the mode, so with the player named
     * Alex, "alex" shows even in whitelist mode without being listed, and even if blacklisted.
     */
    public boolean shouldDisplay(String author) {
        if (author == null) return false;

        // Свои голограммы показываются всегда
        Minecraft mc = Minecraft.getInstance();
        // With no client or player, the decision falls straight to the mode check.
        if (mc != null && mc.player != null) {
            if (author.equalsIgnoreCase(mc.player.getName().getString())) {
                return true;
            }
        }

        // Lowercased with Locale.ROOT to match the form the add methods store.
        String lowerAuthor = author.toLowerCase(Locale.ROOT);

        if (mode == FilterMode.WHITELIST) {
            return whitelist.contains(lowerAuthor);
        } else if (mode == FilterMode.BLACKLIST) {
            return !blacklist.contains(lowerAuthor);
        }

        // OFF shows every non-null author.
        return true;
    }

    // Управление списками
    public boolean addToWhitelist(String name) {
        // Blank names are refused; " Steve " is stored as "steve", and adding a name already
        // present returns false without saving.
        if (name == null || name.trim().isEmpty()) return false;
        boolean result = whitelist.add(name.trim().toLowerCase(Locale.ROOT));
        if (result) save();
        return result;
    }

    public boolean removeFromWhitelist(String name) {
        // Removal normalises the same way, so "STEVE" removes "steve"; unlike add it does not
        // refuse blank input, which simply matches nothing.
        if (name == null) return false;
        boolean result = whitelist.remove(name.trim().toLowerCase(Locale.ROOT));
        if (result) save();
        return result;
    }

    public boolean addToBlacklist(String name) {
        if (name == null || name.trim().isEmpty()) return false;
        boolean result = blacklist.add(name.trim().toLowerCase(Locale.ROOT));
        if (result) save();
        return result;
    }

    public boolean removeFromBlacklist(String name) {
        if (name == null) return false;
        boolean result = blacklist.remove(name.trim().toLowerCase(Locale.ROOT));
        if (result) save();
        return result;
    }

    /**
     * These return the live sets, so direct edits skip normalisation and are not saved.
     */
    public Set<String> getWhitelist() { return whitelist; }
    public Set<String> getBlacklist() { return blacklist; }

    // Загрузка и сохранение в файл
    public void load() {
        // With no file, the defaults remain: mode OFF and both lists empty.
        if (!configFile.exists()) return;
        try (InputStreamReader reader = new InputStreamReader(new FileInputStream(configFile), StandardCharsets.UTF_8)) {
            FilterConfigData data = gson.fromJson(reader, FilterConfigData.class);
            if (data != null) {
                // Each part is replaced only when present in the file, so a file with just a mode
                // keeps the lists already held.
                if (data.mode != null) this.mode = data.mode;
                if (data.whitelist != null) {
                    whitelist.clear();
                    whitelist.addAll(data.whitelist);
                }
                if (data.blacklist != null) {
                    blacklist.clear();
                    blacklist.addAll(data.blacklist);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void save() {
        try {
            if (!configFile.getParentFile().exists()) {
                configFile.getParentFile().mkdirs();
            }
            FilterConfigData data = new FilterConfigData();
            data.mode = this.mode;
            // The sets are copied into plain HashSets so the written data is a snapshot; errors
            // are printed, not thrown.
            data.whitelist = new HashSet<>(whitelist);
            data.blacklist = new HashSet<>(blacklist);

            try (OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(configFile), StandardCharsets.UTF_8)) {
                gson.toJson(data, writer);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
