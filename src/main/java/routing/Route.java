/*
 * A closable route that records its last transition; a plain Route is its own root.
 */
package routing;

public class Route {
    public boolean closed;
    // the transition this route took last
    public Transition transition;

    public Route getRoot() {
        return this;
    }

    public void close(boolean animate) {
        this.closed = true;
    }
}
