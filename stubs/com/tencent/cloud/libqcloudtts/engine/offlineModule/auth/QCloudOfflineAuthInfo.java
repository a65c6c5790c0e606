// Replacement for the cloud TTS SDK's offline licence info (the SDK isn't served); only its type is used.
package com.tencent.cloud.libqcloudtts.engine.offlineModule.auth;

public class QCloudOfflineAuthInfo {
}
