/*
 * Static one-line wrappers over newer Android APIs: image reader builder settings (usage, max
 * images, format), package manager flag objects, typed parcelable lookups, sync fence waiting,
 * surface visibility, handwriting, and back-callback registration. Each method forwards its
 * arguments to one platform call and keeps no state, so the methods can be called in any order.
 */
package compat;

import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.hardware.HardwareBuffer;
import android.hardware.SyncFence;
import android.media.ImageReader;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.SurfaceControl;
import android.view.View;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

import java.util.ArrayList;

/**
 * Holds only static methods; being abstract, it cannot be instantiated directly.
 */
public abstract class AndroidCompat {
    public static void useGpuSampledUsage(ImageReader.Builder builder) { builder.setUsage(HardwareBuffer.USAGE_GPU_SAMPLED_IMAGE); }

    /**
     * Max images caps how many images can be acquired from the reader at once; four and six are
     * the two caps offered here.
     */
    public static void limitReaderToFour(ImageReader.Builder builder) { builder.setMaxImages(4); }

    public static PackageManager.ApplicationInfoFlags getApplicationInfoFlags() {
        return PackageManager.ApplicationInfoFlags.of(PackageManager.GET_META_DATA);
    }

    public static PackageManager.PackageInfoFlags getPackageInfoFlags() {
        return PackageManager.PackageInfoFlags.of(PackageManager.GET_PERMISSIONS);
    }

    public static PackageManager.ResolveInfoFlags getResolveInfoFlags() {
        return PackageManager.ResolveInfoFlags.of(PackageManager.MATCH_DEFAULT_ONLY);
    }

    public static ImageReader.Builder newImageReaderBuilder(int width, int height) { return new ImageReader.Builder(width, height); }

    public static Object getChosenComponent(Intent intent) {
        // The typed lookup returns null when the extra is absent or is not a ComponentName.
        return intent.getParcelableExtra(Intent.EXTRA_CHOSEN_COMPONENT, ComponentName.class);
    }

    public static void awaitFence(SyncFence syncFence) {
        // Blocks the calling thread until the fence signals, so calling it on the main thread
        // stalls the UI until then.
        syncFence.awaitForever();
    }

    public static void limitReaderToSix(ImageReader.Builder builder) { builder.setMaxImages(6); }

    public static void setPrivateImageFormat(ImageReader.Builder builder) {
        builder.setImageFormat(ImageFormat.PRIVATE);
    }

    public static Object getNotificationExtra(Intent intent) {
        return intent.getParcelableExtra("notification", Notification.class);
    }

    public static void makeSurfaceVisible(SurfaceControl.Builder builder) { builder.setHidden(false); }

    public static void disableAutoHandwriting(View view) { view.setAutoHandwritingEnabled(false); }

    public static void registerBackCallback(OnBackInvokedDispatcher dispatcher, OnBackInvokedCallback callback) {
        // The callback is registered at the dispatcher's default priority.
        dispatcher.registerOnBackInvokedCallback(
                OnBackInvokedDispatcher.PRIORITY_DEFAULT, callback);
    }

    /**
     * Bundle returns null when the key has no mapping.
     */
    public static ArrayList getSelectedItems(Bundle bundle) { return bundle.getParcelableArrayList("selectedItems", Parcelable.class); }

    public static void doNothing() {}

    public static PackageManager.ResolveInfoFlags getNoResolveFlags() {
        // Zero flags apply no filtering, unlike getResolveInfoFlags, which restricts matches to
        // the default category.
        return PackageManager.ResolveInfoFlags.of(0);
    }
}
