/*
 * Holds a Handler and an ordered list of Steps, both fixed at construction.
 */
package routing;

import android.os.Handler;

import java.util.List;

public final class Router {
    public final Handler handler;
    public final List<Step> steps;

    public Router(Handler handler, List<Step> steps) {
        this.handler = handler;
        this.steps = steps;
    }
}
