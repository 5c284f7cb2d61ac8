/*
 * Singleton store of holograms in a concurrent map keyed by id, persisted as a JSON list in
 * config/bririlix_holograms.json. The file is read once when the instance is built, and every
 * change that succeeds rewrites the whole file through save. addHologram is the gated path: it
 * applies a per-author cooldown, swaps out the same author's hologram standing close by, and
 * evicts the oldest entry once the store is full. Read methods return the map's values directly or
 * as filtered, sorted copies.
 */
package com.bririlix.data;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class HologramStorage {
    /**
     * Built eagerly, so the constructor's load runs when the class is first initialised.
     */
    private static final HologramStorage INSTANCE = new HologramStorage();

    /**
     * When the count has reached this value, addHologram evicts one entry before inserting.
     */
    public static final int MAX_CAPACITY = 150;
    /**
     * Minimum gap in milliseconds between two accepted adds from the same author name.
     */
    public static final long AUTHOR_COOLDOWN_MS = 3000;
    /**
     * A new hologram closer than this distance to one by the same author replaces it.
     */
    public static final double MIN_OVERLAP_DISTANCE = 1.2;

    private final Map<String, Hologram> holograms = new ConcurrentHashMap<>();
    /**
     * Last accepted add time in milliseconds per author name, keyed by the exact string; it lives
     * only in memory and starts empty on every run.
     */
    private final Map<String, Long> lastAuthorActivity = new ConcurrentHashMap<>();

    private final Gson gson = new GsonBuilder().setPrettyPrinting().create();
    private final File storageFile;

    private HologramStorage() {
        File configDir = new File("config");
        this.storageFile = new File(configDir, "bririlix_holograms.json");
        load();
    }

    public static HologramStorage getInstance() {
        return INSTANCE;
    }

    /**
     * Null authors are refused. Otherwise the result is true when the author has no record or 3000
     * ms have passed: last add at 10000 and now 12500 gives 2500 < 3000, so false; at 13000 the
     * gap of 3000 is not less, so true.
     */
    public boolean canAcceptFromAuthor(String authorName) {
        if (authorName == null) return false;
        long now = System.currentTimeMillis();
        Long lastActivity = lastAuthorActivity.get(authorName);
        if (lastActivity != null && (now - lastActivity) < AUTHOR_COOLDOWN_MS) {
            return false;
        }
        return true;
    }

    public boolean addHologram(Hologram hologram) {
        if (hologram == null) return false;

        if (!canAcceptFromAuthor(hologram.getAuthor())) {
            return false;
        }

        String duplicateIdToRemove = null;
        // Only the first same-author match found under 1.2 is replaced, even if several lie that
        // close; a distance of exactly 1.2 does not count as overlap.
        for (Hologram existing : holograms.values()) {
            if (existing.distanceTo(hologram.getX(), hologram.getY(), hologram.getZ()) < MIN_OVERLAP_DISTANCE) {
                // Голограмма того же автора поблизости заменяется новой
                if (existing.getAuthor().equalsIgnoreCase(hologram.getAuthor())) {
                    duplicateIdToRemove = existing.getId();
                    break;
                }
            }
        }

        // The replaced hologram is removed before the capacity check, so at 150 entries a
        // replacement drops the count to 149 and nothing else is evicted.
        if (duplicateIdToRemove != null) {
            holograms.remove(duplicateIdToRemove);
        }

        // Drops the single entry with the smallest timestamp; among equal timestamps the first one
        // met in map iteration order goes.
        if (holograms.size() >= MAX_CAPACITY) {
            Hologram oldest = null;
            for (Hologram h : holograms.values()) {
                if (oldest == null || h.getTimestamp() < oldest.getTimestamp()) {
                    oldest = h;
                }
            }
            if (oldest != null) {
                holograms.remove(oldest.getId());
            }
        }

        // The cooldown is stamped only for adds that pass, so refused attempts do not prolong it.
        lastAuthorActivity.put(hologram.getAuthor(), System.currentTimeMillis());
        // An existing entry with the same id is overwritten.
        holograms.put(hologram.getId(), hologram);
        save();
        return true;
    }

    // Перезаписывает голограмму с тем же id без проверок
    public boolean updateHologram(Hologram hologram) {
        if (hologram == null) return false;
        // Neither the cooldown nor the capacity is touched, and an id not yet present is simply
        // inserted.
        holograms.put(hologram.getId(), hologram);
        save();
        return true;
    }

    public boolean removeHologram(String id) {
        if (id == null) return false;
        // The file is rewritten only when an entry was actually removed.
        if (holograms.remove(id) != null) {
            save();
            return true;
        }
        return false;
    }

    public void clear() {
        holograms.clear();
        save();
    }

    public Collection<Hologram> getAll() {
        // A read-only live view: later changes to the store show through it, but callers cannot
        // modify it.
        return Collections.unmodifiableCollection(holograms.values());
    }

    public Hologram getById(String id) {
        return holograms.get(id);
    }

    public List<Hologram> getNearby(double x, double y, double z, double radius) {
        List<Hologram> nearby = new ArrayList<>();
        for (Hologram h : holograms.values()) {
            // The radius is inclusive, and results come back nearest first, with the distance
            // computed again inside the comparator.
            if (h.distanceTo(x, y, z) <= radius) {
                nearby.add(h);
            }
        }
        nearby.sort(Comparator.comparingDouble(h -> h.distanceTo(x, y, z)));
        return nearby;
    }

    public void load() {
        // With no file, the map keeps its current contents.
        if (!storageFile.exists()) return;
        try (InputStreamReader reader = new InputStreamReader(new FileInputStream(storageFile), StandardCharsets.UTF_8)) {
            Type listType = new TypeToken<List<Hologram>>() {}.getType();
            // A null result, as Gson returns for an empty file, leaves the map untouched; parse
            // errors are printed and also leave it as it was, because clearing happens only after
            // parsing.
            List<Hologram> list = gson.fromJson(reader, listType);
            if (list != null) {
                // The map is cleared only once a list exists; when two stored entries share an id,
                // the later one wins.
                holograms.clear();
                for (Hologram h : list) {
                    holograms.put(h.getId(), h);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void save() {
        try {
            if (!storageFile.getParentFile().exists()) {
                // Missing parent folders are created so the first save can write the file.
                storageFile.getParentFile().mkdirs();
            }
            try (OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(storageFile), StandardCharsets.UTF_8)) {
                // The values are copied into a list so the JSON is an array, the same shape load
                // reads back as List<Hologram>; write errors are printed, not thrown.
                gson.toJson(new ArrayList<>(holograms.values()), writer);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
