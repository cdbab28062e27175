package push.core;

/***
 * 整形转字节
 */
public class IntByteCodec {

    /***
     * 整形转字节
     *
     * @param data 整形数据
     * @return 转换后的字节
     **/
    public static byte[] toBytes(int data) {
        // Byte count includes the sign bit: 300 gives nlz 23, log2 17, r 2, so {0x2C, 0x01, 0, 0}.
        int magnitude = data < 0 ? ~data : data;
        int log2 = 40 - Integer.numberOfLeadingZeros(magnitude);
        int r = log2 / 8;
        byte[] d = new byte[4];
        java.util.Arrays.fill(d, (byte) (data >> 31));
        for (int i = 0; i < r; i++) {
            d[i] = (byte) (data >>> (i * 8));
        }
        // Always 4 bytes, little-endian; bytes past r hold the sign fill.
        return d;
    }

    /***
     * 字节转整形
     *
     * @param buffer 字节数组
     * @param offset 起始位置
     * @return 转换后的值整形值
     **/
    public static int fromBytes(byte[] buffer, int offset) {
        // Reads 4 little-endian bytes, so buffer needs offset+3 in range.
        int data = 0;
        for (int i = 0; i < 4; i++) {
            data = data + ((buffer[i + offset] & 0xFF) << (i * 8));
        }
        return data;
    }
}
