/*
 * Implements NicoNico's OAuth 2.0 flow. getAuthorizationUrl sends the user to authorize with
 * offline access, and getAccessToken then trades the returned code, passed as the verifier, for
 * tokens at the POST token endpoint. getCredentials stores the access token, the refresh token and
 * an absolute expiry. refreshAccessToken later trades the refresh token for a new Token and tells
 * the shared auth center when that call fails. The JSON token body is read with regular
 * expressions, signRequest adds a bearer header to API calls, and getUserName reads user.nickname
 * from the profile response.
 */
package com.norratia.social.auth;

import com.norratia.android.Norratia;
import com.norratia.social.exceptions.OAuthException;
import com.norratia.social.extractors.AccessTokenExtractor;
import com.norratia.social.model.OAuthConfig;
import com.norratia.social.model.OAuthRequest;
import com.norratia.social.model.Response;
import com.norratia.social.model.Token;
import com.norratia.social.model.Verb;
import com.norratia.social.model.Verifier;
import com.norratia.social.oauth.OAuth20Service;
import com.norratia.social.oauth.OAuthService;
import com.norratia.social.utils.OAuthEncoder;
import com.norratia.social.utils.Preconditions;

import java.util.Calendar;
import java.util.HashMap;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class NicoNicoAuth extends OAuth20Api {
    /**
     * Static and null until a caller sets them; nothing in this class reads them.
     */
    public static String appId = null;
    public static String appSecret = null;

    @Override
    public final AccessTokenExtractor getAccessTokenExtractor() {
        return new AccessTokenExtractor() {
            @Override
            public final Token extract(String response) {
                Preconditions.checkEmptyString(response,
                        "Response body is incorrect. Can't extract a token from an empty string");

                // The access_token value is taken from between quotes and may not contain '&' or
                // '"'. At most one whitespace character is allowed on each side of the colon, so a
                // key followed by two spaces before the colon does not match.
                Matcher matcher = Pattern.compile(
                        "\"access_token\"\\s?:\\s?\"([^&\"]+)\"").matcher(
                        response);
                if (matcher.find()) {
                    String token = OAuthEncoder.decode(matcher.group(1));
                    Token accessToken = new Token(token, "", response);
                    // refresh_token is optional; when it is missing setRefreshToken is not called.
                    Matcher refreshMatcher = Pattern.compile("\"refresh_token\"\\s?:\\s?\"([^&\"]+)\"").matcher(response);
                    if (refreshMatcher.find()) {
                        String refreshToken = OAuthEncoder.decode(refreshMatcher.group(1));
                        accessToken.setRefreshToken(refreshToken);
                    }

                    // expires_in is an unquoted number ending at ',', '}', whitespace or '&'. For
                    // example, "\"expires_in\": 3600," yields "3600".
                    Matcher expiresMatcher = Pattern.compile("\"expires_in\"\\s?:\\s?([^&,}\\s]+)").matcher(response);
                    if (expiresMatcher.find()) {
                        // Stored as the relative lifetime in seconds; getCredentials later adds
                        // the current time to it.
                        String expiration = OAuthEncoder.decode(expiresMatcher.group(1));
                        accessToken.setExpiration(expiration);
                    }

                    return accessToken;
                } else {
                    // A body without access_token, such as an error object, raises OAuthException
                    // carrying the full body.
                    throw new OAuthException(
                            "Response body is incorrect. Can't extract a token from this: '"
                            + response + "'", null);
                }
            }
        };
    }

    @Override
    public final OAuthService createService(OAuthConfig config) {
        return new NicoNicoProfile(this, config);
    }

    @Override
    public final String getAuthorizationUrl(OAuthConfig config) {
        // response_type=code and offline=true are always sent; the callback is URL-encoded, and
        // the encoded scope is added only when the config has one.
        if (config.hasScope())
            return String.format("https://oauth.nicovideo.jp/oauth2/authorize?response_type=code&client_id=%s&redirect_uri=%s&offline=true&scope=%s",
                                 config.getApiKey(), OAuthEncoder.encode(config.getCallback()), OAuthEncoder.encode(config.getScope()));
        else
            return String.format("https://oauth.nicovideo.jp/oauth2/authorize?response_type=code&client_id=%s&redirect_uri=%s&offline=true",
                       config.getApiKey(), OAuthEncoder.encode(config.getCallback()));
    }

    @Override
    public final String getAccessTokenEndpoint() {
        return "https://oauth.nicovideo.jp/oauth2/token";
    }

    @Override
    public final Verb getAccessTokenVerb() {
        // POST makes both token requests in NicoNicoProfile take the body-parameter branch of
        // their switch.
        return Verb.POST;
    }

    final class NicoNicoProfile extends OAuth20Service {
        /**
         * These are kept so the overrides below can build token requests themselves.
         */
        private OAuth20Api provider;
        private OAuthConfig config;

        public NicoNicoProfile(OAuth20Api provider, OAuthConfig config) {
            super(provider, config);
            this.provider = provider;
            this.config = config;
        }

        @Override
        public final Token getAccessToken(Token requestToken, Verifier verifier) {
            // The verb and endpoint come from the provider, so with this API it is a POST to the
            // token endpoint; requestToken is not used.
            OAuthRequest request = new OAuthRequest(provider.getAccessTokenVerb(), provider.getAccessTokenEndpoint());

            // The POST branch sends the code from the verifier, the client credentials, the same
            // callback used in the authorization URL and grant_type=authorization_code. The
            // default branch puts these in the query string instead and adds the scope; it runs
            // only for a verb other than POST.
            switch (provider.getAccessTokenVerb()) {
            case POST:
                request.addBodyParameter("client_id", config.getApiKey());
                request.addBodyParameter("client_secret", config.getApiSecret());
                request.addBodyParameter("code", verifier.getValue());
                request.addBodyParameter("redirect_uri", config.getCallback());
                request.addBodyParameter("grant_type", "authorization_code");
                break;
            default:
                request.addQuerystringParameter("client_id", config.getApiKey());
                request.addQuerystringParameter("client_secret", config.getApiSecret());
                request.addQuerystringParameter("code", verifier.getValue());
                request.addQuerystringParameter("redirect_uri", config.getCallback());
                if (config.hasScope())
                    request.addQuerystringParameter("scope", config.getScope());
                break;
            }
            // The body is parsed whatever the HTTP status; an error body without access_token
            // makes the extractor throw OAuthException.
            Response response = request.send();

            return provider.getAccessTokenExtractor().extract(response.getBody());
        }

        @Override
        public final Token refreshAccessToken(Verifier refreshToken) {
            // Uses the same endpoint and verb as the code exchange.
            OAuthRequest request = new OAuthRequest(provider.getAccessTokenVerb(), provider.getAccessTokenEndpoint());

            switch (provider.getAccessTokenVerb()) {
            case POST:
                request.addBodyParameter("client_id", config.getApiKey());
                request.addBodyParameter("client_secret", config.getApiSecret());
                // A refresh sends the stored refresh token with grant_type=refresh_token and no
                // code or redirect_uri.
                request.addBodyParameter("refresh_token", refreshToken.getValue());
                request.addBodyParameter("grant_type", "refresh_token");
                break;
            default:
                break;
            }

            Response response = request.send();
            // On a failed status the auth center is told which service failed, but parsing still
            // runs next, so an error body then ends in OAuthException from the extractor.
            if (!response.isSuccessful()) {
                Norratia.getAuthCenter().onRefreshFailed(this);
            }

            return provider.getAccessTokenExtractor().extract(response.getBody());
        }

        @Override
        public final HashMap<String, String> getCredentials(Token token) {
            HashMap<String, String> cred = new HashMap<String, String>();
            // The refresh token is kept in the map next to the access token so that a later
            // refresh has a value to send.
            cred.put("niconico_token", token.getToken());
            cred.put("niconico_refresh_token", token.getRefreshToken());
            String exp = null;
            if (token.getExpiration() != null) {
                try {
                    Calendar currentDate = Calendar.getInstance(TimeZone
                            .getTimeZone("UTC"));
                    // Same conversion as the other services: now in epoch seconds plus expires_in,
                    // for example 1700000000 plus "3600" gives "1700003600"; a non-numeric value
                    // leaves exp null.
                    long timestamp = currentDate.getTimeInMillis() / 1000;
                    timestamp += Long.parseLong(token.getExpiration());
                    exp = Long.valueOf(timestamp).toString();
                } catch (Exception e) {
                    // expiration is not a valid number
                    System.out
                            .println("Invalid expiration: " + token.getExpiration());
                }
            }
            cred.put("niconico_expiration", exp);
            return cred;
        }

        @Override
        public final void logout() {
            // Only clears the shared logged-in flag under "NicoNico".
            Norratia.getAuthCenter().setLoggedIn("NicoNico", false);
        }

        @Override
        public final String getServiceName() {
            return "NicoNico";
        }

        @Override
        public final String getProfileUrl() {
            return "https://tool-upload.smilevideo.jp/auth";
        }

        @Override
        public final String getUserName(Response response) {
            // Try to get the user name from NicoNico
            JSONObject jsonObj = null;
            String username = null;
            try {
                jsonObj = new JSONObject(response.getBody());
                // Needs a "user" object with a "nickname" field. {"user":{"nickname":"kai"}} gives
                // "kai", and a missing field gives null. A "user" value that is not an object, or
                // a body that is not JSON, throws JSONException, which is printed, and null is
                // returned.
                if (jsonObj.has("user") && jsonObj.getJSONObject("user").has("nickname")) {
                    username = jsonObj.getJSONObject("user").getString("nickname");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return username;
        }

        @Override
        public final void signRequest(Token accessToken,
                OAuthRequest request) {
            // Each signed request gets the access token as a bearer Authorization header plus
            // format=json in the query string; the inherited signing is not called.
            request.addHeader("Authorization", "Bearer " + accessToken.getToken());
            request.addQuerystringParameter("format", "json");
        }
    }
}
