/*
 * Cancels the TTS controller, then wakes each waiting synthesizeBytes task registered in
 * MainActivity.chunkStates by giving it the error "cancelled". Only after that does it answer the
 * caller with success(null) on the main looper.
 */
package jobs;

import android.os.Handler;
import android.os.Looper;

import app.tts.bridge.ChunkState;

import com.tencent.cloud.libqcloudtts.TtsController;

import io.flutter.plugin.common.MethodChannel;

import vip.ailb.pwj.MainActivity;

public final class CancelSynthesisTask implements Runnable {
    public final int tag;
    public final MainActivity activity;
    public final TtsController ttsController;
    public final MethodChannel.Result result;

    public CancelSynthesisTask(MainActivity activity, TtsController ttsController, MethodChannel.Result result, int tag) {
        this.tag = tag;
        this.activity = activity;
        this.ttsController = ttsController;
        this.result = result;
    }

    @Override
    public final void run() {
        this.ttsController.cancel();
        // ends every synthesizeBytes that waits
        for (ChunkState state : this.activity.chunkStates.values()) {
            // The error is set and the notify sent under the same lock the waiter holds, so the
            // waiter's loop sees errorMessage as non-null when it wakes and stops at once.
            synchronized (state.lock) {
                state.errorMessage = "cancelled";
                state.lock.notifyAll();
            }
        }
        new Handler(Looper.getMainLooper()).post(() -> this.result.success(null));
    }
}
