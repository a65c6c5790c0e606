/*
 * An IllegalStateException subtype that adds no fields, constructors or methods.
 */
package errors;

public class UnhandledStateException extends IllegalStateException {
}
