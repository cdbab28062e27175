package state;

/**
 * Packs two ints into one long; for example fromParts(1, 2) gives 0x0000000100000002.
 */
public class PackedKey extends ConsumableFlag {
    private long key;

    public PackedKey(long j) {
        this.key = j;
    }

    public static PackedKey fromParts(int i, int i2) {
        return new PackedKey((((long) i) << 32) | (((long) i2) & 0xFFFFFFFFL));
    }

    /**
     * other must be non-null; only the packed keys are compared.
     */
    public boolean isSameKey(PackedKey other) {
        return this.key == other.getKey();
    }

    public long getKey() {
        return this.key;
    }
}
