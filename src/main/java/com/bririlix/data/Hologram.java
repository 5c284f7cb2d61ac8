/*
 * Immutable record of one text hologram: its id, world position, text, author, creation time in
 * milliseconds and an optional encryption flag with a key hash. Constructors fill in a random
 * short id and the current time where callers omit them, and withDecryptedText derives a plain
 * copy. Identity is the id alone, so collections treat two holograms with the same id as one entry
 * whatever their other fields hold.
 */
package com.bririlix.data;

import java.util.Objects;
import java.util.UUID;

public class Hologram {
    private final String id;
    private final double x;
    private final double y;
    private final double z;
    private final String text;
    private final String author;
    private final long timestamp;

    private final boolean encrypted; // Флаг: зашифровано ли сообщение?
    private final int keyHash;       // Хеш ключа для чтения

    // Основной конструктор
    public Hologram(String id, double x, double y, double z, String text, String author, long timestamp, boolean encrypted, int keyHash) {
        // A null id becomes the first 8 characters of a random UUID, the hex digits before its
        // first dash.
        this.id = id != null ? id : UUID.randomUUID().toString().substring(0, 8);
        this.x = x;
        this.y = y;
        this.z = z;
        this.text = text;
        this.author = author;
        this.timestamp = timestamp;
        this.encrypted = encrypted;
        this.keyHash = keyHash;
    }

    // Конструктор без шифрования
    public Hologram(String id, double x, double y, double z, String text, String author, long timestamp) {
        // Plain holograms get encrypted false and a key hash of 0.
        this(id, x, y, z, text, author, timestamp, false, 0);
    }

    // Конструктор новой голограммы с текущим временем (не зашифровано)
    public Hologram(double x, double y, double z, String text, String author) {
        this(UUID.randomUUID().toString().substring(0, 8), x, y, z, text, author, System.currentTimeMillis(), false, 0);
    }

    public String getId() { return id; }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public String getText() { return text; }
    public String getAuthor() { return author; }
    public long getTimestamp() { return timestamp; }

    public boolean isEncrypted() { return encrypted; }
    public int getKeyHash() { return keyHash; }

    // Копия голограммы с расшифрованным текстом
    public Hologram withDecryptedText(String decryptedText) {
        // The copy keeps the id, position, author, timestamp and key hash but clears the encrypted
        // flag, so it stays equal to the original and replaces it when put into a map keyed by id.
        return new Hologram(this.id, this.x, this.y, this.z, decryptedText, this.author, this.timestamp, false, this.keyHash);
    }

    /**
     * Straight-line Euclidean distance; from (0,0,0) to (3,4,0) it gives sqrt(9+16+0) = 5.
     */
    public double distanceTo(double px, double py, double pz) {
        double dx = x - px;
        double dy = y - py;
        double dz = z - pz;
        return Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Hologram hologram = (Hologram) o;
        // Only the id is compared, so holograms with the same id but different text or position
        // are equal; hashCode uses the same single field to stay consistent.
        return Objects.equals(id, hologram.id);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id);
    }
}
