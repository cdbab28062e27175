/*
 * Produces lowercase hex digests. fileDigest streams a file through the platform MessageDigest for
 * MD5 or SHA-1, and stringDigest runs a hand-written SHA-1 over a string. That path packs chars
 * into big-endian 32-bit words and pads them to whole 16-word blocks. It then runs the 80-step
 * compression using the rotation, 32-bit addition, round-function and constant helpers, and turns
 * the five state words into hex.
 */
package app.util2;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DigestUtil {

    /**
     * bytesToHex indexes this table by nibble, so byte 0x3c gives indexes 3 and 12, which is "3c".
     */
    public static char HEX_DIGITS[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    public enum HashAlgorithm {
        MD5("MD5"), SHA1("SHA-1");

        private HashAlgorithm(String algorithmName) {
            this.algorithmName = algorithmName;
        }

        private String algorithmName;
    }

    private static String toHexString(int[] words) {
        String hex = "";
        // Each word gives four bytes, high byte first. The shift (3 - i%4)*8 brings byte i down,
        // and the extra 4 reaches its high nibble.
        for (int i = 0; i < words.length * 4; i ++) {
            hex += new Character("0123456789abcdef".charAt(words[(i>>2)] >> (3 - i % 4) * 8 + 4 & 0xF)).toString()
                    + new Character("0123456789abcdef".charAt(words[(i>>2)] >> (3 - i % 4) * 8 & 0xF)).toString();
        }
        return hex;
    }

    private static int[] computeSha1(int words[], int bitLength) {
        // Sets a single 1 bit just after the message. For a 24-bit message it lands in word 0 as
        // 128 << 0.
        words = padWords(words, bitLength >> 5);
        words[(bitLength >> 5)] |= 128 << 24 - bitLength % 32;
        // The bit length goes in the last word of a 16-word block. For 24 bits the index is
        // ((88>>9)<<4)+15 = 15.
        words = padWords(words, ((bitLength + 64 >> 9 << 4) + 15));
        words[((bitLength + 64 >> 9 << 4) + 15)] = bitLength;

        int[] schedule = new int[80];
        int a = 1732584193;
        int b = -271733879;
        int c = -1732584194;
        int d = 271733878;
        int e = -1009589776;
        for (int offset = 0; offset < words.length; offset += 16) {
            int savedA = a;
            int savedB = b;
            int savedC = c;
            int savedD = d;
            int savedE = e;
            for (int t = 0; t < 80; t++) {
                // Schedule words after the first 16 are the XOR of four earlier ones, rotated left
                // by one.
                if (t < 16) schedule[t] = words[offset + t];
                else schedule[t] = rotateLeft(schedule[(t - 3)] ^ schedule[(t - 8)] ^ schedule[(t - 14)] ^ schedule[(t - 16)], 1);

                int temp = addMod32(addMod32(rotateLeft(a, 5), sha1Round(t, b, c, d)), addMod32(addMod32(e, schedule[t]), sha1Constant(t)));

                int rotatedB = rotateLeft(b, 30);

                e = d;
                d = c;
                c = rotatedB;

                b = a;
                a = temp;
            }

            a = addMod32(a, savedA);
            b = addMod32(b, savedB);
            c = addMod32(c, savedC);
            d = addMod32(d, savedD);
            e = addMod32(e, savedE);
        }
        return new int[]{a, b, c, d, e};
    }

    public static String fileDigest(String file, HashAlgorithm algorithm) {
        byte[] buffer;
        int len;
        try (InputStream inputStream = new FileInputStream(file)) {
            buffer = new byte[1024];
            MessageDigest md5 = MessageDigest.getInstance(algorithm.algorithmName);
            while ((len = inputStream.read(buffer)) > 0) {
                md5.update(buffer, 0, len);
            }
            return bytesToHex(md5.digest());
        } catch (NoSuchAlgorithmException | IOException e) {
            return null;
        }
    }

    public static String stringDigest(String input) {
        if (input == null) {
            input = "";
        }
        return toHexString(computeSha1(stringToWords(input), input.length() * 8));
    }

    private static int[] stringToWords(String str) {
        if (str == null) {
            str = "";
        }
        int[] words = new int[str.length() * 8];
        for (int i = 0; i < str.length() * 8; i += 8) {
            // Takes the low 8 bits of each char, four chars per word, with the first char in the
            // top byte.
            words[(i >> 5)] |= (str.charAt(i / 8) & 0xFF) << 24 - i % 32;
        }
        // keep only the words that hold chars
        int count = (str.length() + 3) / 4;

        // For 5 chars, count is (5+3)/4 = 2 words.
        int[] result = new int[count];
        for (int i = 0; i < count; i++) {
            result[i] = words[i];
        }
        return result;
    }

    private static int[] padWords(int[] words, int lastIndex) {
        // Returns the same array if it already reaches lastIndex. Otherwise it returns a new
        // zero-filled copy of lastIndex + 1 words.
        if (words.length >= lastIndex + 1) return words;

        int[] padded = new int[lastIndex + 1];

        for (int i = 0; i < lastIndex; i++) {
            padded[i] = 0;
        }
        for (int i = 0; i < words.length; i++) {
            padded[i] = words[i];
        }
        return padded;
    }

    public static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++) {
            sb.append(HEX_DIGITS[(bytes[i] & 0xf0) >>> 4]);
            sb.append(HEX_DIGITS[bytes[i] & 0x0f]);
        }
        return sb.toString();
    }

    private static int rotateLeft(int value, int bits) {
        return value << bits | value >>> 32 - bits;
    }

    private static int addMod32(int x, int y) {
        // Adds the 16-bit halves separately and carries the low half's overflow upward, giving x +
        // y wrapped to 32 bits.
        int low = (x & 0xFFFF) + (y & 0xFFFF);
        int high = (x >> 16) + (y >> 16) + (low >> 16);
        return high << 16 | low & 0xFFFF;
    }

    private static int sha1Round(int t, int b, int c, int d) {
        // The round function changes every 20 steps, as does sha1Constant. b ^ 0xFFFFFFFF is the
        // bitwise NOT of b.
        if (t < 20) return b & c | (b ^ 0xFFFFFFFF) & d;
        if (t < 40) return b ^ c ^ d;
        if (t < 60) return b & c | b & d | c & d;
        return b ^ c ^ d;
    }

    private static int sha1Constant(int t) {
        if (t < 20) return 1518500249;
        if (t < 40) return 1859775393;
        if (t < 60) return -1894007588;
        return -899497514;
    }
}
