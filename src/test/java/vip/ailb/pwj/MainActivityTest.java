/*
 * Drives MainActivity the way the Dart side would: Robolectric builds the activity, the engine's
 * dart hook records every call the app sends back to Dart in events, and each test hands method
 * calls straight to the channel handlers. Handlers may answer later, from other threads, so send
 * returns an AtomicReference that holds PENDING until a Result callback fills it. await polls that
 * reference while run keeps the main looper idling. Expected byte counts follow from the
 * TtsController stub: at default speed each character becomes 800 samples of 2 bytes.
 */
package vip.ailb.pwj;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioAttributes;
import android.media.AudioTrack;
import android.os.Looper;

import com.tencent.cloud.libqcloudtts.TtsController;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;

/** The TTS and PCM jobs, called over MainActivity's channels as Dart calls them. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Compared by reference in await. It cannot be null, because success(null) is a real answer
     * for most methods here.
     */
    private static final Object PENDING = "pending";
    private MainActivity activity;
    /**
     * Copy-on-write, so that events added off the test thread can be read and iterated without
     * locking.
     */
    private final List<MethodCall> events = new CopyOnWriteArrayList<>();

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Replaces the engine's dart hook; reply is always null here, since the stub engine passes
        // no Result.
        activity.getFlutterEngine().dart = (call, reply) -> events.add(call);
        // Runs before every test, so the stub's credential check passes unless a test clears it,
        // as sdkRefusalReachesDartAndEndsSynthesizeBytes does.
        call("TTSController.config", "secretId", "id", "secretKey", "key");
    }

    // sends a call over its channel; the answer is the value, "ERROR code: message" or "NOT_IMPLEMENTED"
    private AtomicReference<Object> send(String method, Object... arguments) {
        Map<String, Object> map = new HashMap<>();
        // Arguments come as key/value pairs; an odd count throws ArrayIndexOutOfBoundsException.
        // With no arguments the call still carries an empty map, not null.
        for (int i = 0; i < arguments.length; i += 2) {
            map.put((String) arguments[i], arguments[i + 1]);
        }
        AtomicReference<Object> answer = new AtomicReference<>(PENDING);
        // Any method without the PcmPlayer. prefix goes to the TTS channel.
        String channel = method.startsWith("PcmPlayer.") ? MainActivity.PCM_CHANNEL : MainActivity.TTS_CHANNEL;
        activity.getFlutterEngine().handlers.get(channel).onMethodCall(new MethodCall(method, map), new MethodChannel.Result() {
            public void success(Object result) {
                answer.set(result);
            }

            public void error(String code, String message, Object details) {
                answer.set("ERROR " + code + ": " + message);
            }

            public void notImplemented() {
                answer.set("NOT_IMPLEMENTED");
            }
        });
        return answer;
    }

    private Object call(String method, Object... arguments) {
        return await(send(method, arguments));
    }

    private Object await(AtomicReference<Object> answer) {
        // Gives up after about 200 × 20 ms = 4 s and returns PENDING itself, so a missing answer
        // fails the assertion instead of hanging.
        for (int i = 0; i < 200 && answer.get() == PENDING; i++) {
            run(20);
        }
        return answer.get();
    }

    // lets the app's threads run for that long, with the main looper going
    private void run(long millis) {
        // Uses wall-clock time because synthesis runs on a real executor thread; idling the looper
        // on each pass delivers whatever that thread posts to the main thread.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One last idle, for posts made during the final sleep.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startOpensBothChannels() {
        assertEquals("NOT_IMPLEMENTED", call("TTSController.speak"));
        assertEquals("NOT_IMPLEMENTED", call("PcmPlayer.pause"));
        // finish answers null even though no player was ever set up.
        assertNull(call("PcmPlayer.finish"));
    }

    @Test
    public void configAndApiParamsReachTheSdk() {
        // "abc." and "def." are 8 characters: 8 × 800 × 2 = 12800.
        assertEquals(12800, ((byte[]) call("TTSController.synthesizeBytes", "text", "abc. def.")).length);
        call("TTSController.config", "secretId", "id", "secretKey", "key", "voiceSpeed", 4);
        // With voiceSpeed 4 the stub divides by 1 + 4/4 = 2, giving 400 samples per character: 8 ×
        // 400 × 2 = 6400.
        assertEquals(6400, ((byte[]) call("TTSController.synthesizeBytes", "text", "abc. def.")).length);

        assertNull(call("TTSController.setApiParam", "key", "Rate", "value", 1.5));
        assertNull(call("TTSController.setApiParam", "key", "Long", "value", 1L << 40));
        assertNull(call("TTSController.setApiParam", "key", "Flag", "value", true));
        Map<String, Object> params = TtsController.getInstance().onlineParams;
        // The Dart double 1.5 arrives as a Float, while the long stays a Long.
        assertEquals(1.5f, params.get("Rate"));
        assertEquals(1L << 40, params.get("Long"));
        assertEquals(true, params.get("Flag"));
        assertEquals("ERROR SET_PARAM_ERROR: key is empty", call("TTSController.setApiParam", "key", " ", "value", 1));
    }

    @Test
    public void initOnceAndAgainAfterRelease() {
        assertNull(call("TTSController.init"));
        assertTrue(activity.ttsInitialized);
        assertNull(call("TTSController.release"));
        // The stub throws when no listener is set, and release clears it, so this success and the
        // event that follows show that synthesize initialises again after a release.
        assertNull(call("TTSController.synthesize", "text", "Still here.", "utteranceId", "u"));
        run(300);
        assertEquals(1, events.size());
        assertNull(call("TTSController.release"));
        // "Bytes." is 6 characters: 6 × 800 × 2 = 9600.
        assertEquals(9600, ((byte[]) call("TTSController.synthesizeBytes", "text", "Bytes.")).length);
    }

    @Test
    public void synthesizeStreamsChunksAndRefusesARepeat() {
        assertNull(call("TTSController.synthesize", "text", "Hi there. Bye! Hi there.", "utteranceId", "u"));
        // synthesize answers before any audio, so the test waits for the streamed chunks.
        run(500);
        // Three sentences give only two events: the repeated "Hi there." brings none.
        assertEquals(2, events.size());
        Map<?, ?> first = (Map<?, ?>) events.get(0).arguments;
        assertEquals("onSynthesizeData", events.get(0).method);
        assertEquals("Hi there.", first.get("text"));
        assertEquals("u", first.get("utteranceId"));
        // "Hi there." is 9 characters of 800 samples, 2 bytes each.
        assertEquals(9 * 800 * 2, ((byte[]) first.get("data")).length);
        assertTrue(((String) first.get("resp")).contains("\"text\":\"Hi there.\""));
        assertEquals("Bye!", ((Map<?, ?>) events.get(1).arguments).get("text"));

        assertEquals("ERROR SYNTHESIZE_ERROR: text is empty", call("TTSController.synthesize", "text", "  "));
        // No text argument at all is refused the same way as blank text.
        assertEquals("ERROR SYNTHESIZE_ERROR: text is empty", call("TTSController.synthesizeBytes"));
    }

    @Test
    public void synthesizeBytesAnswersAllThePcm() throws Exception {
        byte[] all = (byte[]) call("TTSController.synthesizeBytes", "text", "One. Two.", "utteranceId", "u");
        ByteArrayOutputStream chunks = new ByteArrayOutputStream();
        for (MethodCall event : events) {
            chunks.write((byte[]) ((Map<?, ?>) event.arguments).get("data"));
        }
        assertEquals(2, events.size());
        // synthesizeBytes streams the same chunks as events, and its answer is exactly their
        // concatenation in order.
        assertArrayEquals(chunks.toByteArray(), all);
        // No per-request state is left once the bytes are answered.
        assertTrue(activity.chunkStates.isEmpty());
    }

    @Test
    public void cancelEndsAWaitingSynthesizeBytes() {
        AtomicReference<Object> bytes = send("TTSController.synthesizeBytes", "text", "Long enough.", "utteranceId", "u");
        // Waits up to 100 × 5 ms for the request to register, so that cancel hits a running
        // request rather than arriving before it.
        for (int i = 0; i < 100 && activity.chunkStates.isEmpty(); i++) {
            run(5);
        }
        assertNull(call("TTSController.cancel"));
        assertEquals("ERROR SYNTHESIZE_ERROR: cancelled", await(bytes));
    }

    @Test
    public void sdkRefusalReachesDartAndEndsSynthesizeBytes() {
        // config without arguments clears the credentials, so the stub reports AUTH_ERROR.
        call("TTSController.config");
        assertEquals("ERROR SYNTHESIZE_ERROR: secretId and secretKey are required", call("TTSController.synthesizeBytes", "text", "Hi."));
        run(100);
        // The same refusal also reaches Dart as an onError event.
        assertEquals("onError", events.get(0).method);
        Map<?, ?> error = (Map<?, ?>) events.get(0).arguments;
        assertEquals(TtsController.AUTH_ERROR, error.get("code"));
        assertEquals("secretId and secretKey are required", error.get("message"));
    }

    @Test
    public void pcmPlayerPlaysPushedBytes() {
        ByteArrayOutputStream played = new ByteArrayOutputStream();
        // Robolectric hands this listener every buffer written to a shadowed AudioTrack.
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> played.write(data, 0, data.length));
        assertNull(call("PcmPlayer.init", "sampleRate", 22050, "channels", 2));
        AudioTrack track = activity.audioTrack;
        assertEquals(22050, track.getSampleRate());
        assertEquals(2, track.getChannelCount());
        assertEquals(AudioAttributes.CONTENT_TYPE_SPEECH, track.getAudioAttributes().getContentType());
        assertNull(call("PcmPlayer.start"));
        assertEquals(AudioTrack.PLAYSTATE_PLAYING, track.getPlayState());
        assertNull(call("PcmPlayer.push", "data", new byte[] {1, 2, 3, 4}));
        run(100);
        assertArrayEquals(new byte[] {1, 2, 3, 4}, played.toByteArray());
        assertNull(call("PcmPlayer.stop"));
        assertNull(activity.audioTrack);
        // After stop the track has been released and the activity no longer holds it.
        assertEquals(AudioTrack.STATE_UNINITIALIZED, track.getState());
        assertNull(call("PcmPlayer.finish"));
        // An unusable sample rate is refused with INIT_ERROR, carrying the message of the failure.
        assertEquals("ERROR INIT_ERROR: Invalid sample rate 1", call("PcmPlayer.init", "sampleRate", 1));
    }
}
