/*
 * Builds form-encoded POST requests to the SDK server. Each request gets the stored user token and
 * is then passed to AppStorage for signing.
 */
package com.norratia.android;

import app.media.util.AppStorage;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;

/**
 * Requests to the SDK's server. The base URL is the norratiaServerUrl string resource.
 */
public final class ServerApi {
    private ServerApi() {
    }

    public static HttpPost buildPostRequest(String method, List<? extends NameValuePair> params) {
        // The method name is appended directly, so the resource must end with its own separator; a
        // base ending in a slash plus loginUser gives .../loginUser.
        HttpPost request = new HttpPost(Norratia.getString("norratiaServerUrl") + method);
        try {
            request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a standard charset, so this path is not expected to run.
            throw new IllegalStateException(e);
        }
        String userToken = Norratia.getSharedPreferences().getString("NorratiaUserToken", null);
        if (userToken != null) {
            request.addHeader("user-token", userToken);
        }
        // Called last, once the body and the token header are in place.
        AppStorage.signRequest(request);
        return request;
    }
}
