// Replacement for the cloud TTS SDK's TtsMode (the SDK isn't served): the modes the app asks for.
package com.tencent.cloud.libqcloudtts;

public enum TtsMode {
    ONLINE
}
