/*
 * Tests, under Robolectric, the three OAuth 2.0 providers (Facebook, NicoNico and YouTube). Each
 * case goes through a service built by ServiceBuilder or through the provider's own access-token
 * extractor. The first test covers the authorization URL each provider builds and how it encodes
 * the callback and scope. The second covers how token replies are parsed into Token objects. The
 * third covers how getCredentials turns a relative lifetime in seconds into an absolute time,
 * keyed by a per-provider prefix.
 */
package com.norratia.social;

import static org.junit.Assert.*;

import com.norratia.social.builder.ServiceBuilder;
import com.norratia.social.auth.Api;
import com.norratia.social.auth.FacebookAuth;
import com.norratia.social.auth.NicoNicoAuth;
import com.norratia.social.auth.OAuth20Api;
import com.norratia.social.auth.YouTubeAuth;
import com.norratia.social.exceptions.OAuthException;
import com.norratia.social.model.Token;
import com.norratia.social.oauth.OAuthService;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TokenRepliesTest {
    /**
     * Every service shares the client id "id" and secret "secret". Scope and callback may be null,
     * and the first test shows that a null scope leaves the scope parameter out entirely.
     */
    private static OAuthService service(Class<? extends Api> api, String scope, String callback) {
        return new ServiceBuilder().provider(api).apiKey("id").apiSecret("secret").scope(scope).callback(callback).build();
    }

    @Test
    public void authorizationUrlsCarryClientCallbackAndScopeWhenSet() {
        // The callback is percent-encoded into redirect_uri. The scope, when set, is appended
        // last, so the URL without a scope is a prefix of the URL with one.
        String fb = "https://www.facebook.com/v2.0/dialog/oauth?client_id=id&redirect_uri=http%3A%2F%2Fv.example%2F";
        assertEquals(fb + "&scope=publish_actions",
                service(FacebookAuth.class, "publish_actions", "http://v.example/").getAuthorizationUrl(null));
        assertEquals(fb, service(FacebookAuth.class, null, "http://v.example/").getAuthorizationUrl(null));
        // NicoNico and Google both add response_type=code and offline=true around the client id
        // and callback, which Facebook's URL lacks.
        String nico = "https://oauth.nicovideo.jp/oauth2/authorize?response_type=code&client_id=id&redirect_uri=https%3A%2F%2Flocalhost&offline=true";
        // The space in the scope must come out as %20, not as the form-style plus sign.
        assertEquals(nico + "&scope=user.videos.add%20user",
                service(NicoNicoAuth.class, "user.videos.add user", "https://localhost").getAuthorizationUrl(null));
        assertEquals(nico, service(NicoNicoAuth.class, null, "https://localhost").getAuthorizationUrl(null));
        String google = "https://accounts.google.com/o/oauth2/auth?response_type=code&client_id=id&redirect_uri=https%3A%2F%2Flocalhost&offline=true";
        // A literal plus in the scope is escaped to %2B, so the server cannot read it back as a
        // space.
        assertEquals(google + "&scope=a%2Bb", service(YouTubeAuth.class, "a+b", "https://localhost").getAuthorizationUrl(null));
        assertEquals(google, service(YouTubeAuth.class, null, "https://localhost").getAuthorizationUrl(null));
        // Facebook refuses a callback that is not a URL by throwing IllegalArgumentException while
        // the URL is built. Only Facebook is checked with "oob" here.
        try {
            service(FacebookAuth.class, null, "oob").getAuthorizationUrl(null);
            fail("Facebook took a callback that is not a URL");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void tokenRepliesAreReadAndRepliesWithoutTokenThrow() {
        // Facebook's reply is form-encoded rather than JSON, and its values are percent-decoded
        // ("a%2Fb" becomes "a/b"). The expires value stays a string of seconds.
        Token fb = new FacebookAuth().getAccessTokenExtractor().extract("access_token=a%2Fb&expires=5183999");
        assertEquals("a/b", fb.getToken());
        assertEquals("5183999", fb.getExpiration());
        // A Facebook reply with no expires field still yields a token, with a null expiration.
        assertNull(new FacebookAuth().getAccessTokenExtractor().extract("access_token=a").getExpiration());
        // The JSON reader must cope with spaces around colons. It returns the numeric expires_in
        // 3600 as the string "3600".
        Token nico = new NicoNicoAuth().getAccessTokenExtractor()
                .extract("{\"access_token\": \"n1\",\"expires_in\" : 3600,\"refresh_token\":\"r1\"}");
        assertEquals("n1", nico.getToken());
        assertEquals("r1", nico.getRefreshToken());
        assertEquals("3600", nico.getExpiration());
        assertEquals("60", new NicoNicoAuth().getAccessTokenExtractor()
                .extract("{\"access_token\":\"n2\",\"expires_in\":60}").getExpiration());
        assertEquals("60", new YouTubeAuth().getAccessTokenExtractor()
                .extract("{\"access_token\":\"y2\",\"expires_in\":60}").getExpiration());
        // A Google reply that carries only access_token gives null refresh token and null
        // expiration rather than throwing.
        Token google = new YouTubeAuth().getAccessTokenExtractor().extract("{\"access_token\":\"y1\"}");
        assertEquals("y1", google.getToken());
        assertNull(google.getRefreshToken());
        assertNull(google.getExpiration());
        // Each of the three extractors, including Facebook's form-based one, must throw
        // OAuthException on a reply that lacks access_token.
        for (OAuth20Api api : new OAuth20Api[] {new FacebookAuth(), new NicoNicoAuth(), new YouTubeAuth()}) {
            try {
                api.getAccessTokenExtractor().extract("{\"error\":\"invalid_grant\"}");
                fail(api + " read a reply without access_token");
            } catch (OAuthException expected) {
            }
        }
    }

    /**
     * The credential keys are the prefix plus "_token" and "_expiration", with prefixes
     * "facebook", "niconico" and "youtube".
     */
    @Test
    public void credentialsTurnExpiresIntoAnAbsoluteTimeOrNull() {
        checkExpiration(FacebookAuth.class, "facebook");
        checkExpiration(NicoNicoAuth.class, "niconico");
        checkExpiration(YouTubeAuth.class, "youtube");
    }

    private static void checkExpiration(Class<? extends Api> api, String prefix) {
        OAuthService service = service(api, null, "https://localhost");
        Token token = new Token("t", "");
        token.setExpiration("3600");
        // The current time in epoch seconds is read just before getCredentials, so a 3600-second
        // lifetime must land in [now+3600, now+3605]. With now=1000 that is 4600 to 4605; the
        // 5-second slack covers the clock moving between the two reads.
        long now = System.currentTimeMillis() / 1000;
        Map<String, String> credentials = service.getCredentials(token);
        assertEquals("t", credentials.get(prefix + "_token"));
        long expiration = Long.parseLong(credentials.get(prefix + "_expiration"));
        assertTrue(prefix, expiration >= now + 3600 && expiration <= now + 3605);
        // A lifetime that is not a number must not throw. It must leave the _expiration key
        // present but mapped to null, not missing.
        token.setExpiration("soon");
        credentials = service.getCredentials(token);
        assertTrue(credentials.containsKey(prefix + "_expiration"));
        assertNull(credentials.get(prefix + "_expiration"));
    }
}
