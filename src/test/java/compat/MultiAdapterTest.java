/*
 * Robolectric tests that build MultiAdapter over different targets and check what each adapter
 * call does to that target, along with the value classes it works with. The routing test moves the
 * main looper's clock by hand to hit the 200 ms delay. The state test walks a fixed list of states
 * and the one expected to stick after each. Other tests use proxies, a fake Dart sender and
 * captured logs to see which calls reached the target, with which arguments and in what order.
 */
package compat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioAttributes;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.profileinstaller.ProfileInstallReceiver;

import app.audio.AudioContextConfig;

import channels.Channel;
import channels.ChannelHolder;
import channels.TaskHolder;

import flow.Payload;
import flow.StateHolder;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.chromium.support_lib_boundary.WebSettingsBoundaryInterface;
import org.chromium.support_lib_boundary.WebViewProviderFactoryBoundaryInterface;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import requests.Request;

import routing.NavTab;
import routing.Route;
import routing.Router;
import routing.Step;
import routing.Transition;

import session.Session;

import storage.DataProvider;
import storage.FinalState;
import storage.IdleState;
import storage.ProgressState;
import storage.State;
import storage.States;

import wrappers.RequestWrapper;

/** MultiAdapter's roles, each with the target a caller hands in, and the value classes beside it. */
@RunWith(RobolectricTestRunner.class)
public class MultiAdapterTest {
    /**
     * Field types read by reflection in the createInstance test: one names an enum type, the other
     * only a wildcard.
     */
    public EnumSet<TimeUnit> units;
    public EnumSet<?> anything;

    @Test
    public void audioContextConfigCopiesComparesAndBuildsAttributes() {
        AudioContextConfig config = new AudioContextConfig(true, false, AudioAttributes.CONTENT_TYPE_MUSIC, AudioAttributes.USAGE_ALARM, 1, 2);
        AudioContextConfig copy = AudioContextConfig.copy(config);
        assertEquals(config, copy);
        assertEquals(config.hashCode(), copy.hashCode());
        // Only the last argument differs, so equals is expected to compare that field too.
        assertNotEquals(config, new AudioContextConfig(true, false, AudioAttributes.CONTENT_TYPE_MUSIC, AudioAttributes.USAGE_ALARM, 1, 3));
        // The text lists the fields in constructor order; content and usage appear as their
        // platform constant numbers, CONTENT_TYPE_MUSIC as 2 and USAGE_ALARM as 4.
        assertEquals("AudioContextAndroid(isSpeakerphoneOn=true, stayAwake=false, contentType=2, usageType=4, audioFocus=1, audioMode=2)", config.toString());
        AudioAttributes attributes = config.toAudioAttributes();
        assertEquals(AudioAttributes.USAGE_ALARM, attributes.getUsage());
        assertEquals(AudioAttributes.CONTENT_TYPE_MUSIC, attributes.getContentType());
    }

    @Test
    public void androidCompatCallsRunOnSdk35() {
        // The flag wrappers are expected to carry the plain PackageManager values, and the
        // no-resolve flags are expected to be 0.
        assertEquals(PackageManager.GET_META_DATA, AndroidCompat.getApplicationInfoFlags().getValue());
        assertEquals(PackageManager.MATCH_DEFAULT_ONLY, AndroidCompat.getResolveInfoFlags().getValue());
        assertEquals(0, AndroidCompat.getNoResolveFlags().getValue());
        ComponentName component = new ComponentName("vip.ailb.pwj", "vip.ailb.pwj.MainActivity");
        assertEquals(component, AndroidCompat.getChosenComponent(new Intent().putExtra(Intent.EXTRA_CHOSEN_COMPONENT, component)));
        // A ComponentName stored under the notification key is expected to come back as null.
        assertNull(AndroidCompat.getNotificationExtra(new Intent().putExtra("notification", component)));
        Bundle bundle = new Bundle();
        // The selected items go in as a parcelable array list and are expected to come back equal
        // to the original list.
        bundle.putParcelableArrayList("selectedItems", new ArrayList<>(List.of(component)));
        assertEquals(List.of(component), AndroidCompat.getSelectedItems(bundle));
    }

    @Test
    public void scheduledTransitionFires200msLaterUnlessCancelled() {
        Route first = new Route();
        Route last = new Route();
        Router router = new Router(new Handler(Looper.getMainLooper()), List.of(new Step(first), new Step(last)));
        MultiAdapter adapter = new MultiAdapter(0, router);
        Transition transition = new Transition();
        adapter.scheduleTransition(first, transition);
        adapter.cancelTransition(last, transition);
        // At 199 ms nothing has run yet. One more millisecond reaches the 200 ms delay: first
        // takes the transition, and last, the step after it, is closed while first stays open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(199));
        assertNull(first.transition);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertSame(transition, first.transition);
        assertTrue(last.closed);
        assertFalse(first.closed);

        // Cancelling the same route right after scheduling it is expected to drop that transition.
        // After 300 ms, last still has none, even though another route was scheduled in between.
        adapter.scheduleTransition(last, transition);
        adapter.cancelTransition(last, transition);
        adapter.scheduleTransition(new Route(), transition);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertNull(last.transition);
    }

