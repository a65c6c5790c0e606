/*
 * Interface for scheduling a Transition on a given Route and for cancelling it.
 */
package session;

import routing.Route;
import routing.Transition;

public interface EventSink {
    void scheduleTransition(Route route, Transition transition);

    void cancelTransition(Route route, Transition transition);
}
