/*
 * Runs one bridge job in one of two modes. The collecting mode registers a ChunkState under the
 * utterance ID and starts synthesis. It then blocks on the state's lock while
 * MainActivity.storeChunk appends PCM and notifies, or until CancelSynthesisTask sets an error,
 * and finally answers the MethodChannel.Result. The second constructor builds the forwarding mode,
 * which sends one chunk to Dart as an onSynthesizeData event, together with its text, utterance ID
 * and response JSON.
 */
package io.flutter.plugins.webviewflutter;

import android.os.Handler;
import android.os.Looper;

import app.tts.bridge.ChunkState;

import com.tencent.cloud.libqcloudtts.TtsController;

import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;

import vip.ailb.pwj.MainActivity;

public final class SynthesisTask implements Runnable {
    // how long synthesizeBytes waits for the first chunk, and for the next one once chunks came
    static final long FIRST_CHUNK_MS = 10000;
    static final long QUIET_MS = 300;

    // 2 collects the whole PCM of a text for synthesizeBytes; any other value sends one chunk to Dart
    public final int tag;
    public final MainActivity activity;
    public final String utteranceId;
    public final TtsController ttsController;
    public final String text;
    public final MethodChannel.Result result;
    public final byte[] data;
    public final String respJson;

    public SynthesisTask(MainActivity activity, String utteranceId, TtsController ttsController, String text, MethodChannel.Result result, int tag) {
        this.tag = tag;
        this.activity = activity;
        this.utteranceId = utteranceId;
        this.ttsController = ttsController;
        this.text = text;
        this.result = result;
        this.data = null;
        this.respJson = null;
    }

    /**
     * Builds the forwarding form: tag is 0, so run always takes the default branch, and there is
     * no controller or result.
     */
    public SynthesisTask(byte[] data, String text, String utteranceId, String respJson, MainActivity activity) {
        this.tag = 0;
        this.activity = activity;
        this.utteranceId = utteranceId;
        this.ttsController = null;
        this.text = text;
        this.result = null;
        this.data = data;
        this.respJson = respJson;
    }

    @Override
    public final void run() {
        switch (this.tag) {
            case 2:
                ChunkState state = new ChunkState();
                state.utteranceId = this.utteranceId;
                // The state is registered before synthesize is called, so a chunk that arrives at
                // once already finds it in chunkStates; storeChunk would otherwise drop that
                // chunk.
                this.activity.chunkStates.put(this.utteranceId, state);
                this.ttsController.synthesize(this.text, this.utteranceId);
                long deadline = System.currentTimeMillis() + FIRST_CHUNK_MS;
                synchronized (state.lock) {
                    try {
                        while (state.errorMessage == null) {
                            // Before the first chunk the fixed deadline applies; after it, the
                            // wait ends QUIET_MS after the latest chunk. Example: a chunk at
                            // t=1000 ms gives a wait that ends at 1300 ms, unless another chunk
                            // comes in and moves the end.
                            long wait = (state.chunkIndex == null ? deadline : state.lastTimestamp + QUIET_MS) - System.currentTimeMillis();
                            if (wait <= 0) {
                                break;
                            }
                            state.lock.wait(wait);
                        }
                    } catch (InterruptedException e) {
                        state.errorMessage = "interrupted";
                    }
                }
                // The state is removed before answering, so later chunks for this ID are dropped
                // by storeChunk.
                this.activity.chunkStates.remove(this.utteranceId);
                // The answer is posted to the main looper instead of being given from this thread.
                // A set error message wins; otherwise no chunk at all gives the timeout error;
                // otherwise the result is the collected bytes.
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (state.errorMessage != null) {
                        this.result.error("SYNTHESIZE_ERROR", state.errorMessage, state.errorCode);
                    } else if (state.chunkIndex == null) {
                        this.result.error("SYNTHESIZE_ERROR", "no audio came in time", null);
                    } else {
                        this.result.success(state.buffer.toByteArray());
                    }
                });
                break;
            default:
                HashMap payload = new HashMap();
                payload.put("data", this.data);
                payload.put("text", this.text);
                payload.put("utteranceId", this.utteranceId);
                payload.put("resp", this.respJson);
                MainActivity.sendEvent(this.activity, "onSynthesizeData", payload);
                break;
        }
    }
}
