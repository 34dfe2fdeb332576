package com.norratia.a.a.d;

import com.norratia.social.model.Token;

/**
 * Holds the empty token.
 */
public final class KC_b {
    public static final Token a = new Token("", "");
}
