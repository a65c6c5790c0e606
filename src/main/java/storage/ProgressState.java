/*
 * A State subtype that passes its version straight to State.
 */
package storage;

public class ProgressState extends State {
    public ProgressState(int version) {
        super(version);
    }
}
