/*
 * Immutable set of encoder choices: the video encoder with its MIME and color formats, and the
 * audio encoder.
 */
package com.norratia.android.core;

/**
 * The encoder a device's recording core is set up with.
 */
public final class CoreConfig {
    public final String videoEncoderName;
    public final String mimeFormat;
    public final int colorFormat;
    public final String audioEncoderName;

    /**
     * Values are stored as given; none are checked.
     */
    public CoreConfig(String videoEncoderName, String mimeFormat, int colorFormat, String audioEncoderName) {
        this.videoEncoderName = videoEncoderName;
        this.mimeFormat = mimeFormat;
        this.colorFormat = colorFormat;
        this.audioEncoderName = audioEncoderName;
    }
}
