/*
 * Consumable flag carrying a 64-bit key, built whole or from two 32-bit halves, and compared by
 * value.
 */
package state;

public class PackedKey extends ConsumableFlag {
    private long key;

    public PackedKey(long key) {
        this.key = key;
    }

    public static PackedKey fromParts(int high, int low) {
        // The low half is masked to stop sign extension: fromParts(1, -1) gives 0x1FFFFFFFF, not
        // -1.
        return new PackedKey((((long) high) << 32) | (((long) low) & 0xFFFFFFFFL));
    }

    public boolean isSameKey(PackedKey other) {
        return this.key == other.getKey();
    }

    public long getKey() {
        return this.key;
    }
}
