package com.bririlix.crypto;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Locale;

public class CipherUtil {
    
    /**
     * Генерирует SHA-256 хеш из строки пароля
     */
    public static byte[] getSha256(String msg) {
        if (msg == null) return new byte[32];
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            return digest.digest(msg.trim().toLowerCase(Locale.ROOT).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            return new byte[32];
        }
    }
    
    /**
     * Возвращает int-идентификатор ключа из первых 4 байтов SHA-256 (без раскрытия пароля)
     */
    public static int getKeyHash(String msg) {
        byte[] hash = getSha256(msg);
        return ((hash[0] & 0xFF) << 24) | ((hash[1] & 0xFF) << 16) | ((hash[2] & 0xFF) << 8) | (hash[3] & 0xFF);
    }

    /**
     * Шифрует текст XOR шифром на основе SHA-256 хеша пароля и кодирует в Base64 для сокрытия
     */
    public static String encrypt(String payload, String password) {
        if (password == null || password.trim().isEmpty()) return payload;
        byte[] key = getSha256(password);
        byte[] data = payload.getBytes(StandardCharsets.UTF_8);
        byte[] cipher = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            cipher[i] = (byte) (data[i] ^ key[i % key.length]);
        }
        // Кодируем в Base64, чтобы результат состоял из печатных символов
        return Base64.getEncoder().encodeToString(cipher);
    }

    /**
     * Дешифрует текст
     */
    public static String decrypt(String encodedPayload, String password) {
        if (password == null || password.trim().isEmpty()) return encodedPayload;
        try {
            byte[] key = getSha256(password);
            byte[] data = Base64.getDecoder().decode(encodedPayload);
            byte[] plain = new byte[data.length];
            for (int i = 0; i < data.length; i++) {
                plain[i] = (byte) (data[i] ^ key[i % key.length]);
            }
            return new String(plain, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null; // Некорректные входные данные
        }
    }
}