    @Test
    public void routeChangesCloseTheNavTabRootAndReachTheCallback() {
        List<Object> heard = new ArrayList<>();
        Session session = new Session();
        MultiAdapter adapter = new MultiAdapter(0, session);
        Route root = new Route();
        // Two NavTab levels over root, so getRoot walks from inner to outer to root.
        NavTab tab = new NavTab(new NavTab(root, "outer"), "inner");
        // While the session has no callback yet, handleNavTab is expected to return false.
        assertFalse(adapter.handleNavTab(tab));
        session.callback = new session.Callback() {
            public void onRouteChanged(Route route, boolean flag) {
                heard.add(route);
            }

            public boolean handleNavTab(NavTab navTab) {
                heard.add(navTab);
                return true;
            }
        };
        // A route change is expected to close the tab's root route and to be passed on to the
        // callback.
        adapter.onRouteChanged(tab, true);
        assertTrue(root.closed);
        assertTrue(adapter.handleNavTab(tab));
        // A null tab is expected to return false without reaching the callback, which is why heard
        // ends up with only two entries, both tab.
        assertFalse(adapter.handleNavTab(null));
        assertEquals(List.of(tab, tab), heard);
        // A tab whose item is null is expected to make handleNavTab throw a NullPointerException.
        assertThrows(NullPointerException.class, () -> adapter.handleNavTab(new NavTab(root, null)));
    }

    @Test
    public void stateHolderFollowsTheUpdateRules() {
        // An adapter built from the int alone is expected to start at States.INITIAL.
        MultiAdapter adapter = new MultiAdapter(3);
        assertSame(States.INITIAL, adapter.getState());
        State[] steps = {new IdleState(5), new ProgressState(2), new ProgressState(2), new ProgressState(3), new IdleState(1), new FinalState(4), new ProgressState(8)};
        // Trace: Idle 5 replaces the initial state and Progress 2 replaces Idle 5. A second
        // Progress 2 is refused, Progress 3 is taken, then Idle 1 is refused. Final 4 is taken,
        // and Progress 8 after Final 4 is refused.
        State[] kept = {steps[0], steps[1], steps[1], steps[3], steps[3], steps[5], steps[5]};
        for (int i = 0; i < steps.length; i++) {
            adapter.updateState(steps[i]);
            assertSame("step " + i, kept[i], adapter.getState());
        }
        assertThrows(NullPointerException.class, () -> adapter.updateState(null));
        // Over a bare StateHolder, holding either a plain State or the NONE sentinel left by a
        // null initial value, an update is expected to throw UnhandledStateException.
        MultiAdapter plain = new MultiAdapter(3, new StateHolder(new State(1)));
        assertThrows(errors.UnhandledStateException.class, () -> plain.updateState(new IdleState(2)));
        assertThrows(errors.UnhandledStateException.class, () -> new MultiAdapter(3, new StateHolder(null)).updateState(new IdleState(2)));
    }

    @Test
    public void createInstanceBuildsFromAConstructorOrAnEnumSetType() throws Exception {
        // With 0x15 and a no-argument constructor, createInstance is expected to build a new
        // instance, here an empty ArrayList.
        assertEquals(new ArrayList<>(), new MultiAdapter(0x15, ArrayList.class.getConstructor()).createInstance());
        // A constructor that throws is expected to surface as a RuntimeException whose cause
        // carries the message "no" from Failing.
        RuntimeException failed = assertThrows(RuntimeException.class, () -> new MultiAdapter(0x15, Failing.class.getConstructor()).createInstance());
        assertEquals("no", failed.getCause().getMessage());
        // A parameterized EnumSet<TimeUnit> type is expected to yield an empty EnumSet of that
        // enum.
        assertEquals(EnumSet.noneOf(TimeUnit.class), new MultiAdapter(0, getClass().getField("units").getGenericType()).createInstance());
        // A raw EnumSet class and EnumSet<?> give no enum type to build from, so
        // InvalidTypeException is expected for both.
        assertThrows(types.InvalidTypeException.class, () -> new MultiAdapter(0, EnumSet.class).createInstance());
        assertThrows(types.InvalidTypeException.class, () -> new MultiAdapter(0, getClass().getField("anything").getGenericType()).createInstance());
    }

    /**
     * A constructor that always throws, used to check how createInstance reports a failure.
     */
    public static class Failing {
        public Failing() {
            throw new IllegalStateException("no");
        }
    }

