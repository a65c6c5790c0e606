/*
 * A Route nested under a parent; getRoot follows the parents upward until it reaches a plain
 * Route.
 */
package routing;

public class NavTab extends Route {
    public final Route parent;
    public final Object item;

    public NavTab(Route parent, Object item) {
        this.parent = parent;
        this.item = item;
    }

    @Override
    public Route getRoot() {
        return this.parent.getRoot();
    }
}
