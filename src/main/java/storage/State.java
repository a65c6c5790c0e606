/*
 * Base state that carries one int version, fixed at construction.
 */
package storage;

public class State {
    public final int version;

    public State(int version) {
        this.version = version;
    }
}
