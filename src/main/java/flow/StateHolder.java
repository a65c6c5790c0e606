/*
 * Keeps one volatile state reference that callers replace atomically; a null initial value is
 * stored as Sentinels.NONE instead.
 */
package flow;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

import symbols.Sentinels;

public final class StateHolder {
    public static final AtomicReferenceFieldUpdater<StateHolder, Object> stateUpdater =
            AtomicReferenceFieldUpdater.newUpdater(StateHolder.class, Object.class, "state");
    // Sentinels.NONE stands for null
    private volatile Object state;

    public StateHolder(Object initial) {
        this.state = initial != null ? initial : Sentinels.NONE;
    }

    /**
     * Compares by reference, so expect must be the exact object that was last read.
     */
    public final boolean compareAndSet(Object expect, Object update) {
        return stateUpdater.compareAndSet(this, expect, update);
    }
}
