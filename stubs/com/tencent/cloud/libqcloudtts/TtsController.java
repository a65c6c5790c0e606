// Replacement for the cloud TTS SDK's controller (the SDK isn't served). synthesize works on a thread
// of its own: each sentence of the text becomes 16 kHz 16-bit mono PCM, a short tone for each of its
// characters at the configured speed and volume, handed to the listener with a request id and a small
// JSON. With no secretId or secretKey it reports an error, as the service would refuse.
package com.tencent.cloud.libqcloudtts;

import android.content.Context;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public final class TtsController {
    public static final int SAMPLE_RATE = 16000;
    public static final int AUTH_ERROR = 1;
    public static final int LISTENER_ERROR = 2;
    private static final TtsController instance = new TtsController();

    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    // a cancel drops the work of every generation before it
    private final AtomicInteger generation = new AtomicInteger();
    // what setOnlineParam set
    public final Map<String, Object> onlineParams = new ConcurrentHashMap<>();
    private TtsResultListener listener;
    private String secretId;
    private String secretKey;
    private String token;
    private float voiceSpeed;
    private float voiceVolume;
    private int voiceType;
    private int voiceLanguage;
    private String codec;
    private int connectTimeout;
    private int readTimeout;

    public static TtsController getInstance() {
        return instance;
    }

    public void init(Context context, TtsMode mode, TtsResultListener listener) {
        this.listener = listener;
    }

    public void synthesize(String text, String utteranceId) {
        TtsResultListener listener = this.listener;
        if (listener == null) {
            throw new IllegalStateException("not initialized");
        }
        String id = utteranceId != null ? utteranceId : UUID.randomUUID().toString();
        int current = generation.get();
        worker.execute(() -> work(text, id, current, listener));
    }

    // the listener is the one of the synthesize call, so that a release meanwhile doesn't take it away
    private void work(String text, String utteranceId, int current, TtsResultListener listener) {
        String requestId = UUID.randomUUID().toString();
        if (secretId == null || secretId.isEmpty() || secretKey == null || secretKey.isEmpty()) {
            listener.onError(new TtsError(AUTH_ERROR, "secretId and secretKey are required"), utteranceId, requestId);
            return;
        }
        String[] sentences = text.split("(?<=[.!?;\n。！？；])");
        for (int i = 0; i < sentences.length && generation.get() == current; i++) {
            String sentence = sentences[i].trim();
            if (sentence.isEmpty()) {
                continue;
            }
            byte[] pcm = tones(sentence);
            String resp = "{\"requestId\":\"" + requestId + "\",\"text\":" + JSONObject.quote(sentence) + ",\"bytes\":" + pcm.length + "}";
            try {
                listener.onSynthesizeData(pcm, utteranceId, sentence, i, requestId, resp);
            } catch (IOException e) {
                listener.onError(new TtsError(LISTENER_ERROR, e.toString()), utteranceId, requestId);
                return;
            }
        }
    }

    /**
     * Produces plain sine tones per character, whereas the cloud SDK returns speech synthesized by
     * the service.
     */
    private byte[] tones(String sentence) {
        // At default speed, 16000 / 20 / 1 = 800 samples per character; speed 4 halves that to
        // 400.
        int perChar = (int) (SAMPLE_RATE / 20 / Math.max(0.2f, 1 + voiceSpeed / 4));
        double amplitude = Math.min(32767, Math.max(0, 8000 * (1 + voiceVolume / 10)));
        ByteBuffer pcm = ByteBuffer.allocate(sentence.length() * perChar * 2).order(ByteOrder.LITTLE_ENDIAN);
        for (char c : sentence.toCharArray()) {
            for (int i = 0; i < perChar; i++) {
                pcm.putShort((short) (amplitude * Math.sin(2 * Math.PI * (200 + c % 40 * 20) * i / SAMPLE_RATE)));
            }
        }
        return pcm.array();
    }

    public void cancel() {
        generation.incrementAndGet();
    }

    // stops work in progress and drops the listener, so that init must come again; settings stay
    public static void release() {
        instance.cancel();
        instance.listener = null;
    }

    public void setSecretId(String secretId) {
        this.secretId = secretId;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setOnlineVoiceSpeed(float voiceSpeed) {
        this.voiceSpeed = voiceSpeed;
    }

    public void setOnlineVoiceVolume(float voiceVolume) {
        this.voiceVolume = voiceVolume;
    }

    /**
     * The voice type, language, codec, token and timeouts are stored but never read by this stub's
     * synthesis.
     */
    public void setOnlineVoiceType(int voiceType) {
        this.voiceType = voiceType;
    }

    public void setOnlineVoiceLanguage(int voiceLanguage) {
        this.voiceLanguage = voiceLanguage;
    }

    public void setOnlineCodec(String codec) {
        this.codec = codec;
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    public void setOnlineParam(String key, Object value) {
        onlineParams.put(key, value);
    }
}
