/*
 * Holds one capacity number, set once in the constructor and never changed afterwards.
 */
package buffers;

public final class FixedCapacityBuffer {
    public final int capacity;

    public FixedCapacityBuffer(int capacity) {
        this.capacity = capacity;
    }
}
