/*
 * Drives the SDK the way a game would under Robolectric: it initializes with a developer key and a
 * default email subject, attaches a NorratiaFragment, shares a video by email through it, then
 * opens NorratiaActivity. The checks read the activity's started-intent queue, where the email
 * chooser and the activity launch both land.
 */
package com.norratia.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import app.media.source.NorratiaFragment;

import com.norratia.android.auth.EmailShare;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// The README's example of a game's use of the SDK.
@RunWith(RobolectricTestRunner.class)
public class ReadmeExampleTest {
    @Test
    public void gameSharesAVideoAndOpensTheSdkScreens() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String videoKey = "abc123";

        Norratia.initialize(activity, "DEVELOPER_KEY", "DEVELOPER_SECRET", "My Game");
        Norratia.setDefaultEmailSubject("Watch my play");

        NorratiaFragment fragment = new NorratiaFragment();
        // commitNow runs the transaction synchronously, so the fragment is attached before share
        // receives it.
        activity.getFragmentManager().beginTransaction().add(fragment, "norratia").commitNow();
        new EmailShare().share(fragment, videoKey, "");

        activity.startActivity(new Intent(activity, NorratiaActivity.class));

        // Robolectric hands the started activities back newest first.
        assertEquals(NorratiaActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The remaining entry is the chooser; the email intent itself is wrapped in its
        // EXTRA_INTENT extra.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Watch my play", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The link ends in the videoKey passed to share, so "abc123" becomes the last path
        // segment.
        assertEquals("https://www.videoshare.example/v/abc123", mail.getStringExtra(Intent.EXTRA_TEXT));
    }
}