    @Test
    public void webViewAdaptersPassThroughToTheBoundary() {
        List<String> calls = new ArrayList<>();
        // Answers getVariationsHeader with a fixed text and every other call with null; it records
        // nothing.
        InvocationHandler statics = (proxy, method, args) -> method.getName().equals("getVariationsHeader") ? "header" : null;
        // Records each call's name and arguments, and returns a one-item feature array for
        // getSupportedFeatures and the statics handler for every other method.
        InvocationHandler boundary = (proxy, method, args) -> {
            calls.add(method.getName() + (args == null ? "" : Arrays.toString(args)));
            return method.getName().equals("getSupportedFeatures") ? new String[] {"PAYMENT"} : statics;
        };
        // One proxy implements both the provider-factory and the settings boundary interfaces, so
        // a single target serves both kinds of adapter call.
        Object target = Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {WebViewProviderFactoryBoundaryInterface.class, WebSettingsBoundaryInterface.class}, boundary);
        MultiAdapter adapter = new MultiAdapter(0, target);
        assertArrayEquals(new String[] {"PAYMENT"}, adapter.getSupportedFeatures());
        assertEquals("header", adapter.getStatics().getVariationsHeader());
        assertNull(adapter.getWebkitToCompatConverter().convertSettings(null));
        adapter.setPaymentRequestEnabled(true);
        // Each adapter method is expected to reach the target exactly once and in call order.
        // Calls made on the returned statics and converter objects go to the statics handler and
        // are not recorded.
        assertEquals(List.of("getSupportedFeatures", "getStatics", "getWebkitToCompatConverter", "setPaymentRequestEnabled[true]"), calls);
    }

    @Test
    public void profileResultsAreLoggedAndSetOnTheReceiver() {
        ProfileInstallReceiver receiver = new ProfileInstallReceiver();
        // The receiver needs a pending result before result codes can be set on it.
        receiver.setPendingResult(new BroadcastReceiver.PendingResult(0, null, null, 0, true, false, null, 0, 0));
        MultiAdapter adapter = new MultiAdapter(0, receiver);
        adapter.onResultReceived(1, null);
        assertEquals(1, receiver.getResultCode());
        IOException cause = new IOException("disk");
        adapter.onResultReceived(7, cause);
        adapter.onResultReceived(9, null);
        assertEquals(9, receiver.getResultCode());
        adapter.onProfileCompressed();
        // Four log lines under the ProfileInstaller tag, one per call: a name for code 1, an error
        // carrying the IOException for code 7, an empty message for code 9, and the compressed
        // notice.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("ProfileInstaller");
        assertEquals("RESULT_INSTALL_SUCCESS", logs.get(0).msg);
        assertEquals(Log.ERROR, logs.get(1).type);
        assertSame(cause, logs.get(1).throwable);
        assertEquals("", logs.get(2).msg);
        assertEquals("DIAGNOSTIC_PROFILE_IS_COMPRESSED", logs.get(3).msg);
    }

    @Test
    public void dataCallsReachTheProviderWithTheRequestWrapped() {
        Payload payload = new Payload() { };
        Request request = new Request() { };
        DataProvider provider = new DataProvider() {
            public Payload getData() {
                return payload;
            }

            public Object sendRequest(Request sent, coroutines.Continuation continuation) {
                // Unwraps the request it receives, so the assertion below shows the adapter
                // wrapped the original in a RequestWrapper before passing it on.
                return ((RequestWrapper) sent).request;
            }
        };
        // getData is expected to hand back the provider's payload unchanged.
        assertSame(payload, new MultiAdapter(0, provider).getData());
        assertSame(request, new MultiAdapter(0, provider).sendRequest(request, null));
    }

    @Test
    public void htmlErrorsReachDart() {
        FlutterEngine engine = new FlutterEngine();
        List<MethodCall> sent = new ArrayList<>();
        // Replaces the Dart side with a recorder of every method call the channel sends.
        engine.dart = (call, reply) -> sent.add(call);
        Channel channel = new Channel(new MethodChannel(engine.getDartExecutor(), "html"));
        // The adapter reaches the channel through ChannelHolder and then TaskHolder, whose job
        // value goes into the event next to the error text.
        new MultiAdapter(0, new ChannelHolder(new TaskHolder(channel, "job-1"))).reportHtmlError("bad page");
        assertEquals("onHtmlError", sent.get(0).method);
        assertEquals(Map.of("error", "bad page", "job", "job-1"), sent.get(0).arguments);
        // A TaskHolder with no channel is expected to fail with a NullPointerException.
        assertThrows(NullPointerException.class, () -> new MultiAdapter(0, new ChannelHolder(new TaskHolder(null, "job"))).reportHtmlError("x"));
    }

    @Test
    public void countGroupsCountsWholeGroupsOrEveryItemPlusOne() {
        // Trace: 5 items in groups of 2 and 4 items in groups of 2 both give 2 whole groups. A
        // group size of 0 gives the item count plus one, so 3 gives 4 and 0 gives 1.
        assertEquals(2, MultiAdapter.countGroups(5, 2));
        assertEquals(2, MultiAdapter.countGroups(4, 2));
        assertEquals(4, MultiAdapter.countGroups(3, 0));
        assertEquals(1, MultiAdapter.countGroups(0, 0));
    }
}
