/*
 * Runnable with two modes chosen by tag. Each constructor fills only the fields its own mode reads
 * and leaves the others null, so a task must be run with the tag that matches the constructor that
 * built it. The event mode passes through MainActivity.sendEvent and so uses the activity's TTS
 * channel.
 */
package tasks;

import android.media.AudioTrack;

import com.tencent.cloud.libqcloudtts.TtsError;

import java.util.HashMap;

import vip.ailb.pwj.MainActivity;

public final class ErrorNotifier implements Runnable {
    // 5 writes PCM bytes to the track, 7 sends an SDK error to Dart
    public final int tag;
    public final AudioTrack audioTrack;
    public final byte[] data;
    public final TtsError error;
    public final MainActivity activity;

    public ErrorNotifier(int tag, AudioTrack audioTrack, byte[] data) {
        this.tag = tag;
        this.audioTrack = audioTrack;
        this.data = data;
        this.error = null;
        this.activity = null;
    }

    public ErrorNotifier(int tag, TtsError error, MainActivity activity) {
        this.tag = tag;
        this.audioTrack = null;
        this.data = null;
        this.error = error;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (this.tag) {
            case 5:
                // Writes from offset 0 for the full length, so the track gets the whole chunk in
                // one call.
                this.audioTrack.write(this.data, 0, this.data.length);
                break;
            default:
                // Dart receives a map with exactly two keys, code and message, under the method
                // name onError.
                HashMap payload = new HashMap();
                payload.put("code", this.error.getCode());
                payload.put("message", this.error.getMessage());
                MainActivity.sendEvent(this.activity, "onError", payload);
                break;
        }
    }
}
