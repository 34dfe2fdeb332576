/*
 * Default device profile. isEnabled decides once whether recording is allowed, from the SDK level
 * and the device whitelist, then caches the result and its reason. getSupportedSizes builds a list
 * of candidate video sizes from the requested size or from camcorder profiles, turns each size to
 * match the requested orientation, and rounds every side down to a multiple of 16. The remaining
 * overrides give neutral frame layout values: zero offsets, the fallback strides, and half strides
 * for U and V. Subclasses can override the non-final ones per device.
 */
package com.norratia.android.device;

import android.media.CamcorderProfile;
import android.os.Build;

import com.norratia.android.Norratia;
import com.norratia.android.core.CoreConfig;
import com.norratia.android.server.model.Dimensions;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

class BaseConfig extends DeviceProfile {
    /**
     * supported and unsupportedReason are only meaningful once checked is true; the reason stays
     * null while the device is supported.
     */
    private boolean supported;
    private boolean checked;
    private String unsupportedReason;

    BaseConfig() {
    }

    // Swaps width and height of every size whose orientation differs from the given size.
    static void matchOrientation(Dimensions size, List<Dimensions> sizes) {
        // A square size counts as landscape, because height must be strictly greater than width.
        // For a 720x1280 request, an item of 1280x720 becomes 720x1280 in place.
        boolean isPortrait = size.height > size.width;
        for (Dimensions item : sizes) {
            boolean isItemPortrait = item.height > item.width;
            if (isItemPortrait != isPortrait) {
                int tmp = item.height;
                item.height = item.width;
                item.width = tmp;
            }
        }
    }

    private void markUnsupported(String reason) {
        this.unsupportedReason = reason;
        this.supported = false;
    }

    // Rounds both dimensions down to a multiple of 16.
    private static void alignTo16(List<Dimensions> sizes) {
        for (Dimensions item : sizes) {
            // Masking with -16 clears the low four bits: 1080 becomes 1072 and 540 becomes 528.
            item.width &= -16;
            item.height &= -16;
        }
    }

