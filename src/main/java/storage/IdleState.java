/*
 * A State subtype that passes its version straight to State.
 */
package storage;

public class IdleState extends State {
    public IdleState(int version) {
        super(version);
    }
}
