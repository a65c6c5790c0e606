/*
 * Flutter activity that hosts the TTS bridge: it registers handlers on both channels, owns the
 * streaming AudioTrack and keeps per-utterance state that the task classes share. chunkStates
 * links a waiting synthesizeBytes task to storeChunk, while recentChunks lets shouldHandleChunk
 * refuse a chunk already seen for the same utterance. sendEvent goes through ttsChannel, so
 * configureFlutterEngine must have run before any event is sent.
 */
package vip.ailb.pwj;

import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import app.audio.AudioContextConfig;
import app.tts.bridge.ChunkState;
import app.tts.bridge.RecentChunk;
import app.tts.bridge.TtsPcmMethodHandler;

import compat.MultiAdapter;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodChannel;

import java.io.IOException;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MainActivity extends FlutterActivity {
    public static final String TTS_CHANNEL = "vip.ailb.pwj/tts";
    public static final String PCM_CHANNEL = "vip.ailb.pwj/pcm";
    // how many bytes at each end of a chunk make its signatures
    private static final int SIGNATURE_BYTES = 32;

    public boolean ttsInitialized;
    public final MultiAdapter ttsListener = new MultiAdapter(0, this);
    // more than one thread, so that a cancel runs while a synthesizeBytes waits
    public final ExecutorService executor = Executors.newCachedThreadPool();
    public final Map<String, ChunkState> chunkStates = new ConcurrentHashMap<>();
    public final Map<String, Set<RecentChunk>> recentChunks = new ConcurrentHashMap<>();
    public AudioTrack audioTrack;
    public MethodChannel ttsChannel;

    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        super.configureFlutterEngine(flutterEngine);
        this.ttsChannel = new MethodChannel(flutterEngine.getDartExecutor(), TTS_CHANNEL);
        // Both channels use TtsPcmMethodHandler; the int argument, 0 here and 1 on the next line,
        // is the only difference between the two.
        this.ttsChannel.setMethodCallHandler(new TtsPcmMethodHandler(this, 0));
        new MethodChannel(flutterEngine.getDartExecutor(), PCM_CHANNEL).setMethodCallHandler(new TtsPcmMethodHandler(this, 1));
    }

    public void initPcmPlayer(int sampleRate, int channels) {
        // Releases any earlier track first, so a second init does not leave the old track holding
        // audio resources.
        stopPcmPlayer();
        AudioAttributes attributes = new AudioContextConfig(false, false, AudioAttributes.CONTENT_TYPE_SPEECH,
                AudioAttributes.USAGE_MEDIA, AudioManager.AUDIOFOCUS_GAIN, AudioManager.MODE_NORMAL).toAudioAttributes();
        AudioFormat format = new AudioFormat.Builder().setSampleRate(sampleRate).setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                .setChannelMask(channels == 2 ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO).build();
        this.audioTrack = new AudioTrack.Builder().setAudioAttributes(attributes).setAudioFormat(format)
                .setTransferMode(AudioTrack.MODE_STREAM).build();
    }

    public void stopPcmPlayer() {
        AudioTrack track = this.audioTrack;
        if (track != null) {
            // Clears the field before stopping, so any later read of audioTrack no longer returns
            // a track that is being released.
            this.audioTrack = null;
            track.stop();
            track.release();
        }
    }

    // false for a chunk whose head and tail were already handled for the utterance
    public static boolean shouldHandleChunk(MainActivity activity, String utteranceId, byte[] bytes) {
        // The key is made of head and tail signatures: for a 100-byte chunk these cover bytes 0-31
        // and 68-99, and a chunk under 32 bytes uses all its bytes for both.
        RecentChunk chunk = new RecentChunk(signature(bytes, 0), signature(bytes, Math.max(0, bytes.length - SIGNATURE_BYTES)));
        // Set.add returns false when the set already holds an equal RecentChunk, and that is how a
        // repeat is refused.
        return activity.recentChunks.computeIfAbsent(utteranceId, id -> ConcurrentHashMap.newKeySet()).add(chunk);
    }

    private static long signature(byte[] bytes, int from) {
        // Seeding with the length makes chunks that share their first 32 bytes but differ in size
        // give different signatures.
        long signature = bytes.length;
        for (int i = from; i < Math.min(bytes.length, from + SIGNATURE_BYTES); i++) {
            // Example for bytes {1, 2}: 2*31+1 = 63, then 63*31+2 = 1955. Bytes are signed, so
            // 0xFF adds -1.
            signature = signature * 31 + bytes[i];
        }
        return signature;
    }

    // adds the chunk to the utterance's ChunkState where a synthesizeBytes waits for it
    public static void storeChunk(MainActivity activity, String utteranceId, byte[] bytes) throws IOException {
        ChunkState state = activity.chunkStates.get(utteranceId);
        // No synthesizeBytes task is waiting for this utterance, so the chunk is not kept
        // anywhere.
        if (state == null) {
            return;
        }
        synchronized (state.lock) {
            state.buffer.write(bytes);
            // The first chunk sets the index to 0, which switches SynthesisTask from its
            // first-chunk deadline to the quiet timer; each later chunk adds 1 and, with the new
            // timestamp, pushes the quiet timer back.
            state.chunkIndex = state.chunkIndex == null ? 0 : state.chunkIndex + 1;
            state.lastTimestamp = System.currentTimeMillis();
            state.lock.notifyAll();
        }
    }

    public static void sendEvent(MainActivity activity, String method, Object payload) {
        activity.ttsChannel.invokeMethod(method, payload);
    }
}
