/*
 * A State subtype that passes its version straight to State.
 */
package storage;

public class FinalState extends State {
    public FinalState(int version) {
        super(version);
    }
}
