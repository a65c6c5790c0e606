/*
 * Mutable holder bundling a byte buffer, utterance id, chunk index, timestamp and error details
 * with its own lock object.
 */
package app.tts.bridge;

import java.io.ByteArrayOutputStream;

public final class ChunkState {
    public final Object lock = new Object();
    public final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    public String utteranceId;
    public Integer chunkIndex;
    public long lastTimestamp;
    public Integer errorCode;
    public String errorMessage;
}
