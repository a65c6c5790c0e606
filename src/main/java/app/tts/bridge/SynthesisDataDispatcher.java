/*
 * Runnable that forwards a synthesized byte chunk to the activity as an onSynthesizeData event
 * carrying the bytes, text, utterance id and an empty resp entry. Every field is fixed at
 * construction, and the event map is built only when run executes, on whichever thread runs it.
 */
package app.tts.bridge;

import java.util.HashMap;

import vip.ailb.pwj.MainActivity;

public final class SynthesisDataDispatcher implements Runnable {
    public final int kind;
    public final byte[] data;
    public final String text;
    public final String utteranceId;
    public final MainActivity activity;

    public SynthesisDataDispatcher(byte[] data, String text, String utteranceId, MainActivity activity, int kind) {
        this.kind = kind;
        this.data = data;
        this.text = text;
        this.utteranceId = utteranceId;
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Both branches build the same four-key payload and send the same event name, so the value
        // of kind does not change what is sent.
        switch (this.kind) {
            case 0:
                HashMap payload = new HashMap();
                payload.put("data", this.data);
                payload.put("text", this.text);
                payload.put("utteranceId", this.utteranceId);
                payload.put("resp", "");
                MainActivity.sendEvent(this.activity, "onSynthesizeData", payload);
                break;
            default:
                HashMap eventPayload = new HashMap();
                eventPayload.put("data", this.data);
                eventPayload.put("text", this.text);
                eventPayload.put("utteranceId", this.utteranceId);
                eventPayload.put("resp", "");
                MainActivity.sendEvent(this.activity, "onSynthesizeData", eventPayload);
                break;
        }
    }
}
