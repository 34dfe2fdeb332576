/*
 * Runs the OAuth 2.0 code exchange. getAuthorizationUrl builds the login address from the config
 * alone, getAccessToken sends the returned code with the client credentials to the token endpoint,
 * and signRequest attaches the resulting token to later requests.
 */
package com.norratia.social.oauth;

import com.norratia.social.auth.OAuth20Api;
import com.norratia.social.model.OAuthConfig;
import com.norratia.social.model.OAuthRequest;
import com.norratia.social.model.Response;
import com.norratia.social.model.Token;
import com.norratia.social.model.Verifier;

/**
 * OAuth 2.0: the code is exchanged at the api's token endpoint with its verb, and requests are
 * signed with an access_token parameter.
 */
public abstract class OAuth20Service extends OAuthService {
    private final OAuth20Api api;
    private final OAuthConfig config;

    public OAuth20Service(OAuth20Api api, OAuthConfig config) {
        this.api = api;
        this.config = config;
    }

    @Override
    public String getAuthorizationUrl(Token requestToken) {
        // The request token is not used here, since this flow has none, so callers may pass null.
        return api.getAuthorizationUrl(config);
    }

    @Override
    public String getVersion() {
        return "2.0";
    }

    @Override
    public Token getAccessToken(Token requestToken, Verifier verifier) {
        // The verb comes from the api, but every field below is added as a query-string parameter
        // whatever that verb is.
        OAuthRequest request = new OAuthRequest(api.getAccessTokenVerb(), api.getAccessTokenEndpoint());
        request.addQuerystringParameter("client_id", config.getApiKey());
        request.addQuerystringParameter("client_secret", config.getApiSecret());
        request.addQuerystringParameter("code", verifier.getValue());
        request.addQuerystringParameter("redirect_uri", config.getCallback());
        if (config.hasScope()) {
            request.addQuerystringParameter("scope", config.getScope());
        }
        Response response = request.send();
        // Parsing the reply is left to the api's extractor, so the token format can differ per
        // service.
        return api.getAccessTokenExtractor().extract(response.getBody());
    }

    @Override
    public void signRequest(Token accessToken, OAuthRequest request) {
        // Only the query gains access_token; headers and body are left as they are.
        request.addQuerystringParameter("access_token", accessToken.getToken());
    }
}
