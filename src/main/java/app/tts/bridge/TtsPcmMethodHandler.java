/*
 * Flutter method-channel handler that routes calls either to the TtsController or to the
 * activity's PCM audio player, chosen by routeId. Each branch matches call.method against fixed
 * names and answers through result with success, error or notImplemented, except where result is
 * handed to a submitted task. TTS calls share the activity's ttsInitialized flag: init, synthesize
 * and synthesizeBytes initialize the controller on first use, and release clears the flag for the
 * next one. Byte synthesis, cancellation and PCM writes are submitted to the activity's executor
 * instead of running on the calling thread.
 */
package app.tts.bridge;

import tasks.ErrorNotifier;

import strings.StringUtils;

import android.media.AudioTrack;

import com.tencent.cloud.libqcloudtts.TtsController;
import com.tencent.cloud.libqcloudtts.TtsMode;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugins.webviewflutter.SynthesisTask;

import java.util.UUID;

import jobs.CancelSynthesisTask;

import vip.ailb.pwj.MainActivity;

public final class TtsPcmMethodHandler implements MethodChannel.MethodCallHandler {
    // 0 serves the TTSController calls, any other value the PcmPlayer calls
    public final int routeId;
    /**
     * Supplies the state both routes share: the executor, the TTS listener and init flag, and the
     * audio track.
     */
    public final MainActivity activity;

    public TtsPcmMethodHandler(MainActivity mainActivity, int routeId) {
        this.routeId = routeId;
        this.activity = mainActivity;
    }

