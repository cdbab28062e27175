/*
 * Reads an InputStream fully into one byte array. readChunks fills a queue of growing buffers
 * until end of stream, then concatChunks joins them into an array exactly as long as the bytes
 * read. A stream longer than MAX_ARRAY_LEN raises OutOfMemoryError.
 */
package util.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Queue;

import com.google.common.base.Preconditions;
import com.google.common.math.IntMath;

public final class ByteReader {

    public static byte[] toByteArray(InputStream stream) throws IOException {
        Preconditions.checkNotNull(stream);
        return readChunks(stream, new ArrayDeque<byte[]>(20), 0);
    }


    private static byte[] readChunks(InputStream input,
                                     Queue<byte[]> bufs,
                                     int sizeSoFar)
            throws IOException {
        // With sizeSoFar 0, highestOneBit gives 0, so the first buffer is 128 bytes; buffers grow
        // ×4 below 4096 and then ×2: 128, 512, 2048, 8192, 16384…
        int bufSize = Math.min(8192, Math.max(128, Integer.highestOneBit(sizeSoFar) * 2));
        while (sizeSoFar < MAX_ARRAY_LEN) {
            int remaining = MAX_ARRAY_LEN - sizeSoFar;
            byte[] buf = new byte[Math.min(bufSize, remaining)];
            bufs.add(buf);
            int off = 0;
            // read may return fewer bytes than asked, so this loop refills until the buffer is
            // full.
            while (off < buf.length) {
                int r = input.read(buf, off, buf.length - off);
                if (r == -1) {
                    // The last buffer may be only partly filled; sizeSoFar counts real bytes, so
                    // it is passed as the total length.
                    return concatChunks(bufs, sizeSoFar);
                }
                off += r;
                sizeSoFar += r;
            }

            bufSize = IntMath.saturatedMultiply(bufSize, bufSize < 4096 ? 4 : 2);
        }


        // At the cap, one extra byte is probed: end of stream means the data fit exactly.
        if (input.read() == -1) {
            return concatChunks(bufs, MAX_ARRAY_LEN);
        } else {
            throw new OutOfMemoryError("input is too large to fit in a byte array");
        }
    }


    private static byte[] concatChunks(Queue<byte[]> bufs, int totalLen) {
        if (bufs.isEmpty()) {
            return new byte[0];
        }
        byte[] first = bufs.remove();
        // A single exactly filled buffer is returned with no copy.
        if (first.length == totalLen) {
            return first;
        }
        int remaining = totalLen - first.length;
        // Example: buffers of 128 and 512 bytes holding 300 bytes in total: copyOf takes the first
        // 128, and the loop copies 172 bytes from the second.
        byte[] result = Arrays.copyOf(first, totalLen);
        int off = first.length;
        while (remaining > 0) {
            byte[] buf = bufs.remove();
            int len = Math.min(remaining, buf.length);
            System.arraycopy(buf, 0, result, off, len);
            off += len;
            remaining -= len;
        }
        return result;
    }

    /**
     * Discards every write and only checks the arguments.
     */
    private static final OutputStream nullOutputStream = new OutputStream() {

        public void write(byte[] b) {
            Preconditions.checkNotNull(b);
        }

        public void write(byte[] b, int off, int len) {
            Preconditions.checkNotNull(b);
            Preconditions.checkPositionIndexes(off, off + len, b.length);
        }

        public void write(int b) {
        }

        public String toString() {
            return "ByteStreams.nullOutputStream()";
        }

    };
    /**
     * Some VMs reserve header words in arrays, so this stays just below Integer.MAX_VALUE.
     */
    private static final int MAX_ARRAY_LEN = Integer.MAX_VALUE - 8;
}
