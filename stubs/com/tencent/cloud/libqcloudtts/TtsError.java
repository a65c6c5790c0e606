// Replacement for the cloud TTS SDK's TtsError (the SDK isn't served): a code and a message.
package com.tencent.cloud.libqcloudtts;

public class TtsError {
    private final int code;
    private final String message;

    public TtsError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
