/*
 * Synchronized one-way flag: it starts available, and consume makes it permanently unavailable.
 */
package state;

public class ConsumableFlag {
    private boolean available = true;

    public synchronized void consume() {
        this.available = false;
    }

    public synchronized boolean isAvailable() {
        return this.available;
    }
}
