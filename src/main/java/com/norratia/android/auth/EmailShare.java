/*
 * Shares a video by email: it builds a mailto send intent whose subject is the message and whose
 * body carries the video link, then opens a chooser from the given fragment. The other overrides
 * report no login state, no need for auth and an empty username, and pick mail icons by drawable
 * name.
 */
package com.norratia.android.auth;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import app.media.source.NorratiaFragment;

import com.norratia.android.Norratia;

public final class EmailShare extends SocialAuthProvider {
    @Override
    public final void share(NorratiaFragment fragment, String videoKey, String message) {
        // Any failure while building or launching the intent is caught and only logged, so share
        // never throws to its caller.
        try {
            if (message == null) {
                message = "";
            }
            // A null message has already become empty here, so a missing message falls back to the
            // default subject; if no default is set, the subject stays empty.
            if (message.equals("") && Norratia.getDefaultEmailSubject() != null) {
                message = Norratia.getDefaultEmailSubject();
            }
            String body = Norratia.getDefaultEmailBody();
            if (body == null || body.length() == 0) {
                body = "";
            }
            // With the placeholder, every occurrence is replaced by the link; the regex escapes
            // the dollar sign and parentheses. Without it, the link goes after a blank line, so
            // "Watch this" becomes "Watch this\n\n" plus the link, and an empty body becomes the
            // link alone.
            if (body.contains("$(NORRATIA_VIDEO_LINK)")) {
                body = body.replaceAll("\\$\\(NORRATIA_VIDEO_LINK\\)", "https://www.videoshare.example/v/" + videoKey);
            } else {
                if (!body.equals("")) {
                    body = body + "\n\n";
                }
                body = body + "https://www.videoshare.example/v/" + videoKey;
            }
            Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
            sendIntent.setType("message/rfc822");
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, message);
            sendIntent.putExtra(Intent.EXTRA_TEXT, body);
            sendIntent.setData(Uri.parse("mailto:"));
            sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            fragment.startActivityForResult(Intent.createChooser(sendIntent, "Send email..."), 12345);
        } catch (Throwable th) {
            Norratia.Logger.error("Something went wrong when trying to send an email!");
        }
    }

    @Override
    public final void login(Context ctxt) {
    }

    @Override
    public final boolean isLoggedIn() {
        return false;
    }

    @Override
    public final String getName() {
        return "Email";
    }

    @Override
    public final boolean requiresAuth() {
        return false;
    }

    @Override
    public final void logout() {
    }

    @Override
    public final int getIcon(boolean enabled) {
        // The enabled flag picks the colored icon, and a disabled one gets the gray variant.
        if (enabled) {
            return Norratia.getResourceIdByName("drawable", "norratia_mail");
        }
        return Norratia.getResourceIdByName("drawable", "norratia_mail_gray");
    }

    @Override
    public final String getUsername() {
        return "";
    }

    @Override
    public final int getIconResourceId() {
        return Norratia.getResourceIdByName("drawable", "norratia_mail");
    }
}
