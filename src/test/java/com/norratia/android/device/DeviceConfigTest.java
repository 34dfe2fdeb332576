/*
 * Checks how device profiles turn settings into encoder sizes and buffer layouts: BaseConfig's
 * supported sizes by SDK level and camcorder profiles, OverrideConfig's fallbacks for unset
 * DeviceInfo fields, DeviceInfoBuilder's padding rules, and the builder's JSON field names.
 * Helpers pack size pairs into lists, force Build.VERSION.SDK_INT by reflection, and flatten the
 * twelve layout fields into one array for comparison.
 */
package com.norratia.android.device;

import static org.junit.Assert.*;

import android.hardware.Camera;
import android.os.Build;
import com.google.gson.Gson;
import com.norratia.android.Norratia;
import com.norratia.android.StandIn;
import com.norratia.android.core.CoreConfig;
import com.norratia.android.server.model.DeviceInfoBuilder;
import com.norratia.android.server.model.Dimensions;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DeviceConfigTest {
    /**
     * Only the StandIn credentials are used here; the local server is never started in this class.
     */
    @Before public void setUp() {
        Norratia.initialize(RuntimeEnvironment.getApplication(), StandIn.KEY, StandIn.SECRET, "Game");
    }

    /**
     * Reads the values as width, height pairs: dims(1072, 1920, 528, 960) gives [1072x1920,
     * 528x960]; an odd count throws ArrayIndexOutOfBoundsException.
     */
    static List<Dimensions> dims(int... v) {
        List<Dimensions> list = new ArrayList<Dimensions>();
        for (int i = 0; i < v.length; i += 2) list.add(new Dimensions(v[i], v[i + 1]));
        return list;
    }

    /**
     * The change stays in force for later calls in the same test, which is how one test compares
     * several levels.
     */
    static void sdk(int level) {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", level);
    }

    /**
     * Order is Y, UV, U, V stride, chroma offset, planar offset, first portrait then landscape.
     */
    static int[] layout(DeviceInfo i) {
        return new int[] {i.strideYPortrait, i.strideUVPortrait, i.strideUPortrait, i.strideVPortrait,
                i.chromaOffsetPortrait, i.planarOffsetPortrait, i.strideYLandscape, i.strideUVLandscape,
                i.strideULandscape, i.strideVLandscape, i.chromaOffsetLandscape, i.planarOffsetLandscape};
    }

    @Test public void baseSizesFromRequestOrCamcorderProfiles() {
        BaseConfig config = new BaseConfig();
        sdk(19);
        assertTrue(config.getSupportedSizes(null).isEmpty());
        // The expected sizes round sides down to multiples of 16: 1080 becomes 1072, and the half
        // size 540x960 becomes 528x960.
        assertEquals(dims(1072, 1920, 528, 960), config.getSupportedSizes(new Dimensions(1080, 1920)));
        sdk(17);
        assertEquals(dims(720, 1280, 480, 640), config.getSupportedSizes(null));
        assertEquals(dims(800, 592, 1280, 720, 400, 288, 640, 480), config.getSupportedSizes(new Dimensions(800, 600)));
        // Registers camera 0 so the camcorder profiles added next belong to an existing camera.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ShadowCamcorderProfile.addProfile(0, 1, ShadowCamcorderProfile.createProfile(0, 1, 0, 0, 0, 0, 352, 288, 0, 0, 0, 0));
        ShadowCamcorderProfile.addProfile(0, 5, ShadowCamcorderProfile.createProfile(0, 5, 0, 0, 0, 0, 1920, 1080, 0, 0, 0, 0));
        // The 352x288 profile appears turned upright as 288x352 to match the portrait request.
        assertEquals(dims(768, 1280, 1072, 1920, 288, 352), config.getSupportedSizes(new Dimensions(1080, 1920)));
    }

    @Test public void overrideValuesAndFallbacks() {
        DeviceInfo d = new DeviceInfo();
        d.chromaOffsetPortrait = 1;
        d.planarOffsetLandscape = 2;
        d.strideYPortrait = 1080;
        d.strideUVLandscape = 3;
        d.strideUPortrait = 4;
        d.strideVLandscape = 5;
        d.configureAudio = d.swapUV = true;
        d.videoEncoderName = "enc";
        d.mimeFormat = "video/avc";
        d.colorFormat = -1;
        OverrideConfig c = new OverrideConfig(d);
        // Unset offsets (zero) fall back to 0, while set ones are returned for their own
        // orientation.
        assertArrayEquals(new int[] {1, 0, 0, 2}, new int[] {c.getChromaOffset(true), c.getChromaOffset(false),
                c.getPlanarOffset(true), c.getPlanarOffset(false)});
        // Unset Y and UV strides fall back to the width argument (720); unset U and V strides fall
        // back to half the width, 101 / 2 = 50 with integer division.
        assertArrayEquals(new int[] {1080, 720, 720, 3, 4, 50, 50, 5}, new int[] {c.getStrideY(true, 720),
                c.getStrideY(false, 720), c.getStrideUV(true, 720), c.getStrideUV(false, 720),
                c.getStrideU(true, 101), c.getStrideU(false, 101), c.getStrideV(true, 101),
                c.getStrideV(false, 101)});
        assertTrue(c.shouldConfigureAudio() && c.shouldSwapUV());
        assertFalse(c.shouldConfigureVideo() || c.shouldUseHW2D() || c.isFrontCamera());
        // A colorFormat of -1 yields no CoreConfig; 21 yields one, and a null mimeFormat yields
        // none again.
        assertNull(c.getCoreConfig());
        d.colorFormat = 21;
        CoreConfig core = c.getCoreConfig();
        assertEquals("enc video/avc 21 null", core.videoEncoderName + " " + core.mimeFormat + " " + core.colorFormat
                + " " + core.audioEncoderName);
        d.mimeFormat = null;
        assertNull(c.getCoreConfig());
        sdk(17);
        assertEquals(dims(1072, 1920, 528, 960), c.getSupportedSizes(new Dimensions(1080, 1920)));
        d.dimensions = new Dimensions(720, 1280);
        // Once dimensions are set, they are the only size offered, turned to the request's
        // orientation: 720x1280 against a 1920x1080 request gives 1280x720.
        assertEquals(dims(1280, 720), c.getSupportedSizes(new Dimensions(1920, 1080)));
    }

    @Test public void paddingRulesRecomputeTheLayout() {
        DeviceInfo i = new DeviceInfoBuilder().setEncoderDimensions(new Dimensions(1000, 600)).setStrideYPortrait(1)
                .setCodecPaddingRule(7).build();
        // With dimensions given, the explicit strideYPortrait of 1 is replaced by the computed
        // layout; portrait strides come from the short side rounded up to 16 (600 to 608),
        // landscape from the long side (1000 to 1008), and U and V take half.
        assertArrayEquals(new int[] {608, 608, 304, 304, 14400, 3216, 1008, 1008, 504, 504, 14400, 3216}, layout(i));
        i = new DeviceInfoBuilder().setEncoderDimensions(new Dimensions(600, 1000)).setCodecPaddingRule(4).build();
        // Turning the encoder size around leaves the strides unchanged; only the offsets differ
        // between rules 7 and 4.
        assertArrayEquals(new int[] {608, 608, 304, 304, 8000, 2000, 1008, 1008, 504, 504, 4800, 1200}, layout(i));
        i = new DeviceInfoBuilder().setStrideYPortrait(5).setChromaOffsetLandscape(6).setCodecPaddingRule(7).build();
        // Without dimensions the given fields are kept as they are and a warning is logged under
        // the tag "Norratia".
        assertArrayEquals(new int[] {5, 0, 0, 0, 0, 0, 0, 0, 0, 0, 6, 0}, layout(i));
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Norratia");
        assertTrue(logs.get(logs.size() - 1).msg.startsWith("You must include dimensions"));
    }

    @Test public void builderReadsServerJsonNames() {
        // Gson parses leniently by default, so single-quoted JSON is accepted; nested video_codec,
        // audio_codec and image_buffer objects flatten into DeviceInfo fields.
        DeviceInfo i = new Gson().fromJson("{'name':'N','video_codec':{'dimensions':{'w':2,'h':4},'name':'v','mime':'m',"
                + "'color_format':5,'create_by_name':false},'audio_codec':{'name':'a','create_by_name':false},"
                + "'image_buffer':{'swap_uv':true,'use_hw2d':false,'stride_v_landscape':7,'planar_offset_portrait':8}}",
                DeviceInfoBuilder.class).build();
        assertEquals("N v m 5 a", i.name + " " + i.videoEncoderName + " " + i.mimeFormat + " " + i.colorFormat + " "
                + i.audioEncoderName);
        assertEquals(new Dimensions(2, 4), i.dimensions);
        assertTrue(i.swapUV && !i.useHW2D && !i.configureVideo && !i.configureAudio);
        assertEquals(7, i.strideVLandscape);
        assertEquals(8, i.planarOffsetPortrait);
    }
}
