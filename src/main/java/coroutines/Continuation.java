/*
 * An empty marker interface that DataProvider.sendRequest takes as a parameter type.
 */
package coroutines;

public interface Continuation {
}
