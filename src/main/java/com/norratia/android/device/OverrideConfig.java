package com.norratia.android.device;

import android.os.Build;

import com.norratia.android.core.CoreConfig;
import com.norratia.android.server.model.Dimensions;

import java.util.ArrayList;
import java.util.List;

/**
 * A BaseConfig driven entirely by one DeviceInfo. Throughout, a zero field means "not set" and
 * falls back to the caller's value or a default, so zero can never be used as an explicit
 * override.
 */
final class OverrideConfig extends BaseConfig {

    /**
     * Held by reference, so later changes to this DeviceInfo show up in every getter. A null
     * settings makes every overridden getter throw, except isFrontCamera and isJellyBeanMr2OrLater.
     */
    private DeviceInfo settings;

    OverrideConfig(DeviceInfo settings) {
        this.settings = settings;
    }

    @Override
    public final int getChromaOffset(boolean portrait) {
        // Returns the stored value with no zero fallback, unlike the override and padding getters
        // below.
        return portrait ? settings.chromaOffsetPortrait : settings.chromaOffsetLandscape;
    }

    @Override
    public final int getStrideY(boolean portrait, int current) {
        if (portrait) {
            // For example, with strideYPortrait at 0 and current at 720, the result is 720. With
            // strideYPortrait at 1080, the result is 1080 whatever current is.
            return (settings.strideYPortrait == 0) ? current : settings.strideYPortrait;
        } else {
            return (settings.strideYLandscape == 0) ? current : settings.strideYLandscape;
        }
    }

    @Override
    public final List<Dimensions> getSupportedSizes(Dimensions requestedSize) {
        // When no size is forced, the base behaviour applies unchanged.
        if (settings.dimensions == null) {
            return super.getSupportedSizes(requestedSize);
        } else {
            // The forced size is the only entry, turned to the orientation of requestedSize.
            List<Dimensions> theList = new ArrayList<Dimensions>();
            theList.add(settings.dimensions);
            matchOrientation(requestedSize, theList);
            return theList;
        }
    }

    @Override
    public final int getPlanarOffset(boolean portrait) {
        return portrait ? settings.planarOffsetPortrait : settings.planarOffsetLandscape;
    }

    @Override
    public final int getStrideUV(boolean portrait, int current) {
        if (portrait) {
            return (settings.strideUVPortrait == 0) ? current : settings.strideUVPortrait;
        } else {
            return (settings.strideUVLandscape == 0) ? current : settings.strideUVLandscape;
        }
    }

    @Override
    public final int getStrideU(boolean portrait, int size) {
        if (portrait) {
            // An unset padding defaults to half the size, using integer division. For example,
            // size 101 gives 50.
            return (settings.strideUPortrait == 0) ? size / 2 : settings.strideUPortrait;
        } else {
            return (settings.strideULandscape == 0) ? size / 2 : settings.strideULandscape;
        }
    }

    @Override
    public final int getStrideV(boolean portrait, int size) {
        if (portrait) {
            return (settings.strideVPortrait == 0) ? size / 2 : settings.strideVPortrait;
        } else {
            return (settings.strideVLandscape == 0) ? size / 2 : settings.strideVLandscape;
        }
    }

    @Override
    public final boolean shouldConfigureAudio() {
        return settings.configureAudio;
    }

    @Override
    public final boolean shouldConfigureVideo() {
        return settings.configureVideo;
    }

    @Override
    public final boolean isFrontCamera() {
        // Always false, whatever the settings hold.
        return false;
    }

    @Override
    public final boolean shouldUseHW2D() {
        return settings.useHW2D;
    }

    @Override
    public final boolean shouldSwapUV() {
        return settings.swapUV;
    }

    @Override
    public final String getModelName() {
        return settings.name;
    }

    @Override
    public final CoreConfig getCoreConfig() {
        // a core config is only built when encoder name, MIME format and color format are all set
        if (settings.videoEncoderName != null && settings.mimeFormat != null && settings.colorFormat != -1) {
            // The fourth argument is always null here.
            return new CoreConfig(settings.videoEncoderName, settings.mimeFormat, settings.colorFormat, null);
        } else {
            return super.getCoreConfig();
        }
    }

    @Override
    public final boolean isJellyBeanMr2OrLater() {
        return Build.VERSION.SDK_INT >= 0;
    }

}
