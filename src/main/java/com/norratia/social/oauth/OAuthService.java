/*
 * Defines what every sign-in service offers: the authorization URL, the token exchange, request
 * signing, and the account details and logout that each service supplies. OAuth10aService and
 * OAuth20Service fill in the protocol parts.
 */
package com.norratia.social.oauth;

import com.norratia.social.model.OAuthRequest;
import com.norratia.social.model.Response;
import com.norratia.social.model.Token;
import com.norratia.social.model.Verifier;

import java.util.HashMap;

/**
 * A sign-in service as the providers and the login screen use it.
 */
public abstract class OAuthService {
    public abstract String getAuthorizationUrl(Token requestToken);

    public abstract String getVersion();

    public abstract Token getAccessToken(Token requestToken, Verifier verifier);

    /**
     * Services that can refresh override this. The default throws UnsupportedOperationException
     * naming the service from getServiceName.
     */
    public Token refreshAccessToken(Verifier refreshToken) {
        throw new UnsupportedOperationException(getServiceName() + " does not refresh tokens");
    }

    public abstract void signRequest(Token accessToken, OAuthRequest request);

    public abstract HashMap<String, String> getCredentials(Token accessToken);

    public abstract void logout();

    public abstract String getServiceName();

    public abstract String getProfileUrl();

    public abstract String getUserName(Response response);
}
