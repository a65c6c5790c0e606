/*
 * Wraps one Route, fixed at construction, as one entry in a Router's list of steps.
 */
package routing;

public final class Step {
    public final Route route;

    public Step(Route route) {
        this.route = route;
    }
}
