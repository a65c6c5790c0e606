/*
 * An empty marker interface; DataProvider.getData returns values of this type.
 */
package flow;

public interface Payload {
}
