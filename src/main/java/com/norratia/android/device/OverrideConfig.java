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
     * settings makes every overridden getter throw, except isCompact and isSdkSupported.
     */
    private DeviceInfo settings;

    OverrideConfig(DeviceInfo settings) {
        this.settings = settings;
    }

    @Override
    public final int getPrimarySize(boolean portrait) {
        // Returns the stored value with no zero fallback, unlike the override and padding getters
        // below.
        return portrait ? settings.primaryPortrait : settings.primaryLandscape;
    }

    @Override
    public final int getPrimaryOverride(boolean portrait, int current) {
        if (portrait) {
            // For example, with primaryOverrideA at 0 and current at 720, the result is 720. With
            // primaryOverrideA at 1080, the result is 1080 whatever current is.
            return (settings.primaryOverrideA == 0) ? current : settings.primaryOverrideA;
        } else {
            return (settings.primaryOverrideB == 0) ? current : settings.primaryOverrideB;
        }
    }

    @Override
    public final List<Dimensions> getSupportedDimensions(Dimensions alreadySupported) {
        // When no size is forced, the base behaviour applies unchanged.
        if (settings.forcedSize == null) {
            return super.getSupportedDimensions(alreadySupported);
        } else {
            // The forced size is put first, so it leads the list. Whatever addDimensions adds for
            // alreadySupported comes after it.
            List<Dimensions> theList = new ArrayList<Dimensions>();
            theList.add(settings.forcedSize);
            addDimensions(alreadySupported, theList);
            return theList;
        }
    }

    @Override
    public final int getSecondarySize(boolean portrait) {
        return portrait ? settings.secondaryPortrait : settings.secondaryLandscape;
    }

    @Override
    public final int getSecondaryOverride(boolean portrait, int current) {
        if (portrait) {
            return (settings.secondaryOverrideA == 0) ? current : settings.secondaryOverrideA;
        } else {
            return (settings.secondaryOverrideB == 0) ? current : settings.secondaryOverrideB;
        }
    }

    @Override
    public final int getPrimaryPadding(boolean portrait, int size) {
        if (portrait) {
            // An unset padding defaults to half the size, using integer division. For example,
            // size 101 gives 50.
            return (settings.primaryPaddingA == 0) ? size / 2 : settings.primaryPaddingA;
        } else {
            return (settings.primaryPaddingB == 0) ? size / 2 : settings.primaryPaddingB;
        }
    }

    @Override
    public final int getSecondaryPadding(boolean portrait, int size) {
        if (portrait) {
            return (settings.secondaryPaddingA == 0) ? size / 2 : settings.secondaryPaddingA;
        } else {
            return (settings.secondaryPaddingB == 0) ? size / 2 : settings.secondaryPaddingB;
        }
    }

    @Override
    public final boolean isFlagS() {
        return settings.flagS;
    }

    @Override
    public final boolean isFlagT() {
        return settings.flagT;
    }

    @Override
    public final boolean isCompact() {
        // Always false, whatever the settings hold.
        return false;
    }

    @Override
    public final boolean isFlagU() {
        return settings.flagU;
    }

    @Override
    public final boolean isFlagF() {
        return settings.flagF;
    }

    @Override
    public final String getName() {
        return settings.name;
    }

    @Override
    public final CoreConfig createCoreConfig() {
        // a core config is only built when spec, options and level are all set
        if (settings.coreSpec != null && settings.coreOptions != null && settings.coreLevel != -1) {
            // The fourth argument is always null here.
            return new CoreConfig(settings.coreSpec, settings.coreOptions, settings.coreLevel, null);
        } else {
            return super.createCoreConfig();
        }
    }

    @Override
    public final boolean isSdkSupported() {
        return Build.VERSION.SDK_INT >= 0;
    }

}
