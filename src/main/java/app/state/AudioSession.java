/*
 * Session handle that pairs a supplied session state with a FixedCapacityBuffer built with 12,
 * created fresh for each instance.
 */
package app.state;

import buffers.FixedCapacityBuffer;

import session.SessionState;
import session.SessionHandle;

public final class AudioSession implements SessionHandle {
    public final FixedCapacityBuffer resource;
    public final SessionState state;

    public AudioSession(SessionState state) {
        FixedCapacityBuffer fixedCapacityBuffer = new FixedCapacityBuffer(12);
        this.state = state;
        this.resource = fixedCapacityBuffer;
    }
}
