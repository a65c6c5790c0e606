/*
 * Callback for route changes, plus a NavTab handler that reports whether it handled the tab.
 */
package routing;

public interface Listener {
    void onRouteChanged(Route route, boolean flag);

    boolean handleNavTab(NavTab tab);
}
