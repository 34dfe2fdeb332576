/*
 * Keeps the SDK's process-wide settings in static fields. initialize must run before any call that
 * needs the context, because getSharedPreferences, getResourceIdByName and getString all read it.
 * Resources are found by name in the application's package. Logger writes every message under one
 * tag.
 */
package com.norratia.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import app.media.util.AppStorage;

import java.io.File;

/**
 * The SDK's entry. A game calls initialize once with its developer key and secret; every other
 * part of the SDK reads the values kept here.
 */
public final class Norratia {
    /**
     * Set by initialize to the passed context's application context, so it is not tied to one
     * activity.
     */
    private static Context applicationContext;
    private static String developerKey;
    private static String developerSecret;
    private static String applicationName;
    private static String defaultEmailSubject;
    private static String defaultEmailBody;
    /**
     * Starts empty rather than null, unlike the email subject and body.
     */
    private static String defaultFacebookDescription = "";
    private static String applicationLink = "";
    /**
     * Created with the class, so it exists even before initialize runs.
     */
    private static final AuthCenter authCenter = new AuthCenter();

    /**
     * The class has only static members and is never instantiated.
     */
    private Norratia() {
    }

    public static void initialize(Context context, String key, String secret, String name) {
        applicationContext = context.getApplicationContext();
        developerKey = key;
        developerSecret = secret;
        applicationName = name;
        // Creates the app directory and any missing parents. The result is ignored, so an existing
        // directory is not an error.
        new File(AppStorage.getAppDirectory()).mkdirs();
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }

    public static SharedPreferences getSharedPreferences() {
        // Every caller gets the same private preferences file, named norratia, where the SDK keeps
        // user tokens and user names.
        return applicationContext.getSharedPreferences("norratia", Context.MODE_PRIVATE);
    }

    public static String getDeveloperKey() {
        return developerKey;
    }

    public static String getDeveloperSecret() {
        return developerSecret;
    }

    public static String getApplicationName() {
        return applicationName;
    }

    public static String getDefaultEmailSubject() {
        return defaultEmailSubject;
    }

    public static void setDefaultEmailSubject(String subject) {
        defaultEmailSubject = subject;
    }

    public static String getDefaultEmailBody() {
        return defaultEmailBody;
    }

    public static void setDefaultEmailBody(String body) {
        defaultEmailBody = body;
    }

    public static String getDefaultFacebookDescription() {
        return defaultFacebookDescription;
    }

    public static void setDefaultFacebookDescription(String description) {
        defaultFacebookDescription = description;
    }

    public static String getApplicationLink() {
        return applicationLink;
    }

    public static void setApplicationLink(String link) {
        // A null link is stored as an empty string, so getApplicationLink never returns null.
        applicationLink = link == null ? "" : link;
    }

    public static AuthCenter getAuthCenter() {
        return authCenter;
    }

    // Resources are looked up by name in the application's package, so a game may override them.
    public static int getResourceIdByName(String type, String name) {
        // Returns 0 when the package has no resource of that type and name.
        return applicationContext.getResources().getIdentifier(name, type, applicationContext.getPackageName());
    }

    public static String getString(String name) {
        // A missing string resource gives id 0, which Context.getString rejects with
        // Resources.NotFoundException.
        return applicationContext.getString(getResourceIdByName("string", name));
    }

    public static final class Logger {
        private static final String TAG = "Norratia";

        public static void error(String message) {
            Log.e(TAG, message);
        }

        public static void warn(String message) {
            Log.w(TAG, message);
        }

        public static void info(String message) {
            Log.i(TAG, message);
        }

        public static void debug(String message) {
            Log.d(TAG, message);
        }

        public static void log(String message) {
            // Logs at verbose level; the other methods log at error, warn, info and debug.
            Log.v(TAG, message);
        }
    }
}
