package com.norratia.android;

import com.norratia.social.oauth.OAuthService;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps which providers are logged in, by provider name.
 */
public final class AuthCenter {
    /**
     * Guarded by this object's lock, because login tasks set flags from background threads.
     */
    private final Map<String, Boolean> loggedIn = new HashMap<String, Boolean>();

    public synchronized void setLoggedIn(String name, boolean flag) {
        loggedIn.put(name, flag);
    }

    public synchronized boolean isLoggedIn(String name) {
        // A name that was never set counts as logged out.
        return Boolean.TRUE.equals(loggedIn.get(name));
    }

    // A service whose token could not be refreshed is logged out.
    public void onRefreshFailed(OAuthService service) {
        service.logout();
    }
}
