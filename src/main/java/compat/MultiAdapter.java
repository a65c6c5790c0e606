/*
 * Adapts one object to many callback and provider interfaces. Each instance holds an untyped
 * target and a tag, and each interface method casts target to the type it expects, such as a
 * WebView settings or factory boundary object, a router, a session, a profile install receiver, a
 * state holder, a channel holder or the main activity. A method whose cast does not fit the target
 * throws ClassCastException, so the constructor used decides which methods are usable.
 * Text-to-speech callbacks record errors and audio chunks in per-utterance state and post work to
 * the main looper. updateState advances a StateHolder through a compare-and-set loop.
 */
package compat;

import storage.FinalState;
import storage.IdleState;
import storage.State;
import storage.States;

import requests.Request;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.util.SparseIntArray;

import androidx.profileinstaller.ProfileInstallReceiver;
import androidx.profileinstaller.ProfileInstaller;

import channels.Channel;
import channels.ChannelHolder;
import channels.TaskHolder;

import checks.Checks;

import com.tencent.cloud.libqcloudtts.TtsError;
import com.tencent.cloud.libqcloudtts.TtsResultListener;
import com.tencent.cloud.libqcloudtts.engine.offlineModule.auth.QCloudOfflineAuthInfo;

import flow.StateHolder;

import markers.Sentinel;

import io.flutter.plugins.webviewflutter.SynthesisTask;

import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import tasks.ErrorNotifier;

import routing.Listener;
import routing.NavTab;

import session.EventSink;

import org.chromium.support_lib_boundary.StaticsBoundaryInterface;
import org.chromium.support_lib_boundary.WebSettingsBoundaryInterface;
import org.chromium.support_lib_boundary.WebViewProviderFactoryBoundaryInterface;
import org.chromium.support_lib_boundary.WebkitToCompatConverterBoundaryInterface;
import org.chromium.support_lib_boundary.util.BoundaryInterfaceReflectionUtil;

import symbols.Sentinels;

import app.tts.bridge.ChunkState;
import app.tts.bridge.SynthesisDataDispatcher;

import vip.ailb.pwj.MainActivity;

import wrappers.RequestWrapper;

public class MultiAdapter implements storage.DataProvider, profile.ResultListener, callbacks.CallbackSink, providers.ProviderListener, TtsResultListener, EventSink, Listener, session.Callback {
    /**
     * Cast afresh on each call. It stays null after the (int, boolean) constructor, so it must be
     * assigned before the delegating methods are used.
     */
    public Object target;
    /**
     * Read by createInstance only: 0x15 means target is a Constructor, and any other value means a
     * Type.
     */
    public final int tag;


    /**
     * With a positive groupSize this counts only whole groups, because inGroup always ends below
     * groupSize: 5 and 2 give 2, 4 and 2 give 2. With groupSize of zero or less every item counts
     * and one is added: 3 and 0 give 4, 0 and 0 give 1.
     */
    public static int countGroups(int itemCount, int groupSize) {
        int inGroup = 0;
        int groups = 0;
        for (int item = 0; item < itemCount; item++) {
            inGroup++;
            if (inGroup == groupSize) {
                groups++;
                inGroup = 0;
            } else if (inGroup > groupSize) {
                groups++;
                inGroup = 1;
            }
        }
        return inGroup + 1 > groupSize ? groups + 1 : groups;
    }


    public void setPaymentRequestEnabled(boolean enabled) {
        WebSettingsBoundaryInterface boundaryInterface = (WebSettingsBoundaryInterface) target;
        boundaryInterface.setPaymentRequestEnabled(enabled);
    }


    @Override
    public void onRouteChanged(routing.Route route, boolean flag) {
        // The tab's root is closed before the session listener hears of the change, so the
        // listener sees it already closed.
        if ((route instanceof NavTab)) ((NavTab) route).parent.getRoot().close(false);
        Listener listener = ((session.Session) target).callback;
        if (listener != null) listener.onRouteChanged(route, flag);
    }


    @Override
    public void scheduleTransition(routing.Route route, routing.Transition transition) {
        routing.Route thisRoute = route;
        final routing.Router router = (routing.Router) target;
        // Clears every pending callback on the router's handler, including other routes'
        // dispatches, so at most this one transition stays scheduled.
        router.handler.removeCallbacksAndMessages(null);
        int size = router.steps.size();
        int idx = -1;
        for (int i = 0; i < size; i++) {
            if (thisRoute == ((routing.Step) router.steps.get(i)).route) {
                idx = i;
                break;
            }
        }
        // A route that is not in the step list schedules nothing, but the clear above has already
        // dropped pending work.
        if (idx == -1) return;
        idx++;


        // The dispatch gets the step after the route's own, or null when the route is last: with
        // three steps and the route at index 2, idx becomes 3 and the step is null.
        routing.Dispatch dispatch = new routing.Dispatch(this, idx < router.steps.size() ? (routing.Step) router.steps.get(idx) : null, transition, thisRoute);
        long uptimeAt = SystemClock.uptimeMillis() + 200L;
        // Posting with the route as token lets cancelTransition remove exactly this dispatch; it
        // runs 200 ms of uptime later.
        router.handler.postAtTime(dispatch, thisRoute, uptimeAt);
    }


