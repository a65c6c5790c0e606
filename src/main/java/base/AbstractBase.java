/*
 * An empty abstract base class that declares no fields or methods.
 */
package base;

public abstract class AbstractBase {
}
