package com.bririlix.network;

import com.bririlix.data.Hologram;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class ZeroWidthProtocolTest {

    private static Hologram roundTrip(Hologram holo, String chatPrefix) {
        String packet = ZeroWidthProtocol.encodeHologram(holo);
        // Only invisible characters that a server lets through
        packet.chars().forEach(c -> assertTrue(c > 0x7F && c != '§' && !Character.isWhitespace(c), "char " + c));
        String line = chatPrefix + packet;
        assertTrue(ZeroWidthProtocol.containsPacket(line));
        return ZeroWidthProtocol.decodeHologram(line);
    }

    @Test
    void plainLabelSurvivesChatLine() {
        // The coordinates are exact in float; ґ lies past U+047F and the emoji is a surrogate
        // pair, so both are escaped.
        Hologram holo = new Hologram("ab12cd34", 100.25, 64.0, -200.5, "Привіт, ґанок! Hi §x ✓ 😀", "Alex", 1765400000123L);
        Hologram back = roundTrip(holo, "<Alex> .");
        assertEquals("ab12cd34", back.getId());
        assertEquals(100.25, back.getX());
        assertEquals(64.0, back.getY());
        assertEquals(-200.5, back.getZ());
        assertEquals(holo.getText(), back.getText());
        assertEquals("Alex", back.getAuthor());
        assertEquals(1765400000123L, back.getTimestamp());
        assertFalse(back.isEncrypted());
    }

    @Test
    void secretLabelKeepsCipherAndKeyHash() {
        // An empty id is just the END byte.
        Hologram holo = new Hologram("", 1, 2, 3, "c2VjcmV0+/=", "ClanLeader", 5L, true, -123456789);
        Hologram back = roundTrip(holo, "[Chat] <ClanLeader> .");
        assertTrue(back.isEncrypted());
        assertEquals(-123456789, back.getKeyHash());
        assertEquals("c2VjcmV0+/=", back.getText());
        assertEquals("", back.getId());
    }

    @Test
    void cutOrDamagedPacketDecodesToNull() {
        String packet = ZeroWidthProtocol.encodeHologram(new Hologram(1, 2, 3, "Склад ресурсів", "Alex"));
        // Each cut drops at least one trailing digit, and every one must give null.
        for (int cut = 1; cut < packet.length(); cut += 7) {
            assertNull(ZeroWidthProtocol.decodeHologram(packet.substring(0, packet.length() - cut)));
        }
        char[] damaged = packet.toCharArray();
        // One digit is swapped between the first two alphabet characters; the check byte catches
        // it.
        damaged[20] = damaged[20] == '\u200B' ? '\u200C' : '\u200B';
        assertNull(ZeroWidthProtocol.decodeHologram(new String(damaged)));
    }

    @Test
    void ordinaryChatIsNoPacket() {
        assertFalse(ZeroWidthProtocol.containsPacket("<Alex> привіт . як справи?"));
        assertNull(ZeroWidthProtocol.decodeHologram("<Alex> ."));
    }
}
