package com.bririlix.network;

import com.bririlix.data.Hologram;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.zip.CRC32;

/**
 * Тайный ZWC-пакет: метка упаковывается в байты и записывается невидимыми символами нулевой ширины.
 * Каждый символ алфавита несет 5 бит, перед пакетом стоит маркер, которого нет в алфавите.
 */
public class ZeroWidthProtocol {
    // Маркер начала пакета (невидимый, не входит в алфавит)
    private static final char MARKER = '\uFEFF';
    // 32 невидимых символа BMP: цифра пакета = индекс символа
    private static final String ALPHABET = "\u200B\u200C\u200D\u200E\u200F\u2060\u2061\u2062\u2063\u2064"
            + "\u206A\u206B\u206C\u206D\u206E\u206F"
            + "\uFE00\uFE01\uFE02\uFE03\uFE04\uFE05\uFE06\uFE07\uFE08\uFE09\uFE0A\uFE0B\uFE0C\uFE0D\uFE0E\uFE0F";

    // Текст: один байт на символ ASCII или кириллицы (U+0400..U+047F), остальные через ESCAPE + 2 байта
    private static final int END = 0x00;
    /**
     * 0x00 and 0x01 never encode a character themselves, so they can't clash with ASCII 0x20..0x7E
     * or Cyrillic 0x80..0xFF.
     */
    private static final int ESCAPE = 0x01;
    private static final int CYRILLIC_BASE = 0x80;

    public static String encodeHologram(Hologram holo) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (DataOutputStream out = new DataOutputStream(bytes)) {
            out.writeBoolean(holo.isEncrypted());
            if (holo.isEncrypted()) out.writeInt(holo.getKeyHash());
            // Sent as float: 100.25 comes back exactly, but values needing more than 24
            // significant bits come back rounded.
            out.writeFloat((float) holo.getX());
            out.writeFloat((float) holo.getY());
            out.writeFloat((float) holo.getZ());
            out.writeLong(holo.getTimestamp());
            writeText(out, holo.getId());
            writeText(out, holo.getAuthor());
            writeText(out, holo.getText());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // Only the CRC's low byte is appended, so about 1 in 256 damaged packets still passes the
        // check.
        CRC32 crc = new CRC32();
        crc.update(bytes.toByteArray());
        bytes.write((int) crc.getValue());

        // Байты -> цифры по 5 бит
        StringBuilder packet = new StringBuilder().append(MARKER);
        int buffer = 0;
        int bits = 0;
        for (byte b : bytes.toByteArray()) {
            buffer = (buffer << 8) | (b & 0xFF);
            bits += 8;
            while (bits >= 5) {
                bits -= 5;
                packet.append(ALPHABET.charAt((buffer >> bits) & 31));
            }
        }
        // Zero-padded on the right: 2 bytes = 16 bits give 4 digits, and n bytes give ceil(8n/5).
        if (bits > 0) packet.append(ALPHABET.charAt((buffer << (5 - bits)) & 31));
        return packet.toString();
    }

    /**
     * Ищет пакет в строке чата и восстанавливает метку; null, если пакет обрезан или поврежден.
     */
    public static Hologram decodeHologram(String message) {
        if (message == null) return null;
        int start = message.indexOf(MARKER);
        if (start < 0) return null;

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int buffer = 0;
        int bits = 0;
        for (int i = start + 1; i < message.length(); i++) {
            int digit = ALPHABET.indexOf(message.charAt(i));
            // Stops at the first non-alphabet character, so chat text after the packet is ignored.
            if (digit < 0) break;
            buffer = (buffer << 5) | digit;
            bits += 5;
            if (bits >= 8) {
                bits -= 8;
                // Only the low 8 bits are written; fewer than 8 trailing bits are padding and get
                // dropped.
                bytes.write(buffer >> bits);
            }
        }
        byte[] data = bytes.toByteArray();
        if (data.length < 2) return null;
        CRC32 crc = new CRC32();
        crc.update(data, 0, data.length - 1);
        if ((byte) crc.getValue() != data[data.length - 1]) return null;

        // The check byte is excluded; a cut field raises EOFException, which is returned as null.
        try (DataInputStream in = new DataInputStream(new ByteArrayInputStream(data, 0, data.length - 1))) {
            boolean encrypted = in.readBoolean();
            int keyHash = encrypted ? in.readInt() : 0;
            double x = in.readFloat();
            double y = in.readFloat();
            double z = in.readFloat();
            long timestamp = in.readLong();
            String id = readText(in);
            String author = readText(in);
            String text = readText(in);
            return new Hologram(id, x, y, z, text, author, timestamp, encrypted, keyHash);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Checks only the marker and one digit after it; decodeHologram can still return null for such
     * a line.
     */
    public static boolean containsPacket(String message) {
        if (message == null) return false;
        int start = message.indexOf(MARKER);
        return start >= 0 && start + 1 < message.length() && ALPHABET.indexOf(message.charAt(start + 1)) >= 0;
    }

    private static void writeText(DataOutputStream out, String text) throws IOException {
        for (char c : text.toCharArray()) {
            // Control characters, 0x7F and each surrogate half take the escape, so an emoji costs
            // 6 bytes.
            if (c >= 0x20 && c < 0x7F) {
                out.writeByte(c);
            } else if (c >= 0x400 && c < 0x480) {
                out.writeByte(CYRILLIC_BASE + (c - 0x400));
            } else {
                out.writeByte(ESCAPE);
                out.writeChar(c);
            }
        }
        out.writeByte(END);
    }

    private static String readText(DataInputStream in) throws IOException {
        StringBuilder text = new StringBuilder();
        // The bytes after ESCAPE may be 0x00, but readChar consumes them, so they never end the
        // text.
        for (int b = in.readUnsignedByte(); b != END; b = in.readUnsignedByte()) {
            if (b == ESCAPE) {
                text.append(in.readChar());
            } else if (b >= CYRILLIC_BASE) {
                text.append((char) (0x400 + b - CYRILLIC_BASE));
            } else if (b >= 0x20 && b < 0x7F) {
                text.append((char) b);
            } else {
                throw new IOException("Поврежденный пакет");
            }
        }
        return text.toString();
    }
}
