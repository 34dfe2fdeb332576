/*
 * Fluent builder: each setter stores one value and returns the builder, and build creates the Api
 * and asks it for the service.
 */
package com.norratia.social.builder;

import com.norratia.social.auth.Api;
import com.norratia.social.exceptions.OAuthException;
import com.norratia.social.model.OAuthConfig;
import com.norratia.social.oauth.OAuthService;

/**
 * Builds a service from the api, key, secret, scope and callback.
 */
public class ServiceBuilder {
    private Class<? extends Api> apiClass;
    private String apiKey;
    private String apiSecret;
    private String scope;
    private String callback;

    public ServiceBuilder provider(Class<? extends Api> apiClass) {
        this.apiClass = apiClass;
        return this;
    }

    public ServiceBuilder apiKey(String apiKey) {
        this.apiKey = apiKey;
        return this;
    }

    public ServiceBuilder apiSecret(String apiSecret) {
        this.apiSecret = apiSecret;
        return this;
    }

    public ServiceBuilder scope(String scope) {
        this.scope = scope;
        return this;
    }

    public ServiceBuilder callback(String callback) {
        this.callback = callback;
        return this;
    }

    public OAuthService build() {
        Api api;
        try {
            // The Api class needs a no-argument constructor. A missing or failing constructor, or
            // an unset provider, ends up as an OAuthException.
            api = apiClass.getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            throw new OAuthException("Error while creating the Api object", e);
        }
        // OAuthConfig takes the callback before the scope, unlike the order of the setters; any
        // value left unset is passed as null.
        return api.createService(new OAuthConfig(apiKey, apiSecret, callback, scope));
    }
}