    @Override
    public final void onMethodCall(MethodCall call, MethodChannel.Result result) {
        switch (this.routeId) {
            case 0:
                MainActivity mainActivity = this.activity;
                TtsController ttsController = TtsController.getInstance();
                String ttsMethod = call.method;
                if (ttsMethod != null) {
                    // Dispatch uses the hash of the method name followed by an exact equals check,
                    // so a name that only shares a hash breaks out of the switch and ends at
                    // notImplemented.
                    switch (ttsMethod.hashCode()) {
                        case -1007825457:
                            if (ttsMethod.equals("TTSController.init")) {
                                // The flag makes init idempotent: a repeated init before release
                                // skips re-initialization and only replies success.
                                if (!mainActivity.ttsInitialized) {
                                    ttsController.init(mainActivity.getApplicationContext(), TtsMode.ONLINE, mainActivity.ttsListener);
                                    mainActivity.ttsInitialized = true;
                                }
                                result.success(null);
                                return;
                            }
                            break;
                        case -912931774:
                            if (ttsMethod.equals("TTSController.synthesizeBytes")) {
                                String text = (String) call.argument("text");
                                // Missing or blank text is rejected with SYNTHESIZE_ERROR before
                                // any initialization or task submission happens.
                                if (text != null && !StringUtils.isBlank(text)) {
                                    String requestedId = (String) call.argument("utteranceId");
                                    // A missing or blank utteranceId is replaced by a random UUID
                                    // string, so the task on this path always receives a non-null
                                    // id.
                                    if (requestedId == null || StringUtils.isBlank(requestedId)) {
                                        requestedId = UUID.randomUUID().toString();
                                    }
                                    String utteranceId = requestedId;
                                    // Same lazy initialization as the init method, so callers may
                                    // skip calling init first.
                                    if (!mainActivity.ttsInitialized) {
                                        ttsController.init(mainActivity.getApplicationContext(), TtsMode.ONLINE, mainActivity.ttsListener);
                                        mainActivity.ttsInitialized = true;
                                    }
                                    // This path returns without replying; result is handed to the
                                    // submitted task together with the text, id and controller.
                                    mainActivity.executor.submit(new SynthesisTask(mainActivity, utteranceId, ttsController, text, result, 2));
                                    return;
                                }
                                result.error("SYNTHESIZE_ERROR", "text is empty", null);
                                return;
                            }
                            break;
                        case 708586921:
                            if (ttsMethod.equals("TTSController.synthesize")) {
                                String text = (String) call.argument("text");
                                if (text != null && !StringUtils.isBlank(text)) {
                                    // Unlike synthesizeBytes, a missing utteranceId is passed
                                    // through as null rather than replaced.
                                    String utteranceId = (String) call.argument("utteranceId");
                                    if (!mainActivity.ttsInitialized) {
                                        ttsController.init(mainActivity.getApplicationContext(), TtsMode.ONLINE, mainActivity.ttsListener);
                                        mainActivity.ttsInitialized = true;
                                    }
                                    ttsController.synthesize(text, utteranceId);
                                    // Success is sent right after the synthesize call returns,
                                    // without waiting for any listener event.
                                    result.success(null);
                                    return;
                                }
                                result.error("SYNTHESIZE_ERROR", "text is empty", null);
                                return;
                            }
                            break;
                        case 1130533608:
                            if (ttsMethod.equals("TTSController.release")) {
                                // Release goes through the static method, and clearing the flag
                                // makes the next init, synthesize or synthesizeBytes call
                                // initialize the controller again.
                                TtsController.release();
                                mainActivity.ttsInitialized = false;
                                result.success(null);
                                return;
                            }
                            break;
                        case 1958699897:
                            if (ttsMethod.equals("TTSController.cancel")) {
                                // Cancellation runs on the executor and the task receives result,
                                // so this path sends no reply itself.
                                mainActivity.executor.submit(new CancelSynthesisTask(mainActivity, ttsController, result, 5));
                                return;
                            }
                            break;
                        case 1971632193:
                            if (ttsMethod.equals("TTSController.config")) {
                                // Missing secretId and secretKey are replaced with empty strings,
                                // while token and codec are passed on as null when absent.
                                String secretId = (String) call.argument("secretId");
                                if (secretId == null) {
                                    secretId = "";
                                }
                                String secretKey = (String) call.argument("secretKey");
                                if (secretKey == null) {
                                    secretKey = "";
                                }
                                String token = (String) call.argument("token");
                                // Numbers are read through Number so either an Integer or a Double
                                // from the channel works; a missing value becomes 0, and for
                                // example a voiceSpeed of 1 becomes 1.0f while a voiceType of 2.0
                                // becomes 2.
                                Number speedArg = (Number) call.argument("voiceSpeed");
                                float voiceSpeed = (speedArg != null ? speedArg : 0).floatValue();
                                Number volumeArg = (Number) call.argument("voiceVolume");
                                float voiceVolume = (volumeArg != null ? volumeArg : 0).floatValue();
                                Number typeArg = (Number) call.argument("voiceType");
                                int voiceType = (typeArg != null ? typeArg : 0).intValue();
                                Number languageArg = (Number) call.argument("voiceLanguage");
                                int voiceLanguage = (languageArg != null ? languageArg : 0).intValue();
                                String codec = (String) call.argument("codec");
                                Number connectTimeoutArg = (Number) call.argument("connectTimeout");
                                int connectTimeout = (connectTimeoutArg != null ? connectTimeoutArg : 0).intValue();
                                Number readTimeoutArg = (Number) call.argument("readTimeout");
                                int readTimeout = (readTimeoutArg != null ? readTimeoutArg : 0).intValue();
                                // All ten setters run on every config call, including those whose
                                // arguments were absent and defaulted above.
                                ttsController.setSecretId(secretId);
                                ttsController.setSecretKey(secretKey);
                                ttsController.setToken(token);
                                ttsController.setOnlineVoiceSpeed(voiceSpeed);
                                ttsController.setOnlineVoiceVolume(voiceVolume);
                                ttsController.setOnlineVoiceType(voiceType);
                                ttsController.setOnlineVoiceLanguage(voiceLanguage);
                                ttsController.setOnlineCodec(codec);
                                ttsController.setConnectTimeout(connectTimeout);
                                ttsController.setReadTimeout(readTimeout);
                                result.success(null);
                                return;
                            }
                            break;
                        case 2069864310:
                            if (ttsMethod.equals("TTSController.setApiParam")) {
                                String key = (String) call.argument("key");
                                if (key != null && !StringUtils.isBlank(key)) {
                                    Object value = call.argument("value");
                                    // The value's runtime type picks the overload; a value of any
                                    // other type, including null, matches no branch, so nothing is
                                    // set yet success is still returned.
                                    if (value instanceof String) {
                                        ttsController.setOnlineParam(key, (String) value);
                                    } else if (value instanceof Boolean) {
                                        ttsController.setOnlineParam(key, ((Boolean) value).booleanValue());
                                    } else if (value instanceof Integer) {
                                        ttsController.setOnlineParam(key, ((Number) value).intValue());
                                    } else if (value instanceof Long) {
                                        ttsController.setOnlineParam(key, ((Number) value).longValue());
                                    } else if (value instanceof Float) {
                                        ttsController.setOnlineParam(key, ((Number) value).floatValue());
                                    } else if (value instanceof Double) {
                                        // Dart doubles arrive as Double and are narrowed to the
                                        // float overload, so 1.5 becomes 1.5f and values needing
                                        // more precision than float are rounded.
                                        ttsController.setOnlineParam(key, (float) ((Number) value).doubleValue());
                                    }
                                    result.success(null);
                                    return;
                                }
                                result.error("SET_PARAM_ERROR", "key is empty", null);
                                return;
                            }
                            break;
                    }
                }
                // Reached when the method name is null or matched no case, including a hash match
                // whose name differs.
                result.notImplemented();
                return;
            default:
                String pcmMethod = call.method;
                if (pcmMethod != null) {
                    MainActivity playerActivity = this.activity;
                    switch (pcmMethod.hashCode()) {
                        case -1702543645:
                            if (pcmMethod.equals("PcmPlayer.init")) {
                                Number sampleRateArg = (Number) call.argument("sampleRate");
                                // Missing sampleRate defaults to 24000 and missing channels to 1,
                                // so PcmPlayer.init with no arguments calls initPcmPlayer(24000,
                                // 1).
                                int sampleRate = (sampleRateArg != null ? sampleRateArg : 24000).intValue();
                                Number channelsArg = (Number) call.argument("channels");
                                try {
                                    playerActivity.initPcmPlayer(sampleRate, (channelsArg != null ? channelsArg : 1).intValue());
                                    result.success(null);
                                    return;
                                } catch (Exception e) {
                                    result.error("INIT_ERROR", e.getMessage(), null);
                                    return;
                                }
                            }
                            break;
                        case -1702328083:
                            if (pcmMethod.equals("PcmPlayer.push")) {
                                byte[] data = (byte[]) call.argument("data");
                                // A null payload is treated like an empty one; both skip queuing
                                // and still reply success.
                                if (data == null) {
                                    data = new byte[0];
                                }
                                if (data.length != 0) {
                                    // The track is read once and that reference goes to the task,
                                    // so a later change to the activity's audioTrack field does
                                    // not redirect this chunk.
                                    AudioTrack audioTrack = playerActivity.audioTrack;
                                    if (audioTrack != null) {
                                        // The chunk is handed to the executor with the track
                                        // instead of being handled on this thread; with no track
                                        // the chunk is dropped and success is still returned.
                                        playerActivity.executor.submit(new ErrorNotifier(5, audioTrack, data));
                                    }
                                }
                                result.success(null);
                                return;
                            }
                            break;
                        case -1702239787:
                            if (pcmMethod.equals("PcmPlayer.stop")) {
                                playerActivity.stopPcmPlayer();
                                result.success(null);
                                return;
                            }
                            break;
                        case -1229839121:
                            if (pcmMethod.equals("PcmPlayer.start")) {
                                try {
                                    // With no track this only replies success; otherwise an
                                    // exception from play, such as IllegalStateException on an
                                    // uninitialized track, becomes START_ERROR.
                                    AudioTrack audioTrack = playerActivity.audioTrack;
                                    if (audioTrack != null) {
                                        audioTrack.play();
                                    }
                                    result.success(null);
                                    return;
                                } catch (Exception e) {
                                    result.error("START_ERROR", e.getMessage(), null);
                                    return;
                                }
                            }
                            break;
                        case 147733926:
                            // finish only acknowledges the call; it does not drain, stop or
                            // release the player.
                            if (pcmMethod.equals("PcmPlayer.finish")) {
                                result.success(null);
                                return;
                            }
                            break;
                    }
                }
                // Same fallback as the TTS route for a null or unmatched method name.
                result.notImplemented();
                return;
        }
    }
}
