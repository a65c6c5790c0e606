/*
 * Pairs a Channel with a job object; both are fixed at construction.
 */
package channels;

public final class TaskHolder {
    public final Channel channel;
    public final Object job;

    public TaskHolder(Channel channel, Object job) {
        this.channel = channel;
        this.job = job;
    }
}
