/*
 * Drives each sharing and login provider end to end under Robolectric after Norratia.initialize:
 * mail and messaging intents, OAuth logins through WebActivity, token refresh, feed posts, the
 * account screens, and provider icons and labels. setUp starts StandIn, gives NicoNicoAuth its app
 * id and secret, and attaches a fragment to a live activity for the providers to start intents
 * from. Background work is awaited by idling the main looper in a polling loop. Results are read
 * from preferences, the "Norratia" log tag and target/standin.log.
 */
package com.norratia.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import app.media.source.NorratiaFragment;

import com.norratia.android.auth.*;
import com.norratia.social.auth.NicoNicoAuth;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/** The providers' jobs, from Norratia.initialize against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ProvidersTest {
    /**
     * Video links are this prefix followed by the video key.
     */
    private static final String LINK = "https://www.videoshare.example/v/";
    private Activity activity;
    private NorratiaFragment fragment = new NorratiaFragment();
    /**
     * Norratia's shared preferences, where the providers keep tokens, expirations and user names.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        StandIn.start();
        Norratia.initialize(RuntimeEnvironment.getApplication(), StandIn.KEY, StandIn.SECRET, "Game");
        NicoNicoAuth.appId = StandIn.NICO_ID;
        NicoNicoAuth.appSecret = StandIn.NICO_SECRET;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // commitNow attaches the fragment at once, so share calls can use it and its activity
        // right away.
        activity.getFragmentManager().beginTransaction().add(fragment, "f").commitNow();
        prefs = Norratia.getSharedPreferences();
    }

    @After
    public void tearDown() {
        // Clears the email defaults that emailSharesThroughAMailChooser sets, before the next test
        // runs.
        Norratia.setDefaultEmailSubject(null);
        Norratia.setDefaultEmailBody(null);
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls every 20 ms for up to 15 s. Each pass idles the main looper so that callbacks
        // posted from background work run. The condition is checked once more before the deadline
        // assertion fails.
        for (long end = System.currentTimeMillis() + 15000; ; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
        }
    }

    private static String logged(String start) {
        // Returns the first message under the "Norratia" tag that starts with the given text, or
        // null.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Norratia")) {
            if (item.msg.startsWith(start)) return item.msg;
        }
        return null;
    }

    // Opens the WebActivity the login started and follows the user's approval to the callback.
    private WebActivity signIn() throws Exception {
        // The provider's login must have started WebActivity, with the login URL in the "loginUrl"
        // extra.
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), login.getComponent().getClassName());
        WebActivity web = Robolectric.buildActivity(WebActivity.class, login).setup().get();
        // The WebView is the first child of the content view.
        WebView view = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        String loginUrl = login.getStringExtra("loginUrl");
        assertEquals(loginUrl, shadowOf(view).getLastLoadedUrl());
        // Redirects are left unfollowed so that the Location header, the callback the server sends
        // the approved user to, can be read and fed to the WebView client.
        HttpURLConnection approval = (HttpURLConnection) new URL(loginUrl).openConnection();
        approval.setInstanceFollowRedirects(false);
        // The client lets the login page itself load but takes over the callback URL, and handling
        // it ends with the activity finishing.
        assertFalse(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, loginUrl));
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, approval.getHeaderField("Location")));
        await(web::isFinishing);
        return web;
    }

    @Test
    public void emailSharesThroughAMailChooser() {
        Norratia.setDefaultEmailSubject("Default");
        // Both placeholders are replaced with the video link, and the message passed to share
        // becomes the subject.
        Norratia.setDefaultEmailBody("See $(NORRATIA_VIDEO_LINK) or $(NORRATIA_VIDEO_LINK)");
        new EmailShare().share(fragment, "k1", "Hi");
        assertMail("Hi", "See " + LINK + "k1 or " + LINK + "k1");
        Norratia.setDefaultEmailBody("Body");
        new EmailShare().share(fragment, "k2", null);
        // With no placeholder, the link is appended after a blank line. A null message falls back
        // to the default subject.
        assertMail("Default", "Body\n\n" + LINK + "k2");
    }

    private void assertMail(String subject, String body) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, send.getAction());
        assertEquals("mailto:", send.getDataString());
        assertEquals(subject, send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(body, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void lineOpensLineOrOffersTheStore() {
        new LineShare().share(fragment, "k", "Hi");
        Intent line = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, line.getAction());
        assertEquals("line://msg/text/Hi - " + LINK + "k", line.getDataString());
        new LineShare().share(fragment, "k", "50% off #1?");
        // The message is percent-encoded with spaces as %20, so "50% off #1?" becomes
        // "50%25%20off%20%231%3F". A null message leaves the text empty.
        assertEquals("line://msg/text/50%25%20off%20%231%3F - " + LINK + "k", shadowOf(activity).getNextStartedActivity().getDataString());
        new LineShare().share(fragment, "k", null);
        assertEquals("line://msg/text/ - " + LINK + "k", shadowOf(activity).getNextStartedActivity().getDataString());

        // With activity checking on, an intent that nothing resolves is not started. The messaging
        // app therefore counts as missing, and a dialog offers its store page.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        new LineShare().share(fragment, "k", "Hi");
        assertNull(shadowOf(activity).getNextStartedActivity());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("LINE is not installed", shadowOf(dialog).getTitle());
        assertEquals("Install LINE", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
        assertEquals(Norratia.getString("installLineExplanation"), shadowOf(dialog).getMessage());
        assertEquals("Cancel", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
        // Checking is turned off again so that the store intent from the positive button can
        // start.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=jp.naver.line.android", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void facebookLogsInSharesAndLogsOut() throws Exception {
        FacebookShare facebook = new FacebookShare();
        // Starts logged out. Login opens the web sign-in and, once approved, stores the token, an
        // expiration and the user name.
        assertFalse(Norratia.getAuthCenter().isLoggedIn("Facebook"));
        facebook.login(activity);
        signIn();
        assertEquals("Pat Player", facebook.getUsername());
        assertNotNull(prefs.getString("facebook_token", null));
        // The stored expiration is in epoch seconds and lies more than 5000000 s, about 58 days,
        // ahead.
        assertTrue(Long.parseLong(prefs.getString("facebook_expiration", "0")) > System.currentTimeMillis() / 1000 + 5000000);
        assertTrue(Norratia.getAuthCenter().isLoggedIn("Facebook"));
        assertTrue(facebook.isLoggedIn());
        // Logging in while already logged in starts no activity.
        facebook.login(activity);
        assertNull(shadowOf(activity).getNextStartedActivity());

        assertFeedPost(facebook, "k", "Hello");
        assertFeedPost(facebook, "k0", "");  // no default description set: posts an empty message

        facebook.logout();
        assertFalse(facebook.isLoggedIn() || Norratia.getAuthCenter().isLoggedIn("Facebook"));
        // Logout removes every stored preference. A share afterwards fails with status 400, which
        // is logged.
        assertTrue(prefs.getAll().isEmpty());
        facebook.share(fragment, "k2", "Hello");
        await(() -> logged("Could not share video k2 to Facebook: 400") != null);
    }

    private void assertFeedPost(FacebookShare facebook, String videoKey, String message) throws Exception {
        facebook.share(fragment, videoKey, message);
        await(() -> logged("Shared video " + videoKey + " to Facebook") != null);
        // The JSON in the success log carries the new post's id. The server log must then show
        // that id together with the message and link.
        String id = logged("Shared video " + videoKey + " ").replaceAll("(?s).*\"id\":\"(\\w+)\".*", "$1");
        assertTrue(new String(Files.readAllBytes(Paths.get("target/standin.log")))
                .contains("feed post " + id + ": " + message + " " + LINK + videoKey + "\n"));
    }

    @Test
    public void niconicoLogsInRefreshesAndLogsOut() throws Exception {
        NicoNicoShare nico = new NicoNicoShare();
        nico.login(activity);
        WebActivity web = signIn();
        assertEquals("pat_nico", nico.getUsername());
        assertTrue(nico.isLoggedIn() && Norratia.getAuthCenter().isLoggedIn("NicoNico"));
        String token = prefs.getString("niconico_token", null), refresh = prefs.getString("niconico_refresh_token", null);
        assertNotNull(refresh);

        nico.login(activity);  // far from expiry: nothing happens
        assertNull(shadowOf(activity).getNextStartedActivity());
        // An expiration of "1" is long past, so the next login refreshes the token in the
        // background instead of opening a web sign-in.
        prefs.edit().putString("niconico_expiration", "1").commit();
        nico.login(activity);
        await(() -> !token.equals(prefs.getString("niconico_token", null)));
        // Refreshing keeps the refresh token and moves the expiration into the future.
        assertEquals(refresh, prefs.getString("niconico_refresh_token", null));
        assertTrue(Long.parseLong(prefs.getString("niconico_expiration", "0")) > System.currentTimeMillis() / 1000);
        String refreshed = prefs.getString("niconico_token", null);
        // A direct refresh also yields a new token and stores it.
        String again = NicoNicoShare.refreshAccessToken(false).getToken();
        assertNotEquals(refreshed, again);
        assertEquals(again, prefs.getString("niconico_token", null));

        // A code the server did not issue: the failed exchange is logged and the activity finishes.
        WebActivity retry = Robolectric.buildActivity(WebActivity.class, web.getIntent()).setup().get();
        WebView view = (WebView) ((ViewGroup) retry.findViewById(android.R.id.content)).getChildAt(0);
        // The client takes this URL over just as it takes over the real callback, even though the
        // code is bad.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "https://localhost?code=bad"));
        await(retry::isFinishing);
        assertNotNull(logged("Unable to log in to NicoNico"));
        assertEquals(again, prefs.getString("niconico_token", null));

        // A refresh token the server refuses: logged, and the service logs out.
        prefs.edit().putString("niconico_refresh_token", "unknown").putString("niconico_expiration", "1").commit();
        nico.login(activity);
        await(() -> logged("Unable to refresh the NicoNico token") != null);
        assertFalse(Norratia.getAuthCenter().isLoggedIn("NicoNico"));

        nico.logout();
        assertFalse(nico.isLoggedIn());
        assertTrue(prefs.getAll().isEmpty());
        // With no stored refresh token, the static refresh returns null.
        assertNull(NicoNicoShare.refreshAccessToken(false));
    }

    @Test
    public void norratiaActivityLogsInShowsTheProfileAndLogsOut() throws Exception {
        // The container id in which the activity swaps its login and profile fragments.
        final int content = Norratia.getResourceIdByName("id", "norratia_content");
        final NorratiaActivity screens = startScreens();
        Fragment login = screens.getFragmentManager().findFragmentById(content);
        assertTrue(login instanceof NorratiaLoginFragment);
        final View view = login.getView();
        // The error text is filled in asynchronously, so the test awaits its length.
        final TextView error = (TextView) find(view, "norratia_error");
        ((TextView) find(view, "norratia_email")).setText(StandIn.EMAIL);
        ((TextView) find(view, "norratia_password")).setText("wrong");
        find(view, "norratia_login_button").performClick();
        await(() -> error.length() > 0);
        assertEquals("Incorrect email or password.", error.getText().toString());
        // A failed login stores nothing and sets neither login flag.
        assertTrue(prefs.getAll().isEmpty());
        assertFalse(screens.getAccount().isLoggedIn() || Norratia.getAuthCenter().isLoggedIn("Norratia"));

        ((TextView) find(view, "norratia_password")).setText(StandIn.PASSWORD);
        find(view, "norratia_login_button").performClick();
        // A successful login replaces the login fragment with the profile fragment in the same
        // container.
        await(() -> screens.getFragmentManager().findFragmentById(content) instanceof NorratiaProfileFragment);
        assertTrue(Norratia.getAuthCenter().isLoggedIn("Norratia"));
        assertEquals(StandIn.EMAIL, prefs.getString("NorratiaEmail", null));
        assertEquals(StandIn.USERNAME, screens.getAccount().getUsername());

        // Started again, the activity opens on the profile.
        final NorratiaActivity again = startScreens();
        View profile = again.getFragmentManager().findFragmentById(content).getView();
        assertEquals(StandIn.USERNAME, ((TextView) find(profile, "norratia_username")).getText().toString());

        // The server refuses a dead token: the keys and the profile stay, and the flag follows them.
        String token = prefs.getString("NorratiaUserToken", null);
        // The flag is cleared by hand, so awaiting it to turn true shows that the failed logout
        // restored it.
        prefs.edit().putString("NorratiaUserToken", "dead").commit();
        Norratia.getAuthCenter().setLoggedIn("Norratia", false);
        find(profile, "norratia_logout_button").performClick();
        await(() -> Norratia.getAuthCenter().isLoggedIn("Norratia"));
        assertTrue(again.getAccount().isLoggedIn());
        assertTrue(again.getFragmentManager().findFragmentById(content) instanceof NorratiaProfileFragment);
        // With the real token restored, logout succeeds, removes the fragment and clears every
        // preference.
        prefs.edit().putString("NorratiaUserToken", token).commit();
        find(profile, "norratia_logout_button").performClick();
        await(() -> again.getFragmentManager().findFragmentById(content) == null);
        assertTrue(prefs.getAll().isEmpty());
        assertFalse(Norratia.getAuthCenter().isLoggedIn("Norratia"));
    }

    // Starts the SDK's screens from an Intent, as a game does.
    private NorratiaActivity startScreens() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NorratiaActivity.class);
        NorratiaActivity screens = Robolectric.buildActivity(NorratiaActivity.class, intent).setup().get();
        // Idling lets work posted during setup run before the caller looks for the screen's
        // fragment.
        shadowOf(Looper.getMainLooper()).idle();
        return screens;
    }

    private static View find(View root, String id) {
        return root.findViewById(Norratia.getResourceIdByName("id", id));
    }

    @Test
    public void providersHaveIconsLabelsAndUserNames() {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        // One provider of each kind; NorratiaAccount is built with null.
        SocialAuthProvider[] providers = {new EmailShare(), new FacebookShare(), new LineShare(), new NicoNicoShare(),
                new NorratiaAccount(null)};
        String[][] expected = {{"norratia_mail", "norratia_mail_gray", "Email", ""},
                {"norratia_facebook", "norratia_facebook_gray", "Facebook", "uFacebook"},
                {"norratia_line", "norratia_line_gray", "LINE", "uLINE"},
                {"norratia_niconico", "norratia_niconico_gray", "NicoNico", "uNicoNico"},
                {"norratia", "norratia", "Norratia", "uNorratia"}};
        for (int i = 0; i < providers.length; i++) {
            SocialAuthProvider p = providers[i];
            // Stored under the provider name plus "Username". Every provider but EmailShare
            // returns it, and EmailShare returns "".
            prefs.edit().putString(p.getName() + "Username", "u" + p.getName()).commit();
            assertEquals(expected[i][0], res.getResourceEntryName(p.getIcon(true)));
            assertEquals(expected[i][0], res.getResourceEntryName(p.getIconResourceId()));
            // The false icon is the gray variant, except for Norratia, whose two icons are the
            // same.
            assertEquals(expected[i][1], res.getResourceEntryName(p.getIcon(false)));
            // getDrawable checks that the gray icon id also loads.
            assertNotNull(res.getDrawable(p.getIcon(false), null));
            assertEquals(expected[i][2], p.getLabel());
            assertEquals(expected[i][3], p.getUsername());
        }
    }
}
