/*
 * Standalone main that checks, in order, a CipherUtil encrypt/decrypt round trip, that an
 * encrypted hologram passes through ZeroWidthProtocol within 245 characters with its encrypted
 * flag intact, and the three FilterManager modes. Each failed check exits with its own status from
 * 1 to 10, so the exit code shows which step broke.
 */
package com.bririlix;

import com.bririlix.crypto.CipherUtil;
import com.bririlix.data.Hologram;
import com.bririlix.filter.FilterManager;
import com.bririlix.network.ZeroWidthProtocol;

public class TestCipherFull {
    public static void main(String[] args) {
        System.out.println("--- Test 1: Cipher Encrypt & Decrypt ---");
        String original = "";
        String password = "";
        // The key hash goes into the hologram, which lets a receiver pick the matching password
        // without the password itself being sent.
        int hashId = CipherUtil.getKeyHash(password);
        String encrypted = CipherUtil.encrypt(original, password);
        String decrypted = CipherUtil.decrypt(encrypted, password);
        
        if (!original.equals(decrypted)) {
            System.err.println("ERROR: Cipher mismatch!");
            System.exit(1);
        }
        System.out.println("Cipher OK: " + decrypted);
        
        System.out.println("--- Test 2: Network Protocol with Cipher ---");
        // Passes coordinates 100, 65, 200, the ciphertext as text, the author, the current time,
        // the encrypted flag set to true and the key hash.
        Hologram targetedHolo = new Hologram("", 100.0, 65.0, 200.0, encrypted, "ClanLeader", 
                                             System.currentTimeMillis(), true, hashId);
        String packet = ZeroWidthProtocol.encodeHologram(targetedHolo);
        System.out.println("Encrypted packet len: " + packet.length() + " chars (Netty safe < 245)");
        
        // Uses the same 245-character packet limit as TestRuntime.
        if (packet.length() > 245) {
            System.err.println("ERROR: Packet too large!");
            System.exit(2);
        }
        
        Hologram decoded = ZeroWidthProtocol.decodeHologram(packet);
        if (decoded == null) {
            System.err.println("ERROR: Failed to decode encrypted packet!");
            System.exit(3);
        }
        System.out.println("Received isEncrypted: " + decoded.isEncrypted());
        
        if (!decoded.isEncrypted()) {
            System.err.println("ERROR: Should be encrypted for stranger!");
            System.exit(4);
        }
        
        // Decrypting the decoded text with the same password must return the original, which shows
        // the ciphertext survived the protocol unchanged.
        String unlocked = CipherUtil.decrypt(decoded.getText(), password);
        if (!original.equals(unlocked)) {
            System.err.println("ERROR: Unlock text mismatch!");
            System.exit(5);
        }
        System.out.println("Unlocked successfully: " + unlocked);
        
        System.out.println("--- Test 3: FilterManager (White / Black) ---");
        FilterManager fm = FilterManager.getInstance();
        
        // OFF mode must display any author.
        fm.setMode(FilterManager.FilterMode.OFF);
        if (!fm.shouldDisplay("TrollPlayer")) {
            System.err.println("ERROR: Off mode should display all!");
            System.exit(6);
        }
        
        // BLACKLIST mode hides listed names and shows everyone else.
        fm.setMode(FilterManager.FilterMode.BLACKLIST);
        fm.addToBlacklist("TrollPlayer");
        if (fm.shouldDisplay("TrollPlayer")) {
            System.err.println("ERROR: Blacklisted player displayed!");
            System.exit(7);
        }
        if (!fm.shouldDisplay("FriendlyPlayer")) {
            System.err.println("ERROR: Friendly player blocked in blacklist mode!");
            System.exit(8);
        }
        
        // WHITELIST mode shows only listed names, and "Stranger" is never added to either list.
        fm.setMode(FilterManager.FilterMode.WHITELIST);
        fm.addToWhitelist("FriendlyPlayer");
        if (!fm.shouldDisplay("FriendlyPlayer")) {
            System.err.println("ERROR: Whitelisted player blocked!");
            System.exit(9);
        }
        if (fm.shouldDisplay("Stranger")) {
            System.err.println("ERROR: Stranger displayed in whitelist mode!");
            System.exit(10);
        }
        
        System.out.println("ALL FULL RUNTIME TESTS PASSED 100% PERFECTLY!");
    }
}
