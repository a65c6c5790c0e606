/*
 * A one-method interface whose implementers return an Object from createInstance.
 */
package callbacks;

public interface CallbackSink {
    Object createInstance();
}