    @Override
    public String[] getSupportedFeatures() {
        WebViewProviderFactoryBoundaryInterface factoryBoundaryInterface = (WebViewProviderFactoryBoundaryInterface) target;
        return factoryBoundaryInterface.getSupportedFeatures();
    }


    @Override
    public void onResultReceived(int resultCode, Serializable data) {
        String msg;
        // Maps known result codes to their constant names for logging; any other code logs an
        // empty message.
        switch (resultCode) {
            case ProfileInstaller.RESULT_INSTALL_SUCCESS:
                msg = "RESULT_INSTALL_SUCCESS";
                break;
            case ProfileInstaller.RESULT_ALREADY_INSTALLED:
                msg = "RESULT_ALREADY_INSTALLED";
                break;
            case ProfileInstaller.RESULT_UNSUPPORTED_ART_VERSION:
                msg = "RESULT_UNSUPPORTED_ART_VERSION";
                break;
            case ProfileInstaller.RESULT_NOT_WRITABLE:
                msg = "RESULT_NOT_WRITABLE";
                break;
            case ProfileInstaller.RESULT_DESIRED_FORMAT_UNSUPPORTED:
                msg = "RESULT_DESIRED_FORMAT_UNSUPPORTED";
                break;
            case ProfileInstaller.RESULT_BASELINE_PROFILE_NOT_FOUND:
                msg = "RESULT_BASELINE_PROFILE_NOT_FOUND";
                break;
            case ProfileInstaller.RESULT_IO_EXCEPTION:
                msg = "RESULT_IO_EXCEPTION";
                break;
            case ProfileInstaller.RESULT_PARSE_EXCEPTION:
                msg = "RESULT_PARSE_EXCEPTION";
                break;
            case ProfileInstaller.RESULT_INSTALL_SKIP_FILE_SUCCESS:
                msg = "RESULT_INSTALL_SKIP_FILE_SUCCESS";
                break;
            case ProfileInstaller.RESULT_DELETE_SKIP_FILE_SUCCESS:
                msg = "RESULT_DELETE_SKIP_FILE_SUCCESS";
                break;
            default:
                msg = "";
        }

// codes 6 to 8 carry a throwable and are logged as errors; the rest as debug
        if (resultCode == ProfileInstaller.RESULT_BASELINE_PROFILE_NOT_FOUND || resultCode == ProfileInstaller.RESULT_IO_EXCEPTION
                || resultCode == ProfileInstaller.RESULT_PARSE_EXCEPTION) {
            // For these codes data is cast straight to Throwable, so it must be a Throwable or
            // null.
            Log.e("ProfileInstaller", msg, (Throwable) data);
        } else {
            Log.d("ProfileInstaller", msg);
        }
        ProfileInstallReceiver receiver = (ProfileInstallReceiver) target;
        // The code reaches the receiver whatever was logged, including unknown codes.
        receiver.setResultCode(resultCode);
    }
    @Override
    public void onProfileCompressed() {
        Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED");
    }


    @Override
    public void cancelTransition(routing.Route route, routing.Transition transition) {
        routing.Route thisRoute = route;
        final routing.Router router = ((routing.Router) target);
        // Removes only callbacks posted with this route as token, so other routes' dispatches stay
        // queued.
        router.handler.removeCallbacksAndMessages(thisRoute);
    }


