/*
 * Holds NONE, the single Sentinel instance that StateHolder stores in place of null.
 */
package symbols;

import markers.Sentinel;

public final class Sentinels {
    public static final Sentinel NONE = new Sentinel();
}
