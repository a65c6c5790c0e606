/*
 * Immutable value object holding six audio settings: speaker routing, a wake flag, content type,
 * usage, focus and mode. Instances compare and hash by all six fields, copy builds an equal new
 * instance, and toAudioAttributes turns only the usage and content type into a platform
 * AudioAttributes.
 */
package app.audio;

import android.media.AudioAttributes;

import java.util.Objects;

public final class AudioContextConfig {
    public final int audioFocus;
    public final int audioMode;
    public final int contentType;
    public final boolean speakerphoneOn;
    public final boolean stayAwake;
    public final int usageType;

    /**
     * Parameter order differs from field declaration order: contentType comes before usageType and
     * audioFocus before audioMode, so positional callers must follow this signature rather than
     * the field list.
     */
    public AudioContextConfig(boolean speakerphoneOn, boolean stayAwake, int contentType, int usageType, int audioFocus, int audioMode) {
        this.speakerphoneOn = speakerphoneOn;
        this.stayAwake = stayAwake;
        this.contentType = contentType;
        this.usageType = usageType;
        this.audioFocus = audioFocus;
        this.audioMode = audioMode;
    }

    /**
     * All fields are primitive and final, so the result equals the argument but is a separate
     * instance; a null argument throws NullPointerException on the first field read.
     */
    public static AudioContextConfig copy(AudioContextConfig audioContextConfig) {
        boolean speakerphoneOn = audioContextConfig.speakerphoneOn;
        boolean stayAwake = audioContextConfig.stayAwake;
        int contentType = audioContextConfig.contentType;
        int usageType = audioContextConfig.usageType;
        int audioFocus = audioContextConfig.audioFocus;
        int audioMode = audioContextConfig.audioMode;
        return new AudioContextConfig(speakerphoneOn, stayAwake, contentType, usageType, audioFocus, audioMode);
    }

    /**
     * Speakerphone, stayAwake, focus and mode are not carried into the attributes; the builder
     * receives only usage and content type.
     */
    public final AudioAttributes toAudioAttributes() {
        AudioAttributes build = new AudioAttributes.Builder().setUsage(this.usageType).setContentType(this.contentType).build();
        return build;
    }

    public final boolean equals(Object obj) {
        // Every one of the six fields must match; null or any other type falls through to false.
        if (obj instanceof AudioContextConfig) {
            AudioContextConfig audioContextConfig = (AudioContextConfig) obj;
            if (this.speakerphoneOn == audioContextConfig.speakerphoneOn && this.stayAwake == audioContextConfig.stayAwake && this.contentType == audioContextConfig.contentType && this.usageType == audioContextConfig.usageType && this.audioFocus == audioContextConfig.audioFocus && this.audioMode == audioContextConfig.audioMode) {
                return true;
            }
        }
        return false;
    }

    public final int hashCode() {
        // Hashes exactly the six fields that equals compares, so equal instances always produce
        // equal hash codes.
        return Objects.hash(Boolean.valueOf(this.speakerphoneOn), Boolean.valueOf(this.stayAwake), Integer.valueOf(this.contentType), Integer.valueOf(this.usageType), Integer.valueOf(this.audioFocus), Integer.valueOf(this.audioMode));
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder("AudioContextAndroid(isSpeakerphoneOn=");
        sb.append(this.speakerphoneOn);
        sb.append(", stayAwake=");
        sb.append(this.stayAwake);
        sb.append(", contentType=");
        sb.append(this.contentType);
        sb.append(", usageType=");
        sb.append(this.usageType);
        sb.append(", audioFocus=");
        sb.append(this.audioFocus);
        sb.append(", audioMode=");
        sb.append(this.audioMode);
        sb.append(")");
        return sb.toString();
    }
}
