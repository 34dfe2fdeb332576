package com.norratia.social.auth;

import com.norratia.social.model.OAuthConfig;
import com.norratia.social.oauth.OAuthService;

/**
 * A service's settings, from which the service builder makes its OAuthService.
 */
public interface Api {
    /**
     * Called by ServiceBuilder.build with the config it collected.
     */
    OAuthService createService(OAuthConfig config);
}
