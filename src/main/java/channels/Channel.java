/*
 * Carries one Flutter MethodChannel in a final field that is set at construction.
 */
package channels;

import io.flutter.plugin.common.MethodChannel;

public final class Channel {
    public final MethodChannel methodChannel;

    public Channel(MethodChannel methodChannel) {
        this.methodChannel = methodChannel;
    }
}
