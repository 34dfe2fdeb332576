package com.norratia.social.extractors;

import com.norratia.social.model.Token;

/**
 * Reads a token from the body of a token endpoint's reply.
 */
public interface AccessTokenExtractor {
    /**
     * Takes the whole reply body as text.
     */
    Token extract(String response);
}
