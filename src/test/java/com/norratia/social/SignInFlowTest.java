/*
 * Exercises Facebook, NicoNico, YouTube and Twitter sign-in end to end. Each test builds a service
 * with ServiceBuilder, requests its authorization URL and reads the code or verifier from the 302
 * redirect, exchanges it for a token, then signs a profile request with that token and parses the
 * user name. StandIn must be started first so the services' https URLs reach the local server.
 */
package com.norratia.social;

import static org.junit.Assert.*;

import com.norratia.social.builder.ServiceBuilder;
import com.norratia.android.Norratia;
import com.norratia.android.StandIn;
import com.norratia.social.auth.Api;
import com.norratia.social.auth.FacebookAuth;
import com.norratia.social.auth.NicoNicoAuth;
import com.norratia.social.auth.TwitterAuth;
import com.norratia.social.auth.YouTubeAuth;
import com.norratia.social.exceptions.OAuthException;
import com.norratia.social.model.OAuthRequest;
import com.norratia.social.model.Response;
import com.norratia.social.model.Token;
import com.norratia.social.model.Verb;
import com.norratia.social.model.Verifier;
import com.norratia.social.oauth.OAuth10aService;
import com.norratia.social.oauth.OAuthService;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Runs each service's sign-in against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SignInFlowTest {
    @Before
    public void setUp() {
        // Starting the server first installs the https handler before any service opens a
        // connection.
        StandIn.start();
        Norratia.initialize(RuntimeEnvironment.getApplication(), StandIn.KEY, StandIn.SECRET, "Game");
    }

    private static OAuthService service(Class<? extends Api> api, String key, String secret, String callback) {
        // Every service gets scope "user"; only the callback differs per test.
        return new ServiceBuilder().provider(api).apiKey(key).apiSecret(secret).scope("user").callback(callback).build();
    }

    // The user's approval: the authorize page's redirect, read with redirects off.
    private static String approve(String url, String name) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setInstanceFollowRedirects(false);
        assertEquals(302, connection.getResponseCode());
        // Takes the named parameter's raw value from the redirect: for ...?code=abc&state=1 and
        // name "code" it returns "abc", without URL-decoding.
        Matcher matcher = Pattern.compile("[?&]" + name + "=([^&]+)").matcher(connection.getHeaderField("Location"));
        assertTrue(matcher.find());
        return matcher.group(1);
    }

    /**
     * Signing adds the token to a GET on the service's profile URL; each service parses the user
     * name from its own response format.
     */
    private static String userName(OAuthService service, Token token) {
        OAuthRequest request = new OAuthRequest(Verb.GET, service.getProfileUrl());
        service.signRequest(token, request);
        return service.getUserName(request.send());
    }

    @Test
    public void facebookExchangesTheCodeByGetAndSignsWithAccessToken() throws Exception {
        // Facebook takes FacebookAuth's own static app id and secret rather than StandIn's. The
        // null request token reflects an OAuth 2 flow, which has none.
        OAuthService facebook = service(FacebookAuth.class, FacebookAuth.appId, FacebookAuth.appSecret, "http://v.example/");
        Token token = facebook.getAccessToken(null, new Verifier(approve(facebook.getAuthorizationUrl(null), "code")));
        assertEquals("5183999", token.getExpiration());
        assertEquals("Pat Player", userName(facebook, token));
    }

    @Test
    public void niconicoExchangesTheCodeByPostAndSignsWithBearer() throws Exception {
        OAuthService nico = service(NicoNicoAuth.class, StandIn.NICO_ID, StandIn.NICO_SECRET, "https://localhost");
        Token token = nico.getAccessToken(null, new Verifier(approve(nico.getAuthorizationUrl(null), "code")));
        assertEquals("pat_nico", userName(nico, token));
    }

    @Test
    public void youTubeRefreshesAndLogsOutWhenRefreshFails() throws Exception {
        OAuthService youTube = service(YouTubeAuth.class, StandIn.YOUTUBE_ID, StandIn.YOUTUBE_SECRET, "https://localhost");
        Token token = youTube.getAccessToken(null, new Verifier(approve(youTube.getAuthorizationUrl(null), "code")));
        assertEquals("3600", token.getExpiration());
        // The refresh token is handed over wrapped in a Verifier; the new access token must differ
        // from the first.
        Token refreshed = youTube.refreshAccessToken(new Verifier(token.getRefreshToken()));
        assertNotEquals(token.getToken(), refreshed.getToken());
        assertEquals("Pat Player", userName(youTube, refreshed));
        // Marking YouTube as logged in makes the logout on a failed refresh observable.
        Norratia.getAuthCenter().setLoggedIn("YouTube", true);
        try {
            youTube.refreshAccessToken(new Verifier("unknown"));
            fail("refreshed with an unknown refresh token");
        } catch (OAuthException expected) {
        }
        assertFalse(Norratia.getAuthCenter().isLoggedIn("YouTube"));
    }

    @Test
    public void twitterSignsTokenRequestsAndRequestsWithParameters() throws Exception {
        OAuth10aService twitter = (OAuth10aService) service(TwitterAuth.class, StandIn.TWITTER_KEY, StandIn.TWITTER_SECRET,
                "https://localhost/back");
        Token requestToken = twitter.getRequestToken();
        String url = twitter.getAuthorizationUrl(requestToken);
        // The URL still names api.twitter.com; redirection to the local server happens only when a
        // connection is opened.
        assertEquals("https://api.twitter.com/oauth/authorize?oauth_token=" + requestToken.getToken(), url);
        String verifier = approve(url, "oauth_verifier");
        try {
            // A rejected verifier must not use up the request token, since the correct verifier is
            // exchanged afterwards.
            twitter.getAccessToken(requestToken, new Verifier("wrong"));
            fail("got an access token with a wrong verifier");
        } catch (OAuthException expected) {
        }
        Token access = twitter.getAccessToken(requestToken, new Verifier(verifier));
        OAuthRequest request = new OAuthRequest(Verb.POST, twitter.getProfileUrl());
        // Space, plus, asterisk, tilde and a non-ASCII letter in query and body test
        // percent-encoding in the signature base string; a 200 means the server computed the same
        // signature.
        request.addQuerystringParameter("q", "a b+c");
        request.addBodyParameter("status", "*~é!");
        twitter.signRequest(access, request);
        Response response = request.send();
        assertEquals(200, response.getCode());
        assertEquals("@patplayer", twitter.getUserName(response));
        request = new OAuthRequest(Verb.GET, twitter.getProfileUrl());
        // Same token with another secret gives a different signature, which the server rejects
        // with 401.
        twitter.signRequest(new Token(access.getToken(), "other secret"), request);
        assertEquals(401, request.send().getCode());
    }
}
