/*
 * Computes hex digests: the SHA-1 of a file's contents, read in 4 KB chunks, and the MD5 of a
 * string's UTF-8 bytes, both rendered in lowercase hex by toHex. Failures are absorbed: the file
 * hash returns null, and the string hash returns the input string itself.
 */
package app.download2;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FileHashUtils
{
    private static char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

    //缓冲区大小
    private static final int BUFFER = 4 * 1024;

    /**
     * 文件的SHA-1信息摘要值
     *
     * @param path 文件路径
     * @return 摘要
     */
    public static String sha1OfFile(String path)
    {
        byte[] data = sha1Bytes(path);

        return data == null ? null : toHex(data);
    }

    /**
     * URL的MD5信息摘要值, 返回位32位十六进制字符串
     *
     * @param url url
     * @return 摘要
     */
    public static String md5Hex(String url)
    {
        try
        {
            MessageDigest mda = MessageDigest.getInstance("md5");
            mda.update(url.getBytes("UTF8"));
            return toHex(mda.digest());
        }
        catch (NoSuchAlgorithmException | UnsupportedEncodingException ignored)
        {
            // Without the digest, the raw URL is returned so callers still get a non-empty key.
            return url;
        }
    }

    /**
     * 文件的SHA-1信息摘要值
     *
     * @param path 文件路径
     * @return 摘要
     */
    public static byte[] sha1Bytes(String path)
    {
        byte[] buffer = new byte[BUFFER];

        byte[] result = null;

        try (InputStream fin = new FileInputStream(path))
        {
            MessageDigest mda = MessageDigest.getInstance("SHA-1");

            int read;

            // read returns -1 at end of stream; the loop also stops on a 0-byte read.
            while ((read = fin.read(buffer)) > 0)
            {
                mda.update(buffer, 0, read);
            }
            result = mda.digest();
        }
        catch (NoSuchAlgorithmException | IOException ignored)
        {
        }
        // Stays null when the file cannot be opened or read.
        return result;
    }

    private static String toHex(byte[] buffer)
    {
        StringBuilder sb = new StringBuilder(buffer.length * 2);

        for (int i = 0; i < buffer.length; i++)
        {
            // Each byte becomes two characters, high nibble first; masking with 0xf0 stops sign
            // extension, so the byte -85 (0xAB) yields "ab".
            sb.append(HEX_DIGITS[(buffer[i] & 0xf0) >>> 4]);
            sb.append(HEX_DIGITS[buffer[i] & 0x0f]);
        }

        return sb.toString();
    }
}
