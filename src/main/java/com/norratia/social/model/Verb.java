package com.norratia.social.model;

/**
 * HTTP methods of an OAuthRequest.
 */
public enum Verb {
    /**
     * OAuth10aService puts name() into the signature base string unchanged.
     */
    GET, POST, PUT, DELETE
}
