/*
 * Implements Facebook's OAuth 2.0 settings: the dialog URL a user is sent to, the token endpoint,
 * a parser for the token response, and a factory for the per-user service object. The extractor
 * reads a form-encoded body such as access_token=...&expires=... into a Token. FacebookProfile
 * then turns that Token into a credential map whose expiry is an absolute time in epoch seconds.
 * It also builds a display name from the profile JSON. Logout only clears the "Facebook" logged-in
 * flag in the shared auth center.
 */
package com.norratia.social.auth;

import com.norratia.android.Norratia;
import com.norratia.social.exceptions.OAuthException;
import com.norratia.social.extractors.AccessTokenExtractor;
import com.norratia.social.model.OAuthConfig;
import com.norratia.social.model.Response;
import com.norratia.social.model.Token;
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

public class FacebookAuth extends OAuth20Api {
    /**
     * Public, static and mutable, so callers can set the app id and secret before building a
     * config; nothing in this class reads them.
     */
    public static String appId = "YOUR_FACEBOOK_APP_ID";
    public static String appSecret = "YOUR_FACEBOOK_APP_SECRET";

    @Override
    public final AccessTokenExtractor getAccessTokenExtractor() {
        return new AccessTokenExtractor() {
            @Override
            public final Token extract(String response) {
                Preconditions.checkEmptyString(response,
                        "Response body is incorrect. Can't extract a token from an empty string");

                // Captures everything after access_token= up to the next '&' or the end of the
                // body; for "access_token=abc&expires=5183999" group 1 is "abc", which is then
                // passed through OAuthEncoder.decode.
                Matcher matcher = Pattern.compile("access_token=([^&]+)")
                        .matcher(response);
                if (matcher.find()) {
                    String token = OAuthEncoder.decode(matcher.group(1));
                    // The secret is empty because this OAuth 2.0 flow uses only the token string;
                    // the whole response string is passed along as well.
                    Token accessToken = new Token(token, "", response);

                    // expires is optional; when it is absent setExpiration is never called, and
                    // getCredentials stores null for facebook_expiration. The sample body above
                    // gives "5183999".
                    Matcher matcher2 = Pattern.compile("expires=([^&]+)")
                            .matcher(response);
                    if (matcher2.find()) {
                        accessToken.setExpiration(OAuthEncoder.decode(matcher2.group(1)));
                    }

                    return accessToken;
                } else {
                    // A body without access_token is treated as an error, and the whole body goes
                    // into the message so the caller can see what came back.
                    throw new OAuthException(
                            "Response body is incorrect. Can't extract a token from this: '"
                                    + response + "'", null);
                }
            }
        };
    }

    @Override
    public final OAuthService createService(
            OAuthConfig config) {
        // Each call builds a new FacebookProfile bound to this API object and the given config.
        return new FacebookProfile(this, config);
    }

    @Override
    public final String getAuthorizationUrl(OAuthConfig config) {
        // The callback must be a real URL because the authorization code is sent back to it; an
        // out-of-band callback is refused here.
        Preconditions.checkValidUrl(config.getCallback(),
                "Must provide a valid url as callback. Facebook does not support OOB");

        // The callback and scope are URL-encoded by OAuthEncoder while the API key is inserted as
        // is; the scope parameter appears only when the config has one.
        if (config.hasScope()) {
            return String
                    .format("https://www.facebook.com/v2.0/dialog/oauth?client_id=%s&redirect_uri=%s&scope=%s",
                            config.getApiKey(), OAuthEncoder.encode(config.getCallback()), OAuthEncoder.encode(config.getScope()));
        } else {
            return String
                    .format("https://www.facebook.com/v2.0/dialog/oauth?client_id=%s&redirect_uri=%s",
                            config.getApiKey(), OAuthEncoder.encode(config.getCallback()));
        }
    }

    @Override
    public final String getAccessTokenEndpoint() {
        return "https://graph.facebook.com/v2.0/oauth/access_token";
    }

    /**
     * Inner (non-static) class, so each instance keeps a reference to the FacebookAuth that
     * created it.
     */
    final class FacebookProfile extends OAuth20Service {
        public FacebookProfile(
                OAuth20Api provider,
                OAuthConfig config) {
            super(provider, config);
        }

        @Override
        public final HashMap<String, String> getCredentials(
                Token accessToken) {
            HashMap<String, String> cred = new HashMap<String, String>();
            cred.put("facebook_token", accessToken.getToken());
            // exp stays null when the token has no expiration or the value is not a whole number,
            // and the map then holds null under facebook_expiration.
            String exp = null;
            if (accessToken.getExpiration() != null) {
                try {
                    Calendar currentDate = Calendar.getInstance(TimeZone
                            .getTimeZone("UTC"));
                    // Turns the relative lifetime in seconds into an absolute epoch time, for
                    // example now 1700000000 plus "5183999" gives "1705183999"; the UTC zone does
                    // not affect getTimeInMillis, which is always epoch-based.
                    long timestamp = currentDate.getTimeInMillis() / 1000;
                    timestamp += Long.parseLong(accessToken.getExpiration());
                    exp = Long.valueOf(timestamp).toString();
                } catch (Exception e) {
                    // expiration is not a valid number
                    System.out
                            .println("Invalid expiration: " + accessToken.getExpiration());
                }
            }
            cred.put("facebook_expiration", exp);
            return cred;
        }

        @Override
        public final void logout() {
            // Only flips the shared logged-in flag under the name "Facebook"; the token itself is
            // not revoked here.
            Norratia.getAuthCenter().setLoggedIn("Facebook", false);
        }

        @Override
        public final String getServiceName() {
            return "Facebook";
        }

        @Override
        public final String getProfileUrl() {
            return "https://graph.facebook.com/v2.0/me";
        }

        @Override
        public final String getUserName(Response response) {
            // Try to get the user name from Facebook
            JSONObject jsonObj = null;
            String username = null;
            try {
                // A body that is not a JSON object throws JSONException, which is printed, and the
                // method then returns null.
                jsonObj = new JSONObject(response.getBody());
                // Yields first_name alone, first_name plus a space plus last_name, or last_name
                // alone; {"first_name":"Jo","last_name":"Doe"} gives "Jo Doe", and neither field
                // gives null.
                if (jsonObj.has("first_name")) {
                    username = jsonObj.getString("first_name");
                    if (jsonObj.has("last_name")) {
                        username += " " + jsonObj.getString("last_name");
                    }
                } else if (jsonObj.has("last_name")) {
                    username = jsonObj.getString("last_name");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return username;
        }
    }
}
