/*
 * An empty final class; Sentinels.NONE is an instance of it, used as a marker.
 */
package markers;

public final class Sentinel {
}
