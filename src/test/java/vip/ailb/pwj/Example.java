/*
 * Robolectric driver that replays Dart-side calls against a real MainActivity. It prints each
 * call, its answer, every event sent to Dart and every AudioTrack write. Each parsed line goes to
 * the PCM or TTS handler by name prefix, and then settle lets the main looper and worker threads
 * run until output goes quiet; since quiet is measured by the shared counter, all output must go
 * through print.
 */
package vip.ailb.pwj;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;

/**
 * The Flutter/Dart side, played from a calls file: each line a method, then key=value arguments
 * (numbers, true/false, 0x-hex for bytes, else text); a line that ends in & lets the next call go
 * after 0.1 s of quiet, while this one may still wait. Run: mvn -q test -Dtest=Example -Dcalls=FILE
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    /**
     * The value runs lazily up to the next whitespace plus name= or the end of the line, so values
     * may contain spaces: "text=hi there rate=2" gives text "hi there" and rate 2.
     */
    private static final Pattern ARGUMENT = Pattern.compile("(\\w+)=(.*?)(?=\\s+\\w+=|$)");
    private final AtomicInteger printed = new AtomicInteger();

    @Test
    public void run() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        FlutterEngine engine = activity.getFlutterEngine();
        engine.dart = (call, reply) -> print("event " + call.method + " " + show(call.arguments));
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> print("audio track got " + data.length + " bytes"));
        String file = System.getProperty("calls", "src/test/java/vip/ailb/pwj/calls.txt");
        for (String line : Files.readAllLines(Paths.get(file))) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            boolean background = line.endsWith("&");
            // The trailing & is stripped before parsing so that it does not end up in the last
            // value.
            line = background ? line.substring(0, line.length() - 1).trim() : line;
            String method = line.split("\\s+", 2)[0];
            Map<String, Object> arguments = new LinkedHashMap<>();
            Matcher matcher = ARGUMENT.matcher(line.substring(method.length()).trim());
            while (matcher.find()) {
                arguments.put(matcher.group(1), value(matcher.group(2)));
            }
            print("> " + method + " " + show(arguments));
            // Only methods prefixed with PcmPlayer. go to PCM_CHANNEL; all other methods go to
            // TTS_CHANNEL.
            String channel = method.startsWith("PcmPlayer.") ? MainActivity.PCM_CHANNEL : MainActivity.TTS_CHANNEL;
            engine.handlers.get(channel).onMethodCall(new MethodCall(method, arguments), new MethodChannel.Result() {
                public void success(Object result) {
                    print("  answer " + show(result));
                }

                public void error(String code, String message, Object details) {
                    print("  error " + code + ": " + message);
                }

                public void notImplemented() {
                    print("  not implemented");
                }
            });
            settle(background ? 2 : 10);
        }
    }

    // runs the main looper until the app's threads have printed nothing for that many 50 ms rounds
    private void settle(int rounds) throws InterruptedException {
        int seen = -1;
        // quiet resets to 0 whenever the counter moved during the last round. With rounds=2, for
        // example, the loop needs two 50 ms rounds in a row with nothing printed.
        for (int quiet = 0; quiet < rounds; quiet = printed.get() == seen ? quiet + 1 : 0) {
            seen = printed.get();
            // Idling runs the answers and events the app posted to the main looper; the sleep
            // gives worker threads time to post more.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /**
     * Synchronized because callbacks on other threads print too, and the counter must match the
     * lines actually written.
     */
    private synchronized void print(String line) {
        System.out.println(line);
        printed.incrementAndGet();
    }

    private static Object value(String text) {
        if (text.equals("true") || text.equals("false")) {
            return Boolean.valueOf(text);
        }
        if (text.startsWith("0x")) {
            // A leading 1 digit keeps leading zero bytes, and the extra byte it adds is then
            // dropped: 0x00ff parses 100ff into {1, 0, -1} and yields {0, -1}.
            byte[] bytes = new BigInteger("1" + text.substring(2), 16).toByteArray();
            return java.util.Arrays.copyOfRange(bytes, 1, bytes.length);
        }
        try {
            long number = Long.parseLong(text);
            // Whole numbers in int range become Integer and larger ones Long; 3000000000, for
            // example, stays a Long.
            return number == (int) number ? (Object) (int) number : (Object) number;
        } catch (NumberFormatException notWhole) {
            try {
                // Non-whole numbers such as 0.5 become Double; anything else stays as text.
                return Double.valueOf(text);
            } catch (NumberFormatException notNumber) {
                return text;
            }
        }
    }

    private static String show(Object value) {
        if (value instanceof byte[]) {
            // Byte arrays are shown by size only, so PCM data does not flood the output.
            return "<" + ((byte[]) value).length + " bytes>";
        }
        if (value instanceof Map) {
            StringBuilder text = new StringBuilder("{");
            ((Map<?, ?>) value).forEach((key, item) -> text.append(text.length() > 1 ? ", " : "").append(key).append('=').append(show(item)));
            return text.append('}').toString();
        }
        return String.valueOf(value);
    }
}
