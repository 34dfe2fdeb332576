package com.norratia.a.a.a;

import com.norratia.social.auth.Api;
import com.norratia.social.exceptions.OAuthException;
import com.norratia.social.model.OAuthConfig;
import com.norratia.social.oauth.OAuthService;

/**
 * Builds a service: a(Class) the api, b the key, c the secret, d the scope, a(String) the
 * callback; a() makes the api's service from them.
 */
public class KC_a {
    private Class<? extends Api> apiClass;
    private String apiKey;
    private String apiSecret;
    private String scope;
    private String callback;

    public KC_a a(Class<? extends Api> apiClass) {
        this.apiClass = apiClass;
        return this;
    }

    public KC_a b(String apiKey) {
        this.apiKey = apiKey;
        return this;
    }

    public KC_a c(String apiSecret) {
        this.apiSecret = apiSecret;
        return this;
    }

    public KC_a d(String scope) {
        this.scope = scope;
        return this;
    }

    public KC_a a(String callback) {
        this.callback = callback;
        return this;
    }

    public OAuthService a() {
        Api api;
        try {
            api = apiClass.getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            throw new OAuthException("Error while creating the Api object", e);
        }
        return api.createService(new OAuthConfig(apiKey, apiSecret, callback, scope));
    }
}
