/*
 * Shares a video through the LINE app by opening a line message URI that holds the message and the
 * link. If no app handles that URI, a dialog on the UI thread explains this and offers an install
 * page. The provider has no login: login and logout do nothing, and it reports logged out with no
 * need for auth.
 */
package com.norratia.android.auth;

import android.app.Activity;
import android.app.AlertDialog.Builder;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.net.Uri;

import app.media.source.NorratiaFragment;

import com.norratia.android.Norratia;

public final class LineShare extends SocialAuthProvider {
    @Override
    public final void share(final NorratiaFragment fragment, final String videoKey, final String message) {
        // Only the message is percent-encoded; the " - " separator and the link are added as they
        // are. For example, "Hi there" becomes "Hi%20there - " followed by the link.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // The message is encoded into the URI, and the link follows it. A null message is treated
        // as empty.
        intent.setData(Uri.parse("line://msg/text/" + Uri.encode(message == null ? "" : message) + " - https://www.videoshare.example/v/" + videoKey));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // ActivityNotFoundException is raised here when no installed app handles the line
            // scheme, and that is the only case that shows the dialog.
            fragment.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // The dialog is built inside runOnUiThread on the fragment's activity. It offers the
            // LINE store listing, and the negative button only dismisses it.
            final Activity activity = fragment.getActivity();
            activity.runOnUiThread(new Runnable() {
                public final void run() {
                    // The title, message and button texts are looked up by key through
                    // Norratia.getString, so they follow the app's string resources.
                    new Builder(activity).setTitle(Norratia.getString("lineNotInstalled")).setMessage(Norratia.getString("installLineExplanation")).setPositiveButton(Norratia.getString("installLine"), new OnClickListener() {
                        public final void onClick(DialogInterface dialog, int which) {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=jp.naver.line.android")));
                        }
                    }).setNegativeButton(Norratia.getString("cancel"), new OnClickListener() {
                        public final void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    }).create().show();
                }
            });
        }
    }

    /**
     * This provider never logs in. It returns nothing useful for login or logout, and requiresAuth
     * is false so callers can share without a login step.
     */
    @Override
    public final void login(Context ctxt) {
    }

    @Override
    public final boolean isLoggedIn() {
        return false;
    }

    @Override
    public final String getName() {
        return "LINE";
    }

    @Override
    public final boolean requiresAuth() {
        return false;
    }

    @Override
    public final void logout() {
    }
}
