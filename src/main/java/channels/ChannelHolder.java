/*
 * Holds a single TaskHolder, set once at construction and never reassigned.
 */
package channels;

public final class ChannelHolder {
    public final TaskHolder task;

    public ChannelHolder(TaskHolder task) {
        this.task = task;
    }
}
