/*
 * Implements Twitter's OAuth 1.0a flow: the request-token endpoint, the access-token endpoint, and
 * the authorize URL built from a request token. createService returns a TwitterProfile bound to
 * the config. That object stores the token and secret in a credential map and reads screen_name
 * from the profile JSON. On logout it only clears the "Twitter" flag in the shared auth center.
 */
package com.norratia.social.auth;

import com.norratia.android.Norratia;
import com.norratia.social.model.OAuthConfig;
import com.norratia.social.model.Response;
import com.norratia.social.model.Token;
import com.norratia.social.oauth.OAuth10aService;
import com.norratia.social.oauth.OAuthService;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class TwitterAuth extends OAuth10aApi {
    @Override
    public final OAuthService createService(OAuthConfig config) {
        return new TwitterProfile(this, config);
    }

    @Override
    public final String getAuthorizationUrl(Token requestToken) {
        // If formatting throws, for example because requestToken is null, the exception is printed
        // and null is returned; the token is inserted without encoding.
        String ret = null;
        try {
            ret = String.format("https://api.twitter.com/oauth/authorize?oauth_token=%s", requestToken.getToken());
        } catch (Exception ex) {
            System.out.println(ex.toString());
        }
        return ret;
    }

    @Override
    public final String getRequestTokenEndpoint() {
        return "https://api.twitter.com/oauth/request_token";
    }

    @Override
    public final String getAccessTokenEndpoint() {
        return "https://api.twitter.com/oauth/access_token";
    }

    final class TwitterProfile extends OAuth10aService {
        public TwitterProfile(OAuth10aApi provider,
                OAuthConfig config) {
            super(provider, config);
        }

        @Override
        public final void logout() {
            Norratia.getAuthCenter().setLoggedIn("Twitter", false);
        }

        @Override
        public final String getServiceName() {
            return "Twitter";
        }

        @Override
        public final String getProfileUrl() {
            return "https://api.twitter.com/1.1/account/verify_credentials.json";
        }

        @Override
        public final String getUserName(Response response) {
            // Try to get the user name from Twitter
            JSONObject jsonObj = null;
            String yourname = null;
            try {
                jsonObj = new JSONObject(response.getBody());
                // {"screen_name":"jo"} gives "@jo"; a missing field, or a body that is not JSON,
                // gives null.
                if (jsonObj.has("screen_name")) {
                    String name = jsonObj.getString("screen_name");
                    yourname = "@" + name;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return yourname;
        }

        @Override
        public final HashMap<String, String> getCredentials(Token token) {
            HashMap<String, String> cred = new HashMap<String, String>();
            // Both token and secret are kept because OAuth 1.0a signs requests with both; unlike
            // the OAuth 2.0 services, no expiration is stored.
            cred.put("twitter_token", token.getToken());
            cred.put("twitter_secret", token.getSecret());
            return cred;
        }
    }
}
