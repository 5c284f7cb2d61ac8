/*
 * Keeps one shared set of passwords, stored trimmed and lowercased, and saves it as a JSON array
 * in config/bririlix_keys.json. A password is matched to an encrypted hologram by comparing its
 * CipherUtil.getKeyHash with the hologram's key hash, and tryDecrypt and findPassword scan the
 * whole set for that match. unlockAllWithPassword stores the password, then replaces each matching
 * encrypted hologram in HologramStorage with its decrypted copy.
 */
package com.bririlix.crypto;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.bririlix.data.Hologram;
import com.bririlix.data.HologramStorage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class KeyStorage {
    private static final KeyStorage INSTANCE = new KeyStorage();
    /**
     * A concurrent set lets code iterate it while another thread adds entries, without a
     * ConcurrentModificationException.
     */
    private final Set<String> knownPasswords = ConcurrentHashMap.newKeySet();
    private final Gson gson = new GsonBuilder().setPrettyPrinting().create();
    private final File keysFile;

    private KeyStorage() {
        File configDir = new File("config");
        // The relative path resolves against the process working directory.
        this.keysFile = new File(configDir, "bririlix_keys.json");
        // The constructor runs load, so the first getInstance call reads the file.
        load();
    }

    public static KeyStorage getInstance() {
        return INSTANCE;
    }

    public void addPassword(String password) {
        if (password == null || password.trim().isEmpty()) return;
        // getSha256 also trims and lowercases, so this normalization does not change the derived
        // key; "Secret " and "secret" collapse into one entry. The file is rewritten even when the
        // password was already present.
        knownPasswords.add(password.trim().toLowerCase(Locale.ROOT));
        save();
    }

    public boolean hasPassword(String password) {
        if (password == null) return false;
        return knownPasswords.contains(password.trim().toLowerCase(Locale.ROOT));
    }

    /**
     * Пытается расшифровать текст всеми имеющимися ключами по совпадению хеша ключа (keyHash)
     */
    public String tryDecrypt(String encodedPayload, int keyHash) {
        if (encodedPayload == null) return null;
        for (String pass : knownPasswords) {
            // The key hash holds only four bytes, so two passwords can share it; the loop moves on
            // when decrypt returns null.
            if (CipherUtil.getKeyHash(pass) == keyHash) {
                String decrypted = CipherUtil.decrypt(encodedPayload, pass);
                if (decrypted != null) return decrypted;
            }
        }
        return null;
    }
    
    /**
     * Возвращает известный пароль с данным хешем ключа (или null)
     */
    public String findPassword(int keyHash) {
        for (String pass : knownPasswords) {
            // When several passwords share the hash, the one returned depends on the set's
            // iteration order, which is unspecified.
            if (CipherUtil.getKeyHash(pass) == keyHash) return pass;
        }
        return null;
    }

    /**
     * Проходит по всем голограммам в хранилище и пытается расшифровать их с данным паролем.
     */
    public int unlockAllWithPassword(String password) {
        // A blank password returns 0 without being stored.
        if (password == null || password.trim().isEmpty()) return 0;
        // The password is saved before the scan, so it is kept even when nothing unlocks.
        addPassword(password);
        int hash = CipherUtil.getKeyHash(password);
        int decodedCount = 0;
        
        for (Hologram h : HologramStorage.getInstance().getAll()) {
            if (h.isEncrypted() && h.getKeyHash() == hash) {
                String plain = CipherUtil.decrypt(h.getText(), password);
                if (plain != null) {
                    Hologram unlocked = h.withDecryptedText(plain);
                    HologramStorage.getInstance().updateHologram(unlocked);
                    decodedCount++;
                }
            }
        }
        return decodedCount;
    }

    public void load() {
        // With no file the set stays empty. Read or parse errors are printed and the set keeps its
        // current entries.
        if (!keysFile.exists()) return;
        try (InputStreamReader reader = new InputStreamReader(new FileInputStream(keysFile), StandardCharsets.UTF_8)) {
            Type type = new TypeToken<HashSet<String>>(){}.getType();
            Set<String> loaded = gson.fromJson(reader, type);
            // Gson yields null for an empty file. Loaded entries are merged in rather than
            // replacing the set, and they are not normalized.
            if (loaded != null) knownPasswords.addAll(loaded);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void save() {
        try {
            // Creates the config directory if it is missing. Any failure is printed, not thrown,
            // so callers such as addPassword never see it.
            if (!keysFile.getParentFile().exists()) keysFile.getParentFile().mkdirs();
            try (OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(keysFile), StandardCharsets.UTF_8)) {
                gson.toJson(knownPasswords, writer);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
