package app.util2;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Small encodings for stored values and digests.
 */
public class CryptoUtils {

    /**
     * XORs every char with key; applying it twice gives the text back. Null stays null.
     */
    public static String xorString(String text, char key) {
        if (text == null) {
            return null;
        }
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars);
    }

    /**
     * Lowercase hex MD5 of the UTF-8 text, or "" when text is null.
     */
    public static String md5(String text) {
        if (text == null) {
            return "";
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                sb.append(DigestUtil.HEX_DIGITS[(b >> 4) & 0xF]).append(DigestUtil.HEX_DIGITS[b & 0xF]);
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
