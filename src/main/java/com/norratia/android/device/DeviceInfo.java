/*
 * Plain mutable holder for one device's encoder settings, with chroma, planar and stride values
 * given separately for portrait and landscape. Fields are public and unchecked, and until set,
 * ints are 0 and booleans false.
 */
package com.norratia.android.device;

import com.norratia.android.server.model.Dimensions;

/**
 * Encoder settings of one device, as DeviceInfoBuilder.build() sets them.
 */
public class DeviceInfo {
    public String name;
    public Dimensions dimensions;
    public String audioEncoderName;
    public String videoEncoderName;
    public String mimeFormat;
    public int colorFormat;
    public boolean swapUV;

    public int chromaOffsetPortrait;
    public int chromaOffsetLandscape;
    public int planarOffsetPortrait;
    public int planarOffsetLandscape;
    public int strideYPortrait;
    public int strideUVPortrait;
    public int strideUPortrait;
    public int strideVPortrait;
    public int strideYLandscape;
    public int strideUVLandscape;
    public int strideULandscape;
    public int strideVLandscape;

    public boolean configureAudio;
    public boolean configureVideo;
    public boolean useHW2D;
}
