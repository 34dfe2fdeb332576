/*
 * Gets a new token from the service using the stored refresh token and writes the service's
 * credentials for it into the SDK preferences. Failures are only logged.
 */
package com.norratia.android;

import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.norratia.social.model.Token;
import com.norratia.social.model.Verifier;
import com.norratia.social.oauth.OAuthService;

import java.util.HashMap;
import java.util.Map;

/**
 * Exchanges a refresh token for a new access token and stores the returned credentials, keeping
 * the stored refresh token.
 */
public class YouTubeRefreshTask extends AsyncTask<Void, Void, Void> {
    private OAuthService service;
    private Verifier refreshToken;

    public YouTubeRefreshTask(OAuthService service, Verifier refreshToken) {
        this.service = service;
        this.refreshToken = refreshToken;
    }

    @Override
    protected final Void doInBackground(Void... params) {
        try {
            Token token = service.refreshAccessToken(refreshToken);
            SharedPreferences.Editor editor = Norratia.getSharedPreferences().edit();
            HashMap<String, String> credentials = service.getCredentials(token);
            // A null credential map is skipped, and the editor is still applied with no changes.
            if (credentials != null) {
                for (Map.Entry<String, String> entry : credentials.entrySet()) {
                    // The entry under niconico_refresh_token is never written, so the value stored
                    // under that key stays as it was.
                    if (!entry.getKey().equals("niconico_refresh_token")) {
                        editor.putString(entry.getKey(), entry.getValue());
                    }
                }
            }
            // If refreshAccessToken or getCredentials throws, apply is never reached and nothing
            // is stored.
            editor.apply();
        } catch (Exception e) {
            Norratia.Logger.error("Unable to refresh the " + service.getServiceName() + " token: " + e);
        }
        return null;
    }
}
