/*
 * Runs AppStorage's Android-dependent helpers under Robolectric: session folders, merging recorded
 * MP4 segments, naming extracted tracks, the Parcelable creator and the network check. Session
 * tests first initialize Norratia and make a session. They then copy fixture segments from the
 * test resources into its segment paths before calling the code under test.
 */
package app.media.util;

import static app.media.util.AppStorage.*;
import static org.junit.Assert.*;
import static android.net.ConnectivityManager.TYPE_WIFI;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowNetworkInfo.newInstance;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.DetailedState;
import android.net.NetworkInfo.State;
import android.os.Parcel;
import android.os.Parcelable;
import com.googlecode.mp4parser.FileDataSourceImpl;
import com.googlecode.mp4parser.authoring.Track;
import com.norratia.android.Norratia;
import com.norratia.android.core.VoiceTrack;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;

@RunWith(RobolectricTestRunner.class)
public class AppStorageAndroidTest {
    /**
     * Folder of fixture MP4 files that the tests read and copy into sessions.
     */
    private static final String MP4 = "src/test/resources/mp4/";

    private static VoiceTrack session(String... segments) throws Exception {
        // Initialization comes first because createSession places its folder under
        // getAppDirectory, which the test below shows depends on the key given here.
        Norratia.initialize(RuntimeEnvironment.getApplication(), "test-key", "test-secret", "Game");
        VoiceTrack track = createSession();
        // Set by hand so that merging sees as many segments as were copied.
        track.segmentCount = segments.length;
        for (int i = 0; i < segments.length; i++) {
            Files.copy(Paths.get(MP4 + segments[i]), Paths.get(track.getSegmentPath(i)));
        }
        return track;
    }

    @Test public void createSessionMakesFolderUnderAppDirectory() throws Exception {
        File dir = session().getOutputFile().getParentFile();
        assertTrue(dir.isDirectory());
        assertEquals(new File(getAppDirectory()), dir.getParentFile());
        assertTrue(dir.getName(), dir.getName().matches("[a-zA-Z0-9]{16}"));
        Context app = RuntimeEnvironment.getApplication();
        // An empty key moves the app directory to the package name under the video directory.
        Norratia.initialize(app, "", "test-secret", "Game");
        assertEquals(getVideoDirectory() + "/" + app.getPackageName(), getAppDirectory());
    }

    @Test public void mergeSegmentsRenamesSingleSegment() throws Exception {
        VoiceTrack track = session("seg0.mp4");
        // With one segment there is nothing to join. The file is moved to the output path, the
        // single reported duration is 0, and the output keeps the fixture's exact size.
        assertArrayEquals(new long[] {0}, mergeSegments(track));
        assertFalse(new File(track.getSegmentPath(0)).exists());
        assertEquals(new File(MP4 + "seg0.mp4").length(), track.getOutputFile().length());
    }

    @Test public void mergeSegmentsJoinsSeveral() throws Exception {
        VoiceTrack unwritable = session("seg0.mp4", "seg1.mp4");
        // A directory at the output path makes the write fail, and the test requires that the
        // segments then stay on disk.
        assertTrue(unwritable.getOutputFile().mkdir());
        mergeSegments(unwritable);
        assertTrue(new File(unwritable.getSegmentPath(0)).exists());
        assertTrue(new File(unwritable.getSegmentPath(1)).exists());
        VoiceTrack track = session("seg0.mp4", "seg1.mp4");
        long[] durations = mergeSegments(track);
        assertEquals(2, durations.length);
        // Each fixture segment lasts about 1000000 units, checked within a margin of 20000.
        assertEquals(1000000, durations[0], 20000);
        assertEquals(1000000, durations[1], 20000);
        assertFalse(new File(track.getSegmentPath(0)).exists());
        assertFalse(new File(track.getSegmentPath(1)).exists());
        List<Track> tracks = extractTracks(new FileDataSourceImpl(track.getOutputFile())).getTracks();
        assertEquals(2, tracks.size());
        // The joined file holds the sound track first and the video track second, with 10 video
        // samples in all.
        assertEquals("soun", tracks.get(0).getHandler());
        assertEquals("vide", tracks.get(1).getHandler());
        assertEquals(10, tracks.get(1).getSamples().size());
    }

    @Test public void extractTracksNamesTracks() throws Exception {
        FileDataSourceImpl source = new FileDataSourceImpl(new File(MP4 + "seg0.mp4"));
        List<Track> tracks = extractTracks(source).getTracks();
        // Track names are the data source's string followed by the one-based track number in
        // brackets.
        assertEquals(source + "[1]", tracks.get(0).getName());
        assertEquals(source + "[2]", tracks.get(1).getName());
    }

    @Test public void parcelableCreatorPassesOnTheClassLoader() {
        // Starts non-null so that the later assertNull proves the creator itself passed null.
        final ClassLoader[] seen = {getClass().getClassLoader()};
        Parcelable.Creator<String> creator = createParcelableCreator(new CreatorCallbacks<String>() {
            @Override public String createFromParcel(Parcel in, ClassLoader loader) {
                seen[0] = loader;
                return in.readString();
            }

            @Override public String[] newArray(int size) {
                return new String[size];
            }
        });
        Parcel parcel = Parcel.obtain();
        parcel.writeString("x");
        parcel.setDataPosition(0);
        assertEquals("x", creator.createFromParcel(parcel));
        // The plain createFromParcel hands the callbacks a null loader.
        assertNull(seen[0]);
        parcel.setDataPosition(0);
        ClassLoader loader = getClass().getClassLoader();
        // Through ClassLoaderCreator, the given loader reaches the callbacks unchanged.
        assertEquals("x", ((Parcelable.ClassLoaderCreator<String>) creator).createFromParcel(parcel, loader));
        assertSame(loader, seen[0]);
        assertEquals(3, creator.newArray(3).length);
    }

    @Test public void isNetworkConnectedFollowsActiveNetwork() {
        Context app = RuntimeEnvironment.getApplication();
        Norratia.initialize(app, "test-key", "test-secret", "Game");
        ShadowConnectivityManager cm = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
        // Three cases follow: connected, disconnected, and no active network at all. Only the
        // first counts as connected.
        cm.setActiveNetworkInfo(newInstance(DetailedState.CONNECTED, TYPE_WIFI, 0, true, State.CONNECTED));
        assertTrue(isNetworkConnected());
        cm.setActiveNetworkInfo(newInstance(DetailedState.DISCONNECTED, TYPE_WIFI, 0, true, State.DISCONNECTED));
        assertFalse(isNetworkConnected());
        cm.setActiveNetworkInfo(null);
        assertFalse(isNetworkConnected());
    }
}
