package com.norratia.social.auth;

import com.norratia.social.extractors.AccessTokenExtractor;
import com.norratia.social.model.OAuthConfig;
import com.norratia.social.model.Verb;
import com.norratia.social.oauth.OAuthService;

/**
 * Settings of an OAuth 2.0 service: where the user approves, where the code is exchanged and how
 * the reply is read.
 */
public abstract class OAuth20Api implements Api {
    public abstract String getAccessTokenEndpoint();

    public abstract String getAuthorizationUrl(OAuthConfig config);

    public abstract AccessTokenExtractor getAccessTokenExtractor();

    @Override
    public abstract OAuthService createService(OAuthConfig config);

    /**
     * The default is GET. Subclasses whose token endpoint expects another verb override this.
     */
    public Verb getAccessTokenVerb() {
        return Verb.GET;
    }
}
