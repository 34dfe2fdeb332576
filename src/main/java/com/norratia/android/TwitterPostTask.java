/*
 * Sends one prepared request in the background and logs the result with the video key and the
 * service name. Success, an error status and an exception each end in one log line, and the task
 * returns null.
 */
package com.norratia.android;

import android.os.AsyncTask;

import com.norratia.social.model.OAuthRequest;
import com.norratia.social.model.Response;
import com.norratia.social.oauth.OAuthService;

/**
 * Sends a share request that is already complete (it carries its own token) and logs the outcome.
 */
public class TwitterPostTask extends AsyncTask<Void, Void, Void> {
    private OAuthRequest request;
    private OAuthService service;
    private String videoKey;

    public TwitterPostTask(OAuthRequest request, OAuthService service, String videoKey) {
        this.request = request;
        this.service = service;
        this.videoKey = videoKey;
    }

    @Override
    protected final Void doInBackground(Void... params) {
        try {
            // Runs off the UI thread because send opens a network connection; an IOException there
            // arrives as OAuthException.
            Response response = request.send();
            if (response.isSuccessful()) {
                Norratia.Logger.info("Shared video " + videoKey + " to " + service.getServiceName() + ": " + response.getBody());
            } else {
                Norratia.Logger.error("Could not share video " + videoKey + " to " + service.getServiceName() + ": " + response.getCode() + " " + response.getBody());
            }
        } catch (Exception e) {
            // Any exception is caught here, so a failed share is only logged.
            Norratia.Logger.error("Could not share video " + videoKey + " to " + service.getServiceName() + ": " + e);
        }
        return null;
    }
}
