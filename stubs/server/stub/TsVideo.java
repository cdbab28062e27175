package stub;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/**
 * stubs/server: the video the stream host serves, made here in its plainest form: HLS segments
 * (MPEG-TS) of H.264 video, 64x48 in one colour, 5 frames a second; each second opens with a key
 * frame of uncoded (I_PCM) macroblocks, and the frames after it repeat it (every macroblock
 * skipped). Any H.264 decoder plays it.
 */
final class TsVideo {
    static final int FPS = 5;
    private static final int MBS = 4 * 3, VIDEO_PID = 0x100, PMT_PID = 0x1000;

    private TsVideo() {
    }

    /** a video of count segments of this many seconds each; each segment opens with the tables and a key frame */
    static byte[][] segments(int count, int seconds) {
        byte[][] out = new byte[count][];
        int[] cc = new int[3];
        for (int n = 0; n < count; n++) {
            ByteArrayOutputStream ts = new ByteArrayOutputStream();
            packets(ts, 0, cc, 0, psi(new byte[]{0, (byte) 0xB0, 13, 0, 1, (byte) 0xC1, 0, 0, 0, 1,
                    (byte) (0xE0 | PMT_PID >> 8), (byte) PMT_PID}), null);
            packets(ts, PMT_PID, cc, 1, psi(new byte[]{2, (byte) 0xB0, 18, 0, 1, (byte) 0xC1, 0, 0,
                    (byte) (0xE0 | VIDEO_PID >> 8), (byte) VIDEO_PID, (byte) 0xF0, 0,
                    0x1B, (byte) (0xE0 | VIDEO_PID >> 8), (byte) VIDEO_PID, (byte) 0xF0, 0}), null);
            for (int f = n * seconds * FPS; f < (n + 1) * seconds * FPS; f++) {
                long pts = 126000 + f * 90000L / FPS, pcr = pts - 9000;
                boolean key = f % FPS == 0;
                ByteArrayOutputStream pes = new ByteArrayOutputStream();
                pes.writeBytes(new byte[]{0, 0, 1, (byte) 0xE0, 0, 0, (byte) 0x80, (byte) 0x80, 5,
                        (byte) (0x21 | (pts >> 29) & 0x0E), (byte) (pts >> 22), (byte) ((pts >> 14) | 1), (byte) (pts >> 7), (byte) ((pts << 1) | 1)});
                pes.writeBytes(new byte[]{0, 0, 0, 1, 9, (byte) 0xF0});
                if (key) {
                    pes.writeBytes(nal(0x67, sps()));
                    pes.writeBytes(nal(0x68, pps()));
                    pes.writeBytes(nal(0x65, idr(f / FPS % 2)));
                } else {
                    pes.writeBytes(nal(0x41, skipped(f % FPS)));
                }
                byte[] adapt = {(byte) (key ? 0x50 : 0x10), (byte) (pcr >> 25), (byte) (pcr >> 17), (byte) (pcr >> 9),
                        (byte) (pcr >> 1), (byte) ((pcr << 7) | 0x7E), 0};
                packets(ts, VIDEO_PID, cc, 2, pes.toByteArray(), adapt);
            }
            out[n] = ts.toByteArray();
        }
        return out;
    }

    /** baseline, 4x3 macroblocks, frame_num of 4 bits, picture order from frame_num */
    private static Bits sps() {
        Bits b = new Bits();
        b.u(8, 66);
        b.u(8, 0xC0);
        b.u(8, 10);
        b.ue(0);
        b.ue(0);
        b.ue(2);
        b.ue(1);
        b.u(1, 0);
        b.ue(3);
        b.ue(2);
        b.u(4, 0b1100);
        return b;
    }

    /** CAVLC, deblocking control present */
    private static Bits pps() {
        Bits b = new Bits();
        b.ue(0);
        b.ue(0);
        b.u(2, 0);
        b.ue(0);
        b.ue(0);
        b.ue(0);
        b.u(3, 0);
        b.se(0);
        b.se(0);
        b.se(0);
        b.u(3, 0b100);
        return b;
    }

