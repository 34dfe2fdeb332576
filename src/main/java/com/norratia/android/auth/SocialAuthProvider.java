/*
 * Base type for each share or login provider. Subclasses supply the name, login state, login,
 * logout and share. The defaults build the username key, icon names and label key from getName,
 * and assume the provider needs auth.
 */
package com.norratia.android.auth;

import android.content.Context;

import app.media.source.NorratiaFragment;

import com.norratia.android.Norratia;

import java.util.Locale;

public abstract class SocialAuthProvider {
    public abstract String getName();

    public abstract boolean isLoggedIn();

    public abstract void login(Context context);

    public abstract void logout();

    public abstract void share(NorratiaFragment fragment, String videoKey, String message);

    public boolean requiresAuth() {
        return true;
    }

    public String getUsername() {
        // The key is the name plus "Username", for example "FacebookUsername". The result is empty
        // when nothing is stored.
        return Norratia.getSharedPreferences().getString(getName() + "Username", "");
    }

    public int getIcon(boolean enabled) {
        if (enabled) {
            return getIconResourceId();
        }
        // Uses the lowercase name, so "NicoNico" gives "norratia_niconico_gray".
        return Norratia.getResourceIdByName("drawable", "norratia_" + getName().toLowerCase(Locale.ENGLISH) + "_gray");
    }

    public int getIconResourceId() {
        // The enabled icon name uses the lowercase name, so "LINE" gives "norratia_line".
        return Norratia.getResourceIdByName("drawable", "norratia_" + getName().toLowerCase(Locale.ENGLISH));
    }

    public String getLabel() {
        // The name is not lowercased here, so "LINE" gives the key "norratiaLINE".
        return Norratia.getString("norratia" + getName());
    }
}
