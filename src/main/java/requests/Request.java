/*
 * An empty marker interface; RequestWrapper implements it and wraps another Request.
 */
package requests;

public interface Request {
}
