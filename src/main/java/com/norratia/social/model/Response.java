package com.norratia.social.model;

import app.media.util.AppStorage;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * The status and body of a sent OAuthRequest. The body is read from the error stream when the
 * status is not 2xx.
 */
public class Response {
    private final int code;
    private final String body;

    Response(HttpURLConnection connection) throws IOException {
        code = connection.getResponseCode();
        // A non-2xx reply is read from the error stream. When the connection has no stream the
        // body is "" rather than null.
        InputStream stream = isSuccessful() ? connection.getInputStream() : connection.getErrorStream();
        body = stream == null ? "" : AppStorage.readStreamContents(stream);
    }

    public int getCode() {
        return code;
    }

    public String getBody() {
        return body;
    }

    /**
     * Only 200 to 299 count as success, so redirects and 1xx are not.
     */
    public boolean isSuccessful() {
        return code >= 200 && code < 300;
    }
}