    /** an I slice of I_PCM macroblocks in blue (Y 41, Cb 240, Cr 110) */
    private static Bits idr(int idrPicId) {
        Bits b = new Bits();
        b.ue(0);
        b.ue(7);
        b.ue(0);
        b.u(4, 0);
        b.ue(idrPicId);
        b.u(2, 0);
        b.se(0);
        b.ue(1);
        for (int mb = 0; mb < MBS; mb++) {
            b.ue(25);
            b.align();
            for (int i = 0; i < 256; i++) b.u(8, 41);
            for (int i = 0; i < 64; i++) b.u(8, 240);
            for (int i = 0; i < 64; i++) b.u(8, 110);
        }
        return b;
    }

    /** a P slice that skips every macroblock: the picture before it again */
    private static Bits skipped(int frameNum) {
        Bits b = new Bits();
        b.ue(0);
        b.ue(5);
        b.ue(0);
        b.u(4, frameNum);
        b.u(3, 0);
        b.se(0);
        b.ue(1);
        b.ue(MBS);
        return b;
    }

    /** start code, header, then the payload with its stop bit, 0 0 0..3 escaped */
    private static byte[] nal(int header, Bits payload) {
        payload.u(1, 1);
        payload.align();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[]{0, 0, 0, 1, (byte) header});
        int zeros = 0;
        for (byte x : payload.out.toByteArray()) {
            if (zeros >= 2 && (x & 0xFF) <= 3) {
                out.write(3);
                zeros = 0;
            }
            out.write(x);
            zeros = x == 0 ? zeros + 1 : 0;
        }
        return out.toByteArray();
    }

    /** pointer field, section, MPEG-2 CRC */
    private static byte[] psi(byte[] section) {
        int crc = 0xFFFFFFFF;
        for (byte x : section) {
            crc ^= (x & 0xFF) << 24;
            for (int i = 0; i < 8; i++) crc = crc < 0 ? crc << 1 ^ 0x04C11DB7 : crc << 1;
        }
        byte[] out = new byte[section.length + 5];
        System.arraycopy(section, 0, out, 1, section.length);
        for (int i = 0; i < 4; i++) out[section.length + 1 + i] = (byte) (crc >> (24 - 8 * i));
        return out;
    }

    /** 188-byte packets; the first may carry an adaptation field (flags first), the last is stuffed */
    private static void packets(ByteArrayOutputStream ts, int pid, int[] cc, int counter, byte[] data, byte[] adapt) {
        for (int pos = 0; pos < data.length; ) {
            byte[] content = pos == 0 && adapt != null ? adapt : new byte[0];
            int left = data.length - pos;
            boolean af = content.length > 0 || left < 184;
            ts.writeBytes(new byte[]{0x47, (byte) ((pos == 0 ? 0x40 : 0) | pid >> 8), (byte) pid,
                    (byte) ((af ? 0x30 : 0x10) | cc[counter]++ & 0xF)});
            int chunk = 184;
            if (af) {
                int afLen = Math.max(1 + content.length, 184 - left) - 1;
                byte[] field = new byte[afLen];
                Arrays.fill(field, (byte) 0xFF);
                if (afLen > 0) field[0] = 0;
                System.arraycopy(content, 0, field, 0, content.length);
                ts.write(afLen);
                ts.writeBytes(field);
                chunk = 183 - afLen;
            }
            chunk = Math.min(chunk, left);
            ts.write(data, pos, chunk);
            pos += chunk;
        }
    }

    /** an RBSP written bit by bit, with Exp-Golomb codes */
    private static final class Bits {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        private int cur, n;

        void u(int bits, int v) {
            for (int i = bits - 1; i >= 0; i--) {
                cur = cur << 1 | (v >> i & 1);
                if (++n == 8) {
                    out.write(cur);
                    cur = 0;
                    n = 0;
                }
            }
        }

        void ue(int v) {
            int len = 32 - Integer.numberOfLeadingZeros(v + 1);
            u(len - 1, 0);
            u(len, v + 1);
        }

        void se(int v) {
            ue(v <= 0 ? -2 * v : 2 * v - 1);
        }

        void align() {
            while (n != 0) u(1, 0);
        }
    }
}
