/*
 * Round-trips five sample texts through ZeroWidthProtocol and requires each packet to be at most
 * 245 characters and each decoded text to equal its input. The process exits with 1, 2 or 3 on an
 * oversize packet, a failed decode or a text mismatch.
 */
package com.bririlix;

import com.bririlix.data.Hologram;
import com.bririlix.network.ZeroWidthProtocol;

public class TestRuntime {
    public static void main(String[] args) {
        // The samples range from short to long and mix Cyrillic letters, including ґ, ї, є and і,
        // with Latin text, digits and punctuation.
        String[] testStrings = {
            "Привіт усім!",
            "Це довгий текст для перевірки стовпчиків і переносу рядків у моді Метка на сервері Оріон.",
            "Склад ресурсів: 64 алмази, 128 заліза, незеритовий меч з чарами на гостроту V.",
            "Увага! Секретний склад клану. Вхід за водоспадом праворуч. Не ламати скрині без дозволу!",
            "Тест 1 2 3: ґрунт, їжак, єнот, іскра. English text and 1234567890 symbols!"
        };
        
        for (String text : testStrings) {
            // Only the text is compared after decoding; the fractional and negative coordinates
            // are not checked.
            Hologram holo = new Hologram(100.5, 65.0, -200.5, text, "SampleAuthor");
            String packet = ZeroWidthProtocol.encodeHologram(holo);
            
            System.out.println("Text: [" + text.length() + " chars] -> Packet: [" + packet.length() + " chars]");
            
            if (packet.length() > 245) {
                System.err.println("ERROR: Exceeded limit!");
                System.exit(1);
            }
            
            Hologram decoded = ZeroWidthProtocol.decodeHologram(packet);
            if (decoded == null) {
                System.err.println("ERROR: Failed to decode!");
                System.exit(2);
            }
            if (!text.equals(decoded.getText())) {
                System.err.println("ERROR: Mismatch! Expected: " + text + " but got: " + decoded.getText());
                System.exit(3);
            }
        }
        System.out.println("ALL RUNTIME TESTS IN JAVA PASSED 100% PERFECTLY!");
    }
}
