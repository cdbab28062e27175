/*
 * Turns byte arrays into strings in a named charset and drops a leading byte-order mark. Null
 * input gives null, and an unsupported charset name is logged and also gives null.
 */
package push.core;

import java.io.UnsupportedEncodingException;

/***
 * 处理字符串转码
 */
public class TextDecoder {

    /***
     * 转码UTF8字符串
     * @param bytes 字节数组
     * @return 转码后的字符串
     */
    public static String decodeUtf8(byte[] bytes) {
        return decode(bytes, "UTF-8");
    }

    /***
     * 转码字符串
     * @param bytes 字节数组
     * @param encode 编码
     * @return 转码后的字符串
     */
    public static String decode(byte[] bytes, String encode) {
        try {
            String text;
            if (bytes == null) {
                text = null;
            } else {
                text = new String(bytes, encode);
            }
            // A BOM survives decoding as U+FEFF; substring(1) removes only that one character.
            if (text != null && text.startsWith("\uFEFF")) {
                return text.substring(1);
            } else {
                return text;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }
}
