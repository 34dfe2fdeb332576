/*
 * Exercises how DeviceFilter decides whether a device may record and which DeviceProfile it uses:
 * list entries, the built-in device table, a cached config file, a manual override, and a config
 * fetched from the local server. build fakes Build.DEVICE, BOARD and SDK_INT by reflection. setUp
 * clears DeviceFilter's static fields and deletes the cache file, so no earlier test's lists,
 * provider or cached config affect the next.
 */
package com.norratia.android.device;

import static org.junit.Assert.*;

import android.os.Build;
import app.media.util.AppStorage;
import com.norratia.android.Norratia;
import com.norratia.android.StandIn;
import java.io.File;
import java.nio.file.Files;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DeviceFilterTest {
    /**
     * The config file that DeviceConfigCache writes and provider selection reads.
     */
    private File cache;

    static void build(String device, String board, int sdk) {
        ReflectionHelpers.setStaticField(Build.class, "DEVICE", device);
        ReflectionHelpers.setStaticField(Build.class, "BOARD", board);
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
    }

    @Before public void setUp() {
        Norratia.initialize(RuntimeEnvironment.getApplication(), StandIn.KEY, StandIn.SECRET, "Game");
        // These statics hold the chosen provider, the list entries and the override; left set,
        // they would carry over from earlier tests.
        for (String f : new String[] {"currentProvider", "listManager", "deviceOverride"}) {
            ReflectionHelpers.setStaticField(DeviceFilter.class, f, null);
        }
        ReflectionHelpers.setStaticField(DeviceFilter.class, "whitelistAll", false);
        ReflectionHelpers.setStaticField(DeviceFilter.class, "listOnly", false);
        cache = new File(AppStorage.getAppDirectory(), ".config");
        cache.delete();
    }

    /**
     * Board names match regardless of case (MSM8974 against msm8974), and the entry added last
     * wins over earlier ones.
     */
    @Test public void newestMatchingListEntryDecides() {
        build("nodevice", "MSM8974", 19);
        assertFalse(DeviceFilter.isDeviceWhitelisted());
        DeviceFilter.whitelistAllDevices();
        assertTrue(DeviceFilter.isDeviceWhitelisted());
        DeviceFilter.blacklistBoard("msm8974");
        assertFalse(DeviceFilter.isDeviceWhitelisted());
        DeviceFilter.whitelistBoard("msm8974");
        assertTrue(DeviceFilter.isDeviceWhitelisted());
        // A version entry matches only the same SDK level, so blacklisting version 18 leaves this
        // SDK 19 device whitelisted, while the board entry for 19 does not.
        DeviceFilter.blacklistDeviceVersion("nodevice", 18);
        assertTrue(DeviceFilter.isDeviceWhitelisted());
        DeviceFilter.blacklistBoardVersion("msm8974", 19);
        assertFalse(DeviceFilter.isDeviceWhitelisted());
    }

    /**
     * A device in the built-in table is whitelisted with no list entry; useListOnly ignores the
     * table, so only an explicit entry re-enables it.
     */
    @Test public void tableDeviceIsWhitelistedUnlessListOnly() {
        build("hammerhead", "msm8974", 19);
        assertTrue(DeviceFilter.isDeviceWhitelisted());
        assertEquals("Nexus 5", DeviceFilter.getProvider().getModelName());
        DeviceFilter.useListOnly();
        assertFalse(DeviceFilter.isDeviceWhitelisted());
        DeviceFilter.whitelistDeviceVersion("hammerhead", 19);
        assertTrue(DeviceFilter.isDeviceWhitelisted());
    }

    /**
     * The device name picks the group, then board and SDK narrow it: m0 on msm8960x at 17 is the
     * 4.2-and-below S3, m0 on smdk4x12 at 18 the 4.3-and-above one. hammerhead resolves despite
     * board "x", and unknown names give null.
     */
    @Test public void lookupNarrowsGroupsByBoardAndSdk() {
        assertEquals(DeviceKey.nexus5, DeviceLookup.resolveDevice("hammerhead", "x", 19));
        assertEquals(DeviceKey.samsungGalaxyS3Msm, DeviceLookup.resolveDevice("d2att", "msm8960", 16));
        assertEquals(DeviceKey.samsungGalaxyS34pt2Minus, DeviceLookup.resolveDevice("m0", "msm8960x", 17));
        assertEquals(DeviceKey.samsungGalaxyS34pt3Plus, DeviceLookup.resolveDevice("m0", "smdk4x12", 18));
        assertEquals(DeviceKey.samsungGalaxyS4Msm, DeviceLookup.resolveDevice("jflte", "apq8064", 19));
        assertEquals(DeviceKey.samsungGalaxyS4, DeviceLookup.resolveDevice("ja3g", "universal5410", 19));
        assertEquals(DeviceKey.samsungGalaxyS5Msm, DeviceLookup.resolveDevice("klte", "msm8974", 19));
        assertEquals(DeviceKey.samsungGalaxyS5, DeviceLookup.resolveDevice("k3g", "MSM8974", 19));
        assertNull(DeviceLookup.resolveDevice("nodevice", "msm8974", 19));
    }

    @Test public void providerOrderIsOverrideCacheTableBase() throws Exception {
        build("nodevice", "msm8974", 19);
        assertSame(BaseConfig.class, DeviceFilter.getProvider().getClass());
        // Clears the remembered provider so the next getProvider chooses again.
        ReflectionHelpers.setStaticField(DeviceFilter.class, "currentProvider", null);
        build("hammerhead", "msm8974", 19);
        assertEquals("Nexus 5", DeviceFilter.getProvider().getModelName());
        Files.write(cache.toPath(), "{\"name\":\"Cached\"}".getBytes());
        // Writing the cache file alone changes nothing because the chosen provider is remembered;
        // setDeviceOverride(null) makes it choose again.
        assertEquals("Nexus 5", DeviceFilter.getProvider().getModelName());
        DeviceFilter.setDeviceOverride(null);
        assertEquals("Cached", DeviceFilter.getProvider().getModelName());
        DeviceInfo info = new DeviceInfo();
        info.name = "Override";
        DeviceFilter.setDeviceOverride(info);
        assertEquals("Override", DeviceFilter.getProvider().getModelName());
        // Content that does not parse as a device config is skipped, falling back to the table
        // entry.
        Files.write(cache.toPath(), "[1]".getBytes());
        DeviceFilter.setDeviceOverride(null);
        assertEquals("Nexus 5", DeviceFilter.getProvider().getModelName());
    }

    @Test public void isEnabledGivesTheLastReason() {
        build("nodevice", "MSM8974", 19);
        BaseConfig config = new BaseConfig();
        assertFalse(config.isEnabled());
        // The reason lowercases the board name.
        assertEquals("Device not whitelisted: board = msm8974 device = nodevice", config.getUnsupportedReason());
        DeviceFilter.whitelistAllDevices();
        // The decision is made when the config is built, so the old instance stays disabled after
        // whitelisting; a new one is enabled.
        assertFalse(config.isEnabled());
        config = new BaseConfig();
        assertTrue(config.isEnabled());
        assertNull(config.getUnsupportedReason());
        // At SDK 15 recording stays off even with every board whitelisted, with its own reason.
        build("nodevice", "MSM8974", 15);
        config = new BaseConfig();
        assertFalse(config.isEnabled());
        assertEquals("All boards whitelisted, Norratia recording still disabled, because Android version incompatable.",
                config.getUnsupportedReason());
    }

    @Test public void fetchDeviceConfigCachesAndOverridesKnownDevice() {
        StandIn.start();
        build("nodevice", "msm8974", 19);
        DeviceConfigCache.fetchDeviceConfig();
        // A device the server does not know leaves no cache file and keeps BaseConfig.
        assertFalse(cache.exists());
        assertSame(BaseConfig.class, DeviceFilter.getProvider().getClass());
        build("testdevice", "msm8974", 19);
        DeviceConfigCache.fetchDeviceConfig();
        assertEquals("Test Device", DeviceConfigCache.readCachedConfig().name);
        DeviceProfile provider = DeviceFilter.getProvider();
        assertEquals("Test Device", provider.getModelName());
        // 736 comes from the fetched config, not from the width argument of 0.
        assertEquals(736, provider.getStrideY(true, 0));
        assertFalse(provider.shouldUseHW2D());
        cache.delete();
        ReflectionHelpers.setStaticField(DeviceFilter.class, "currentProvider", null);
        // Even with the file deleted and the remembered provider cleared, the fetched config still
        // resolves, so it is held beyond the cache file.
        assertEquals("Test Device", DeviceFilter.getProvider().getModelName());
    }
}
