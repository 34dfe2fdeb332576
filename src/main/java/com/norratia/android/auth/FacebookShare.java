/*
 * Posts a video link to the user's Facebook feed and keeps login state in shared preferences as a
 * token plus an expiration in seconds since the epoch. login returns early while the stored token
 * is still good, and otherwise opens WebActivity with everything needed to run the OAuth flow.
 * share builds a POST request with the link, message, an optional app action and the access token,
 * then hands it to TwitterPostTask to run. isLoggedIn and share both rely on getValidToken, and
 * logout removes the same keys that it reads.
 */
package com.norratia.android.auth;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import app.media.source.NorratiaFragment;

import com.norratia.social.auth.FacebookAuth;
import com.norratia.social.builder.ServiceBuilder;
import com.norratia.social.model.OAuthRequest;
import com.norratia.social.model.Token;
import com.norratia.social.model.Verb;
import com.norratia.social.oauth.OAuthService;
import com.norratia.android.TwitterPostTask;
import com.norratia.android.Norratia;
import com.norratia.android.WebActivity;

import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public final class FacebookShare extends SocialAuthProvider {
    // Returns the stored token only while it stays valid for more than 20 more minutes.
    private static Token getValidToken() {
        boolean expired;
        SharedPreferences sharedPreferences = Norratia.getSharedPreferences();
        String expirationString = sharedPreferences.getString("facebook_expiration", null);
        if (expirationString != null) {
            try {
                // Both sides are in seconds: now is UTC millis divided by 1000, plus a 1200 second
                // margin. With now at 1,000,000, an expiration of 1,001,200 counts as expired and
                // one of 1,001,201 does not. A value that does not parse also counts as expired.
                expired = Long.parseLong(expirationString) <= Long.valueOf(Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTimeInMillis() / 1000).longValue() + 1200;
            } catch (Exception e) {
                System.out.println("Could not parse expiration: " + expirationString);
                expired = true;
            }
        } else {
            expired = true;
        }
        if (expired) {
            return null;
        }
        // The token secret is always empty. If an expiration is stored but no token, this gives a
        // token with an empty key instead of null.
        return new Token(sharedPreferences.getString("facebook_token", ""), "");
    }

    @Override
    public final void logout() {
        // The username key matches the one the base getUsername builds from the name, so the shown
        // username clears along with the token.
        Norratia.getSharedPreferences().edit().remove("facebook_token").remove("facebook_expiration").remove("FacebookUsername").apply();
        Norratia.getAuthCenter().setLoggedIn("Facebook", false);
    }

    @Override
    public final void share(NorratiaFragment fragment, String videoKey, String message) {
        if (message == null) {
            message = "";
        }
        // The service is built with the same key, secret, scope and callback that login passes to
        // WebActivity, and it is only handed to the post task here.
        OAuthService authenticationProxy = new ServiceBuilder().provider(FacebookAuth.class).apiKey(FacebookAuth.appId).apiSecret(FacebookAuth.appSecret).scope("publish_actions").callback("http://videoshare.example/").build();
        // An empty message, including one that was null, is replaced by the default description.
        if (message == null || message.equals("")) {
            message = Norratia.getDefaultFacebookDescription();
        }
        String link = "https://www.videoshare.example/v/" + videoKey;
        OAuthRequest request = new OAuthRequest(Verb.POST, "https://graph.facebook.com/v2.0/me/feed");
        request.addBodyParameter("link", link);
        request.addBodyParameter("message", message);
        // The action is only added when an application link is set. It is sent as a JSON string
        // with a "Get <app name>" label. If the JSON cannot be built, the trace is printed and the
        // post goes out without actions.
        if (!Norratia.getApplicationLink().equals("")) {
            JSONObject actionJSON = new JSONObject();
            try {
                actionJSON.put("name", "Get " + Norratia.getApplicationName());
                actionJSON.put("link", Norratia.getApplicationLink());
                request.addBodyParameter("actions", actionJSON.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Token token = getValidToken();
        // Without a valid stored token, the request carries the empty token instead.
        request.addBodyParameter("access_token", (token == null ? Token.EMPTY : token).getToken());
        // The request runs asynchronously. share returns before the post completes and reports
        // nothing to the fragment.
        new TwitterPostTask(request, authenticationProxy, videoKey).execute(new Void[0]);
    }

    @Override
    public final void login(Context context) {
        SharedPreferences sharedPreferences = Norratia.getSharedPreferences();
        // An early return needs three things: a stored token, an expiration, and a parsed value
        // more than 1200 seconds ahead. An unparseable expiration falls through to a fresh login,
        // as does a missing one.
        if (sharedPreferences.getString("facebook_token", null) != null) {
            String expirationString = sharedPreferences.getString("facebook_expiration", null);
            if (expirationString != null) {
                try {
                    if (Long.parseLong(expirationString) > Long.valueOf(Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTimeInMillis() / 1000).longValue() + 1200) {
                        return;
                    }
                } catch (Exception e) {
                    System.out.println("Could not parse expiration: " + expirationString);
                }
            }
        }
        OAuthService authenticationProxy = new ServiceBuilder().provider(FacebookAuth.class).apiKey(FacebookAuth.appId).apiSecret(FacebookAuth.appSecret).scope("publish_actions").callback("http://videoshare.example/").build();
        // WebActivity receives the authorization URL plus the provider class, key, secret, scope,
        // callback and OAuth version, so it can rebuild the same service for the token exchange.
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("loginUrl", authenticationProxy.getAuthorizationUrl(null));
        intent.putExtra("class", FacebookAuth.class);
        intent.putExtra("apiKey", FacebookAuth.appId);
        intent.putExtra("apiSecret", FacebookAuth.appSecret);
        intent.putExtra("scope", "publish_actions");
        intent.putExtra("callback", "http://videoshare.example/");
        intent.putExtra("oauth", authenticationProxy.getVersion());
        context.startActivity(intent);
    }

    @Override
    public final boolean isLoggedIn() {
        return getValidToken() != null;
    }

    @Override
    public final String getName() {
        return "Facebook";
    }
}
