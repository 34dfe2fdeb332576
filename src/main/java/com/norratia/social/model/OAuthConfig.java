/*
 * Immutable client settings (API key, secret, callback and scope) that an Api receives when it
 * creates a service.
 */
package com.norratia.social.model;

/**
 * The client settings a service is built with.
 */
public class OAuthConfig {
    private final String apiKey;
    private final String apiSecret;
    private final String callback;
    private final String scope;

    public OAuthConfig(String apiKey, String apiSecret, String callback, String scope) {
        this.apiKey = apiKey;
        this.apiSecret = apiSecret;
        this.callback = callback;
        this.scope = scope;
    }

    public String getApiKey() {
        return apiKey;
    }

    public String getApiSecret() {
        return apiSecret;
    }

    public String getCallback() {
        return callback;
    }

    public String getScope() {
        return scope;
    }

    public boolean hasScope() {
        // Only null counts as no scope; an empty string still returns true.
        return scope != null;
    }
}
