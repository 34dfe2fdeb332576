package com.norratia.social.model;

/**
 * The value a service hands back after the user approves: a code, an oauth_verifier or a refresh
 * token.
 */
public class Verifier {
    /**
     * A code in OAuth 2.0, an oauth_verifier in 1.0a.
     */
    private final String value;

    public Verifier(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
