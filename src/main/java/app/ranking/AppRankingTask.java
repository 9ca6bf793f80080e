/*
 * Makes AES key and IV specs from two fixed 16-byte arrays and formats byte arrays as lowercase
 * hex. The key and iv fields stay null until initCipher runs, so it must be called before either
 * is read.
 */
package app.ranking;

import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Holds the AES key and IV that request tokens are encrypted with.
 */
public class AppRankingTask {
    private static final byte[] KEY_BYTES = "rtalk-token-key!".getBytes();
    private static final byte[] IV_BYTES = "rtalk-token-iv!!".getBytes();

    public SecretKeySpec key;
    public IvParameterSpec iv;

    public void initCipher() {
        key = new SecretKeySpec(KEY_BYTES, "AES");
        iv = new IvParameterSpec(IV_BYTES);
    }

    /**
     * Each byte becomes exactly two hex digits, and a negative byte is read as unsigned, so {10,
     * -1} gives "0aff".
     */
    public static String bytesToHex(byte[] bytes) {
        StringBuilder hex = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