    @Override
    public List<Dimensions> getSupportedSizes(Dimensions requestedSize) {
        List<Dimensions> sizes = new ArrayList<Dimensions>();
        if (isJellyBeanMr2OrLater()) {
            // On SDK 18 and later, a null request returns an empty list at once.
            if (requestedSize == null) {
                return sizes;
            }
            sizes.add(new Dimensions(requestedSize.width, requestedSize.height));
            // Integer division halves each side: 1080x1920 gives 540x960, which alignment turns
            // into 528x960.
            sizes.add(new Dimensions(requestedSize.width / 2, requestedSize.height / 2));
        } else {
            int minSize;
            if (requestedSize != null) {
                minSize = requestedSize.width > requestedSize.height ? requestedSize.height : requestedSize.width;
                int maxSize = requestedSize.width > requestedSize.height ? requestedSize.width : requestedSize.height;
                // For 1080x1920 the area is 2,073,600 and the ratio about 1.78, so 768x1280 goes
                // first; 480x800 has too small an area. A zero side makes the ratio infinite or
                // NaN, so the range test fails and nothing is added.
                float ratio = ((float) maxSize) / minSize;
                if (requestedSize.width * requestedSize.height > 860000 && ratio > 1.5 && ratio < 1.83) {
                    sizes.add(new Dimensions(768, 1280));
                }
            }
            // If there is no QUALITY_HIGH profile, a fixed fallback list is used instead of
            // querying the profiles.
            CamcorderProfile highProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);
            if (highProfile == null) {
                if (requestedSize != null) {
                    sizes.add(new Dimensions(requestedSize.width, requestedSize.height));
                }
                // The fallback sizes are portrait and get swapped later if the request is
                // landscape. Without a request, only 720x1280 and 480x640 remain.
                sizes.add(new Dimensions(720, 1280));
                if (requestedSize != null) {
                    sizes.add(new Dimensions(requestedSize.width / 2, requestedSize.height / 2));
                }
                sizes.add(new Dimensions(480, 640));
            } else {
                // Sizes are added in the order 720p, 480p, high, low. The high profile can repeat
                // an earlier size, and the list is not deduplicated.
                if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_720P)) {
                    CamcorderProfile profile720p = CamcorderProfile.get(CamcorderProfile.QUALITY_720P);
                    sizes.add(new Dimensions(profile720p.videoFrameWidth, profile720p.videoFrameHeight));
                }
                if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_480P)) {
                    CamcorderProfile profile480p = CamcorderProfile.get(CamcorderProfile.QUALITY_480P);
                    sizes.add(new Dimensions(profile480p.videoFrameWidth, profile480p.videoFrameHeight));
                }
                if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_HIGH)) {
                    CamcorderProfile profileHigh = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);
                    sizes.add(new Dimensions(profileHigh.videoFrameWidth, profileHigh.videoFrameHeight));
                }
                if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_LOW)) {
                    CamcorderProfile profileLow = CamcorderProfile.get(CamcorderProfile.QUALITY_LOW);
                    sizes.add(new Dimensions(profileLow.videoFrameWidth, profileLow.videoFrameHeight));
                }
            }
        }
        if (requestedSize != null) {
            // Without a requested size, the orientations are left as the profiles report them.
            matchOrientation(requestedSize, sizes);
        }
        alignTo16(sizes);
        return sizes;
    }

    @Override
    public final boolean isEnabled() {
        // The check runs once. Later calls return the cached result even if the whitelist changes.
        if (!this.checked) {
            this.supported = true;
            if (!isJellyBeanOrLater()) {
                markUnsupported("Android SDK version 16 required.");
            }
            String board = Build.BOARD.toLowerCase(Locale.ENGLISH);
            String device = Build.DEVICE;
            // Each failed check calls markUnsupported, and the last call decides the reason. On
            // SDK 15 a whitelisted device ends with the "All boards whitelisted" reason, and a
            // device that is not whitelisted ends with the board and device reason.
            if (DeviceFilter.isDeviceWhitelisted()) {
                if (!isJellyBeanOrLater()) {
                    markUnsupported("All boards whitelisted, Norratia recording still disabled, because Android version incompatable.");
                } else {
                    Norratia.Logger.info("Testing on board: " + board);
                }
            } else {
                markUnsupported("Device not whitelisted: board = " + board + " device = " + device);
            }
            this.checked = true;
        }
        return this.supported;
    }

    @Override
    public final String getUnsupportedReason() {
        return this.unsupportedReason;
    }

    @Override
    public final boolean isJellyBeanOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    @Override
    public int getChromaOffset(boolean portrait) {
        return 0;
    }

    @Override
    public int getStrideY(boolean portrait, int fallback) {
        return fallback;
    }

    @Override
    public int getPlanarOffset(boolean portrait) {
        return 0;
    }

    @Override
    public int getStrideUV(boolean portrait, int fallback) {
        return fallback;
    }

    @Override
    public int getStrideU(boolean portrait, int fallback) {
        // U and V are each half of the fallback stride, so 640 gives 320.
        return fallback / 2;
    }

    @Override
    public int getStrideV(boolean portrait, int fallback) {
        return fallback / 2;
    }

    @Override
    public boolean shouldConfigureAudio() {
        return true;
    }

    @Override
    public boolean shouldConfigureVideo() {
        return true;
    }

    @Override
    public final boolean isIceCreamSandwichOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    @Override
    public final boolean isJellyBeanMr1OrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }

    @Override
    public boolean isFrontCamera() {
        return false;
    }

    @Override
    public boolean shouldUseHW2D() {
        return true;
    }

    @Override
    public boolean shouldSwapUV() {
        return false;
    }

    public boolean isJellyBeanMr2OrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    @Override
    public CoreConfig getCoreConfig() {
        // The default profile has no core config or model name, and callers get null unless a
        // subclass overrides these.
        return null;
    }

    @Override
    public String getModelName() {
        return null;
    }
}
