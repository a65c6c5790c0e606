/*
 * An empty class whose instances are stored on Route.transition as values.
 */
package routing;

public class Transition {
}