    @Override
    public Object createInstance() {
        switch (tag) {
            case 0x15:
                Constructor constructor = (Constructor) target;

                try {
                    // A null argument array counts as no arguments; the constructor's own
                    // exception is unwrapped and becomes the cause of the RuntimeException.
                    return constructor.newInstance(null);
                } catch (InstantiationException e) {
                    throw new RuntimeException("Failed to invoke " + constructor + " with no args", e);
                } catch (InvocationTargetException e) {
                    Throwable targetException = e.getTargetException();
                    throw new RuntimeException("Failed to invoke " + constructor + " with no args",
                            targetException);
                } catch (IllegalAccessException e) {
                    throw new AssertionError(e);
                }
            default:
                // Target must be a parameterized type whose first argument is a plain class, such
                // as EnumSet<Color>; a raw EnumSet, or one with a type variable, throws
                // InvalidTypeException.
                Type type = (Type) target;
                if (!(type instanceof ParameterizedType)) {
                    throw new types.InvalidTypeException("Invalid EnumSet type: " + type.toString());
                }

                Type elementType = ((ParameterizedType) type).getActualTypeArguments()[0];
                if (!(elementType instanceof Class)) {
                    throw new types.InvalidTypeException("Invalid EnumSet type: " + type.toString());
                }

                // Returns a new empty set for that class; EnumSet.noneOf throws ClassCastException
                // if the class is not an enum.
                EnumSet set = EnumSet.noneOf((Class) elementType);
                return set;
        }
    }


    @Override
    public flow.Payload getData() { return ((storage.DataProvider) target).getData(); }


    @Override
    public StaticsBoundaryInterface getStatics() {
        final WebViewProviderFactoryBoundaryInterface factory = (WebViewProviderFactoryBoundaryInterface) target;
        InvocationHandler handler = factory.getStatics();
        // The factory returns an invocation handler, and the reflection utility wraps it as the
        // requested boundary interface; the converter getter below does the same.
        return BoundaryInterfaceReflectionUtil.castToSuppLibClass(StaticsBoundaryInterface.class, handler);
    }

    @Override
    public WebkitToCompatConverterBoundaryInterface getWebkitToCompatConverter() {
        final WebViewProviderFactoryBoundaryInterface factory = (WebViewProviderFactoryBoundaryInterface) target;
        InvocationHandler handler = factory.getWebkitToCompatConverter();
        return BoundaryInterfaceReflectionUtil.castToSuppLibClass(WebkitToCompatConverterBoundaryInterface.class, handler);
    }


    @Override
    public Object sendRequest(Request request, coroutines.Continuation continuation) {
        // Each request is wrapped with a null second argument before forwarding; the continuation
        // and the result pass through unchanged.
        return ((storage.DataProvider) target).sendRequest(new RequestWrapper(request, null), continuation);
    }


    @Override
    public boolean handleNavTab(NavTab tab) {
        if (tab != null) {
            // Calling getClass makes a tab with a null item throw NullPointerException here.
            tab.item.getClass();
            session.Session session = (session.Session) target;
            Listener listener = session.callback;
            if (listener != null) return listener.handleNavTab(tab);
        }
        // Returns false for a null tab or when the session has no callback.
        return false;
    }

    public State getState() {
        StateHolder holder = (StateHolder) target;
        Sentinel none = Sentinels.NONE;
        Object value = StateHolder.stateUpdater.get(holder);
        // The holder stores the NONE sentinel for an absent state, and callers get null instead.
        return (State) (value == none ? null : value);
    }

    public void reportHtmlError(String message) {
        ChannelHolder holder = (ChannelHolder) target;
        TaskHolder task = holder.task;
        Channel htmlChannel = task.channel;
        // Fails fast with NullPointerException when the task has no channel.
        htmlChannel.getClass();
        HashMap errData = new HashMap();
        errData.put("error", message);
        // The map sent over the method channel carries the error message and the task's current
        // job.
        errData.put("job", task.job);
        htmlChannel.methodChannel.invokeMethod("onHtmlError", errData);
    }


    @Override
    public void onError(TtsError ttsError, String utteranceId, String requestId) {
        Checks.checkNotNull("ttsError", ttsError);
        Checks.checkNotNull("utteranceId", utteranceId);
        Checks.checkNotNull("requestId", requestId);

        // Update chunk state if exists
        ChunkState state = ((MainActivity) target).chunkStates.get(utteranceId);
        // Missing chunk state is tolerated; the error is still posted to the UI.
        if (state != null) {
            // The code and message are written and waiters woken under the state's lock, so a
            // thread waiting on that lock sees both fields set when it wakes.
            synchronized (state.lock) {
                state.errorCode = ttsError.getCode();
                state.errorMessage = ttsError.getMessage();
                state.lock.notifyAll();
            }
        }

        // Notify UI thread
        Handler mainHandler = new Handler(Looper.getMainLooper());
        // A new main-looper handler is made per call, and the notifier runs on the main thread
        // after this callback returns.
        mainHandler.post(new ErrorNotifier(7, ttsError, (MainActivity) target));
    }



    @Override
    public void onOfflineAuthInfo(QCloudOfflineAuthInfo qCloudOfflineAuthInfo) {
        // Only validates the argument; nothing else is done with it.
        Checks.checkNotNull("qCloudOfflineAuthInfo", qCloudOfflineAuthInfo);
    }

