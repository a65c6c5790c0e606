/*
 * Unchecked subclass of IllegalArgumentException that carries only a message, with no cause.
 */
package types;

public class InvalidTypeException extends IllegalArgumentException {
    public InvalidTypeException(String message) {
        super(message);
    }
}
