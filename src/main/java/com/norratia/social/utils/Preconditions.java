/*
 * Every check funnels into check, which throws when its condition is false.
 */
package com.norratia.social.utils;

import java.util.regex.Pattern;

/**
 * Argument checks that throw IllegalArgumentException with the given message.
 */
public class Preconditions {
    private static final Pattern URL_PATTERN = Pattern.compile("^[a-zA-Z][a-zA-Z0-9+.-]*://\\S+$");

    public static void checkNotNull(Object object, String errorMsg) {
        check(object != null, errorMsg);
    }

    public static void checkEmptyString(String string, String errorMsg) {
        // A string of only whitespace fails just as null or empty does.
        check(string != null && string.trim().length() > 0, errorMsg);
    }

    public static void checkValidUrl(String url, String errorMsg) {
        check(url != null && URL_PATTERN.matcher(url).matches(), errorMsg);
    }

    private static void check(boolean requirements, String error) {
        if (!requirements) {
            throw new IllegalArgumentException(error);
        }
    }
}
