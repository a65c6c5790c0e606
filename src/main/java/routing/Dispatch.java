/*
 * Runnable that closes the next step's route without animation, when there is a next step, and
 * then records the transition on its own route.
 */
package routing;

import compat.MultiAdapter;

public final class Dispatch implements Runnable {
    public final MultiAdapter adapter;
    // the step after the route, or null when the route is the last step
    public final Step next;
    public final Transition transition;
    public final Route route;

    public Dispatch(MultiAdapter adapter, Step next, Transition transition, Route route) {
        this.adapter = adapter;
        this.next = next;
        this.transition = transition;
        this.route = route;
    }

    @Override
    public final void run() {
        if (this.next != null) {
            this.next.route.close(false);
        }
        // This runs after the close, so the transition is recorded on the route that stays open.
        this.route.transition = this.transition;
    }
}
