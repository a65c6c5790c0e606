/*
 * Holds the shared INITIAL state, a plain State with version 0.
 */
package storage;

public final class States {
    public static final State INITIAL = new State(0);
}
