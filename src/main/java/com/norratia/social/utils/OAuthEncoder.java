/*
 * Wraps URLEncoder and URLDecoder with UTF-8, turning any charset error into an OAuthException.
 */
package com.norratia.social.utils;

import com.norratia.social.exceptions.OAuthException;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * Percent-encoding in UTF-8 as RFC 3986 has it (space as %20, '*' encoded, '~' kept).
 */
public class OAuthEncoder {
    private static final String CHARSET = "UTF-8";

    public static String encode(String plain) {
        try {
            // For example, "a b*~" comes from URLEncoder as "a+b*%7E" and ends as "a%20b%2A~". A
            // literal '+' is already %2B at that point, so the first replace only touches spaces.
            return URLEncoder.encode(plain, CHARSET).replace("+", "%20").replace("*", "%2A")
                    .replace("%7E", "~");
        } catch (UnsupportedEncodingException e) {
            throw new OAuthException("Charset not found while encoding string: " + CHARSET, e);
        }
    }

    public static String decode(String encoded) {
        try {
            // URLDecoder also reads '+' as a space, and a malformed escape raises
            // IllegalArgumentException rather than OAuthException.
            return URLDecoder.decode(encoded, CHARSET);
        } catch (UnsupportedEncodingException e) {
            throw new OAuthException("Charset not found while decoding string: " + CHARSET, e);
        }
    }
}
