package com.norratia.android.device;

import com.norratia.android.core.CoreConfig;
import com.norratia.android.server.model.Dimensions;

import java.util.List;

/**
 * Per-device capability and encoding settings. Each flag and bitrate is supplied by a subclass;
 * the wifi and length arguments let one profile give different values per network and clip length.
 */
public abstract class DeviceProfile {
    public abstract String getDeviceId();

    public abstract boolean isMuted();

    public abstract int getVideoBitrate(boolean video);

    public abstract int getVideoBitrateFor(boolean wifi, int screenWidth);

    public abstract int getFrameRate(boolean wifi, int videoLength);

    public abstract boolean supportsVideo();

    public abstract int getKeyFrameInterval(boolean wifi, int videoLength);

    public abstract boolean supportsAudio();

    public abstract int getAudioBitrate(boolean wifi);

    public abstract boolean hasFlash();

    public abstract String getModelName();

    public abstract boolean isSupported();

    public abstract boolean isEnabled();

    public abstract boolean isTablet();

    public abstract boolean isLowEnd();

    public abstract int getAudioBitrateFor(boolean wifi, int length);

    public abstract boolean isFrontCamera();

    /**
     * Returns the sizes this device offers for the given input dimensions.
     */
    public abstract List<Dimensions> getSupportedSizes(Dimensions input);

    public abstract CoreConfig getCoreConfig();
}