    @Override
    public void onSynthesizeData(byte[] bytes, String utteranceId, String text, int index) throws IOException {
        Checks.checkNotNull("bytes", bytes);
        Checks.checkNotNull("utteranceId", utteranceId);
        Checks.checkNotNull("text", text);
        MainActivity activity = (MainActivity) target;
        // Chunks the activity rejects are dropped before being stored or posted.
        if (!MainActivity.shouldHandleChunk(activity, utteranceId, bytes))
            return;
        // The chunk is stored on the callback thread before the post, so it is recorded even
        // before the main thread runs the dispatcher.
        MainActivity.storeChunk(activity, utteranceId, bytes);

        Handler handler = new Handler(Looper.getMainLooper());
        // This overload passes 1 to the dispatcher, and the requestId overload passes 0.
        handler.post(new SynthesisDataDispatcher(bytes, text, utteranceId, activity, 1));
    }

    @Override
    public void onSynthesizeData(byte[] bytes, String utteranceId, String text, int index, String requestId) throws IOException {
        Checks.checkNotNull("bytes", bytes);
        Checks.checkNotNull("utteranceId", utteranceId);
        Checks.checkNotNull("text", text);
        Checks.checkNotNull("requestId", requestId);
        MainActivity activity = (MainActivity) target;
        if (!MainActivity.shouldHandleChunk(activity, utteranceId, bytes))
            return;
        MainActivity.storeChunk(activity, utteranceId, bytes);

        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new SynthesisDataDispatcher(bytes, text, utteranceId, activity, 0));
    }


    @Override
    public void onSynthesizeData(byte[] bytes, String utteranceId, String text, int index, String requestId, String respJson) throws IOException {
        Checks.checkNotNull("bytes", bytes);
        Checks.checkNotNull("utteranceId", utteranceId);
        Checks.checkNotNull("text", text);
        Checks.checkNotNull("requestId", requestId);
        Checks.checkNotNull("respJson", respJson);

        MainActivity activity = (MainActivity) target;
        if (!MainActivity.shouldHandleChunk(activity, utteranceId, bytes)) {
            return;
        }
        MainActivity.storeChunk(activity, utteranceId, bytes);

        Handler handler = new Handler(Looper.getMainLooper());
        // This overload posts a different task, which also carries the raw response JSON.
        handler.post(new SynthesisTask(bytes, text, utteranceId, respJson, activity));
    }


    public MultiAdapter(int tag, Object target) {
        this.tag = tag;
        this.target = target;
    }


    /**
     * Target stays null until assigned.
     */
    public MultiAdapter(int tag, boolean notImportant) {
        this.tag = tag;
    }


    /**
     * Builds a default target from the tag: 12 gives an empty SparseIntArray, 3 a StateHolder at
     * States.INITIAL, and any other tag an AtomicInteger at zero.
     */
    public MultiAdapter(int tag) {
        this.tag = tag;
        switch (tag) {
            case 12:
                this.target = new SparseIntArray();
                break;
            case 3:
            this.target = new StateHolder(States.INITIAL);
            break;
default:
                this.target = new AtomicInteger(0);
            }
    }

    /**
     * Fixes the tag at 6 and wraps the flag in an AtomicBoolean target.
     */
    public MultiAdapter(boolean defaultValue) {
        this.tag = 6;
        target = new AtomicBoolean(defaultValue);
    }

    /**
     * Reads the current state, chooses the next one, and retries whenever another thread changed
     * the holder between the read and the compare-and-set.
     */
    public void updateState(State newState) {
        Checks.checkNotNull("newState", newState);
        StateHolder holder;
        Object none;
        Object value;
        Object update;
        do {
            holder = (StateHolder) target;
            none = Sentinels.NONE;
            value = StateHolder.stateUpdater.get(holder);
            if (value == none) {
                value = null;
            }
            State next = (State) value;
            // idle or initial states are replaced; progress keeps the higher version; final stays
            if (next instanceof IdleState || Checks.areEqual(next, States.INITIAL)) {
                next = newState;
            } else if (next instanceof storage.ProgressState) {
                int version = next.version;
                // With current version 3, a new version 5 replaces it; version 3 or lower keeps
                // the current state, and the compare-and-set still runs with the same value.
                if (newState.version > version) next = newState;
            } else if (!(next instanceof FinalState)) {
                throw new errors.UnhandledStateException();
            }
            // Null is turned back into NONE so the expected value is the object the holder
            // actually contains.
            if (value == null) value = none;
            update = next != null ? next : none;
        } while (!holder.compareAndSet(value, update));
    }

}
