/*
 * Scores a QR code module matrix for mask selection. isMaskBitSet tells whether one of the eight
 * mask patterns selects a given module. Four penalty functions score a ByteMatrix for long runs of
 * equal modules, 2x2 blocks of equal modules, 1011101 finder-like sequences, and an imbalance
 * between modules equal to 1 and the rest. The penalties are computed independently, so a caller
 * adds them to compare masks.
 */
package qr.mask;

import com.google.zxing.qrcode.encoder.ByteMatrix;

final class QrMaskEvaluator {

    /**
     * Returns true when the mask formula yields 0 for coordinates i and j; e.g. pattern 0 at (1,
     * 2) gives 3 & 1 = 1, so false, and pattern 4 at i=3, j=2 gives (1 + 1) & 1 = 0, so true.
     * Patterns outside 0 to 7 throw.
     */
    static boolean isMaskBitSet(int maskPattern, int i, int j) {
        int intermediate;
        final int v;
        switch (maskPattern) {
            case 0:
                v = (i + j) & 0x1;
                break;
            case 1:
                v = j & 0x1;
                break;
            case 2:
                v = i % 3;
                break;
            case 3:
                v = (i + j) % 3;
                break;
            case 4:
                v = (j / 2 + i / 3) & 0x1;
                break;
            case 5:
                intermediate = i * j;
                v = (intermediate & 0x1) + (intermediate % 3);
                break;
            case 6:
                intermediate = i * j;
                v = (((intermediate & 0x1) + (intermediate % 3)) & 0x1);
                break;
            case 7:
                v = (((i * j) % 3) + ((i + j) & 0x1)) & 0x1;
                break;
            default:
                throw new IllegalArgumentException("Invalid mask pattern: " + maskPattern);
        }
        return v == 0;
    }

    static int runPenalty(ByteMatrix matrix) {
        return countRuns(matrix, true) + countRuns(matrix, false);
    }

    // Each run of five or more equal modules costs 3 plus one per extra module
    private static int countRuns(ByteMatrix matrix, boolean horizontal) {
        // In horizontal mode it walks each row across its columns; otherwise it walks each column
        // down its rows.
        int limitA = horizontal ? matrix.getHeight() : matrix.getWidth();
        int limitB = horizontal ? matrix.getWidth() : matrix.getHeight();
        byte[][] bits = matrix.getArray();
        int penalty = 0;
        for (int a = 0; a < limitA; a++) {
            // Whatever the first module of a line holds, the count is 1 after reading it, so runs
            // never carry over from the previous line.
            byte prevBit = -1;
            int value = 0;
            for (int b = 0; b < limitB; b++) {
                byte bit = horizontal ? bits[a][b] : bits[b][a];
                if (bit == prevBit) {
                    value++;
                } else {
                    if (value >= 5) {
                        penalty += 3 + (value - 5);
                    }
                    prevBit = bit;
                    value = 1;
                }
            }
            // A run that reaches the end of the line is scored only here; e.g. a line ending in
            // seven equal modules adds 3 + 2 = 5.
            if (value >= 5) {
                penalty += 3 + (value - 5);
            }
        }
        return penalty;
    }

    static int countBlocks(ByteMatrix matrix) {
        byte[][] bits = matrix.getArray();
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int penalty = 0;
        // Stops one short of each edge so the 2x2 window stays inside the matrix. Each window of
        // four equal modules adds 3, and overlapping windows count separately.
        for (int y = 0; y < height - 1; y++) {
            byte[] row = bits[y];
            for (int x = 0; x < width - 1; x++) {
                byte value = row[x];
                if (value == row[x + 1] && value == bits[y + 1][x] && value == bits[y + 1][x + 1]) {
                    penalty++;
                }
            }
        }
        return 3 * penalty;
    }

    static int countFinderPatterns(ByteMatrix matrix) {
        byte[][] matrixBits = matrix.getArray();
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int patternCount = 0;

        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                byte rowBit = matrixBits[y][x];

                // Horizontal match: 1011101 starting at x, with the four modules before or after
                // it clear of 1s. The checked ranges are clipped to the row, so a pattern near an
                // edge passes easily; at x = 0 the leading range is empty and counts as clear.
                if (x + 6 < width && rowBit == 1 && matrixBits[y][x + 1] == 0 && matrixBits[y][x + 2] == 1 &&
                        matrixBits[y][x + 3] == 1 && matrixBits[y][x + 4] == 1 && matrixBits[y][x + 5] == 0 &&
                        matrixBits[y][x + 6] == 1 && (isRangeWhite(matrixBits[y], x - 4, x) || isRangeWhite(matrixBits[y], x + 7, x + 11)))
                    patternCount++;

                // Same test down a column. A horizontal and a vertical match from one module both
                // count, each adding 40.
                if (y + 6 < height && rowBit == 1 && matrixBits[y + 1][x] == 0 && matrixBits[y + 2][x] == 1 &&
                        matrixBits[y + 3][x] == 1 && matrixBits[y + 4][x] == 1 && matrixBits[y + 5][x] == 0 &&
                        matrixBits[y + 6][x] == 1 && (isColumnRangeWhite(matrixBits, x, y - 4, y) || isColumnRangeWhite(matrixBits, x, y + 7, y + 11)))
                    patternCount++;
            }
        }
        return 40 * patternCount;
    }

    static int countBalance(ByteMatrix matrix) {
        byte[][] bits = matrix.getArray();
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int normalised, center = 0;
        for (int y = 0; y < height; y++) {
            byte[] rowBits = bits[y];
            for (int x = 0; x < width; x++) {
                if (rowBits[x] == 1) {
                    center++;
                }
            }
        }
        int total = matrix.getHeight() * matrix.getWidth();
        // Adds 10 for each full 5% step away from an even split: 250 ones among 441 modules gives
        // |500 - 441| * 10 / 441 = 1, so 10.
        normalised = Math.abs((center << 1) - total) * 10 / total;
        return normalised * 10;
    }

    /**
     * Reports whether indices from up to to, exclusive, hold no 1, after clipping both ends to the
     * array; an empty range returns true.
     */
    private static boolean isRangeWhite(byte[] bits, int from, int to) {
        from = Math.max(from, 0);
        to = Math.min(to, bits.length);
        for (int i = from; i < to; i++)
            if (bits[i] == 1)
                return false;
        return true;
    }

    /**
     * Column version: clips against the row count and reads the given column of each row.
     */
    private static boolean isColumnRangeWhite(byte[][] bits, int column, int from, int to) {
        from = Math.max(from, 0);
        to = Math.min(to, bits.length);
        for (int i = from; i < to; i++)
            if (bits[i][column] == 1)
                return false;
        return true;
    }
}
