// Replacement for the cloud TTS SDK's result listener (the SDK isn't served).
package com.tencent.cloud.libqcloudtts;

import com.tencent.cloud.libqcloudtts.engine.offlineModule.auth.QCloudOfflineAuthInfo;

import java.io.IOException;

public interface TtsResultListener {
    void onError(TtsError error, String utteranceId, String requestId);

    void onOfflineAuthInfo(QCloudOfflineAuthInfo info);

    void onSynthesizeData(byte[] data, String utteranceId, String text, int index) throws IOException;

    void onSynthesizeData(byte[] data, String utteranceId, String text, int index, String requestId) throws IOException;

    void onSynthesizeData(byte[] data, String utteranceId, String text, int index, String requestId, String respJson) throws IOException;
}
