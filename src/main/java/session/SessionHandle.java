/*
 * An empty marker interface with no methods.
 */
package session;

public interface SessionHandle {
}
