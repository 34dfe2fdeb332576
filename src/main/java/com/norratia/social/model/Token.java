package com.norratia.social.model;

/**
 * An OAuth token with its secret, the raw reply it came from, and the optional expiration and
 * refresh token some services send.
 */
public class Token {
    /**
     * A shared instance with "" as both token and secret.
     */
    public static final Token EMPTY = new Token("", "");

    private final String token;
    private final String secret;
    private final String rawResponse;
    /**
     * These stay null until a service that sends them calls the setters.
     */
    private String expiration;
    private String refreshToken;

    public Token(String token, String secret) {
        // Tokens built this way keep no raw reply.
        this(token, secret, null);
    }

    public Token(String token, String secret, String rawResponse) {
        this.token = token;
        this.secret = secret;
        this.rawResponse = rawResponse;
    }

    public String getToken() {
        return token;
    }

    public String getSecret() {
        return secret;
    }

    public String getExpiration() {
        return expiration;
    }

    public void setExpiration(String expiration) {
        this.expiration = expiration;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }
}
