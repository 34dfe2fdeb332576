package com.norratia.social.exceptions;

/**
 * Thrown when a service cannot be reached or its reply cannot be read.
 */
public class OAuthException extends RuntimeException {
    /**
     * Unchecked, so callers such as OAuthRequest.send need not declare it.
     */
    private static final long serialVersionUID = 1L;

    public OAuthException(String message, Exception cause) {
        super(message, cause);
    }

    public OAuthException(String message) {
        super(message);
    }
}
