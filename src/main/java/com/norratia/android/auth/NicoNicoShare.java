/*
 * Manages a NicoNico OAuth login kept in shared preferences as an access token, a refresh token
 * and an expiration in seconds. login has three paths: with a refresh token near or past expiry,
 * it refreshes through YouTubeRefreshTask; with one still valid, it does nothing; without one, it
 * opens WebActivity for the full OAuth flow. refreshAccessToken does the same exchange
 * synchronously and returns the stored token. Both use one service factory, so their settings stay
 * consistent. share does nothing.
 */
package com.norratia.android.auth;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import app.media.source.NorratiaFragment;

import com.norratia.social.auth.NicoNicoAuth;
import com.norratia.social.builder.ServiceBuilder;
import com.norratia.social.model.Token;
import com.norratia.social.model.Verifier;
import com.norratia.social.oauth.OAuthService;
import com.norratia.android.Norratia;
import com.norratia.android.WebActivity;
import com.norratia.android.YouTubeRefreshTask;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

public final class NicoNicoShare extends SocialAuthProvider {
    // Exchanges the stored refresh token for a new access token and stores the returned values.
    public static Token refreshAccessToken(boolean unused) {
        SharedPreferences sharedPreferences = Norratia.getSharedPreferences();
        String refreshToken = sharedPreferences.getString("niconico_refresh_token", null);
        if (refreshToken != null) {
            OAuthService authenticationProxy = createAuthenticationProxy();
            // This is a blocking network exchange, so callers must stay off the main thread. The
            // new credentials are stored pair by pair, and the refresh token key is skipped so the
            // existing refresh token is kept. If getCredentials returns null, nothing is stored
            // and the old access token is returned.
            Token newToken = authenticationProxy.refreshAccessToken(new Verifier(refreshToken));
            SharedPreferences.Editor editor = sharedPreferences.edit();
            HashMap<String, String> extraParams = authenticationProxy.getCredentials(newToken);
            if (extraParams != null) {
                for (Map.Entry<String, String> next : extraParams.entrySet()) {
                    if (!next.getKey().equals("niconico_refresh_token")) {
                        editor.putString(next.getKey(), next.getValue());
                    }
                }
            }
            editor.apply();
            // apply updates the in-memory preferences at once, so this read already sees the new
            // token. If no token key was ever stored, the key is empty.
            return new Token(sharedPreferences.getString("niconico_token", ""), "");
        }
        // Without a stored refresh token there is no network call and the result is null.
        return null;
    }

    private static OAuthService createAuthenticationProxy() {
        // The scope and callback here must match the extras login passes to WebActivity, which
        // repeats them as literals.
        return new ServiceBuilder().provider(NicoNicoAuth.class).apiKey(NicoNicoAuth.appId).apiSecret(NicoNicoAuth.appSecret).scope("user.videos.add user").callback("https://localhost").build();
    }

    @Override
    public final void logout() {
        // logout also runs after a failed login, so any login error leaves the provider fully
        // logged out and the auth center updated.
        Norratia.getSharedPreferences().edit().remove("niconico_token").remove("niconico_refresh_token").remove("niconico_expiration").remove("NicoNicoUsername").apply();
        Norratia.getAuthCenter().setLoggedIn("NicoNico", false);
    }

    @Override
    public final void share(NorratiaFragment fragment, String videoKey, String message) {
    }

    @Override
    public final void login(Context context) {
        try {
            OAuthService authenticationProxy = createAuthenticationProxy();
            SharedPreferences sharedPreferences = Norratia.getSharedPreferences();
            String refreshToken = sharedPreferences.getString("niconico_refresh_token", null);
            // A refresh token decides the path. Without one, the code falls through to the web
            // login, even if an access token is still stored.
            if (refreshToken != null) {
                String expirationString = sharedPreferences.getString("niconico_expiration", null);
                boolean expired;
                if (expirationString != null) {
                    try {
                        // The check uses the same 1200 second margin as the other providers: the
                        // token counts as expired when it has 20 minutes or less left, and an
                        // unparseable or missing expiration also counts as expired.
                        expired = Long.parseLong(expirationString) <= Long.valueOf(Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTimeInMillis() / 1000).longValue() + 1200;
                    } catch (Exception e) {
                        System.out.println("Could not parse expiration: " + expirationString);
                        expired = true;
                    }
                } else {
                    expired = true;
                }
                if (expired) {
                    // The refresh runs asynchronously, so login returns before new tokens are
                    // stored.
                    new YouTubeRefreshTask(authenticationProxy, new Verifier(refreshToken)).execute(new Void[0]);
                    return;
                }
                return;
            }
            Intent intent = new Intent(context, WebActivity.class);
            intent.putExtra("loginUrl", authenticationProxy.getAuthorizationUrl(null));
            intent.putExtra("class", NicoNicoAuth.class);
            intent.putExtra("apiKey", NicoNicoAuth.appId);
            intent.putExtra("apiSecret", NicoNicoAuth.appSecret);
            intent.putExtra("scope", "user.videos.add user");
            intent.putExtra("callback", "https://localhost");
            intent.putExtra("oauth", authenticationProxy.getVersion());
            context.startActivity(intent);
        } catch (Exception e) {
            Norratia.Logger.warn("Unable to log in to NicoNico. Please make sure your developer key and developer secret are set correctly.");
            e.printStackTrace();
            logout();
        }
    }

    @Override
    public final boolean isLoggedIn() {
        SharedPreferences sharedPreferences = Norratia.getSharedPreferences();
        // Any stored token key counts as logged in, even an empty one, and the expiration is not
        // checked.
        return (sharedPreferences.contains("niconico_token")
                ? new Token(sharedPreferences.getString("niconico_token", ""), "") : null) != null;
    }

    @Override
    public final String getName() {
        return "NicoNico";
    }
}
