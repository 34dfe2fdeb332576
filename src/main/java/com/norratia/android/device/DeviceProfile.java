package com.norratia.android.device;

import com.norratia.android.core.CoreConfig;
import com.norratia.android.server.model.Dimensions;

import java.util.List;

/**
 * Per-device capability and encoding settings. Each flag, offset and stride is supplied by a
 * subclass; the portrait argument picks the orientation, and a stride falls back to the given value.
 */
public abstract class DeviceProfile {
    public abstract String getUnsupportedReason();

    public abstract boolean shouldSwapUV();

    public abstract int getChromaOffset(boolean portrait);

    public abstract int getStrideY(boolean portrait, int fallback);

    public abstract int getStrideU(boolean portrait, int fallback);

    public abstract boolean shouldConfigureVideo();

    public abstract int getStrideV(boolean portrait, int fallback);

    public abstract boolean shouldConfigureAudio();

    public abstract int getPlanarOffset(boolean portrait);

    public abstract boolean shouldUseHW2D();

    public abstract String getModelName();

    public abstract boolean isIceCreamSandwichOrLater();

    public abstract boolean isEnabled();

    public abstract boolean isJellyBeanOrLater();

    public abstract boolean isJellyBeanMr1OrLater();

    public abstract int getStrideUV(boolean portrait, int fallback);

    public abstract boolean isFrontCamera();

    /**
     * Returns the sizes this device offers for the given input dimensions.
     */
    public abstract List<Dimensions> getSupportedSizes(Dimensions input);

    public abstract CoreConfig getCoreConfig();
}
