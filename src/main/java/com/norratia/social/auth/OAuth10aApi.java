package com.norratia.social.auth;

import com.norratia.social.model.OAuthConfig;
import com.norratia.social.model.Token;
import com.norratia.social.oauth.OAuthService;

/**
 * Settings of an OAuth 1.0a service: the request token and access token endpoints and where the
 * user approves a request token.
 */
public abstract class OAuth10aApi implements Api {
    /**
     * The token endpoint, used before the user approves.
     */
    public abstract String getRequestTokenEndpoint();

    public abstract String getAccessTokenEndpoint();

    /**
     * Takes the request token the user is to approve.
     */
    public abstract String getAuthorizationUrl(Token requestToken);

    @Override
    public abstract OAuthService createService(OAuthConfig config);
}
