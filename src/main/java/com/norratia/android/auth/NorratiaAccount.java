/*
 * Account state lives in three shared-preference entries, username, email and user token, and
 * isLoggedIn needs all three. Logout posts to the server on a background task. It clears the
 * entries only after an HTTP 200 and then closes the profile fragment, and afterwards the auth
 * center is updated from onPostExecute. Login and closing the profile both go through the tab
 * fragment manager of the activity passed to the constructor.
 */
package com.norratia.android.auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import app.media.source.NorratiaFragment;

import com.norratia.android.NorratiaLoginFragment;
import com.norratia.android.NorratiaProfileFragment;
import com.norratia.android.Norratia;
import com.norratia.android.NorratiaActivity;
import com.norratia.android.ServerApi;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Norratia account provider. share does nothing, login opens the login fragment, and logout calls
 * the server on a background task.
 */
public final class NorratiaAccount extends SocialAuthProvider {
    /**
     * The activity is used by login and by the logout task to open or close fragments.
     */
    private NorratiaActivity activity;

    final class LogoutTask extends AsyncTask {
        /**
         * Holds the enclosing account so the task can reach its activity and its isLoggedIn after
         * the background work.
         */
        private NorratiaAccount owner;

        LogoutTask() {
            super();
            this.owner = NorratiaAccount.this;
        }

        private Void performLogout() {
            // The request is built by ServerApi with no extra parameters.
            HttpPost postRequest = ServerApi.buildPostRequest("logoutUser", new ArrayList());
            try {
                HttpResponse response = new DefaultHttpClient().execute(postRequest);
                // The body is read before the status check so that a failed response can be logged
                // with its content.
                String responseString = EntityUtils.toString(response.getEntity(), "utf-8");
                if (response.getStatusLine().getStatusCode() != 200) {
                    Norratia.Logger.error("Bad status code " + response.getStatusLine().getStatusCode() + " in create profile task.");
                    Norratia.Logger.error("  responseString: " + responseString);
                    return null;
                }
            } catch (Exception e) {
                Norratia.Logger.error("Error in Norratia logout task.");
                e.printStackTrace();
                return null;
            }
            // This is reached only after a 200 response with no exception. Clearing these three
            // keys is what makes isLoggedIn false.
            Norratia.getSharedPreferences().edit().remove("NorratiaUsername").remove("NorratiaUserToken").remove("NorratiaEmail").apply();
            this.owner.activity.getTabFragmentManager().closeFragment(NorratiaProfileFragment.class);
            return null;
        }

        @Override
        protected final Object doInBackground(Object... params) {
            return performLogout();
        }

        @Override
        protected final void onPostExecute(Object result) {
            // This runs after every attempt. A failed one keeps the stored credentials, and the
            // auth center follows them.
            Norratia.getAuthCenter().setLoggedIn("Norratia", owner.isLoggedIn());
        }
    }

    public NorratiaAccount(NorratiaActivity act) {
        this.activity = act;
    }

    @Override
    public final void share(NorratiaFragment fragment, String videoKey, String message) {
    }

    @Override
    public final boolean isLoggedIn() {
        SharedPreferences sharedPreferences = Norratia.getSharedPreferences();
        // A partial set, such as a username without a token, counts as logged out.
        return sharedPreferences.contains("NorratiaUsername") && sharedPreferences.contains("NorratiaEmail") && sharedPreferences.contains("NorratiaUserToken");
    }

    @Override
    public final String getName() {
        return "Norratia";
    }

    @Override
    public final void logout() {
        // This returns at once. The stored entries and the auth center change only after the task
        // finishes.
        new LogoutTask().execute(new Void[0]);
    }

    @Override
    public final void login(Context context) {
        // The context argument is not used. The login fragment opens in the activity given to the
        // constructor.
        this.activity.getTabFragmentManager().openFragment(new NorratiaLoginFragment());
    }

    @Override
    public final int getIcon(boolean enabled) {
        // The same drawable is returned whether or not the icon is enabled, so this provider has
        // no gray variant.
        return Norratia.getResourceIdByName("drawable", "norratia");
    }

    @Override
    public final int getIconResourceId() {
        return Norratia.getResourceIdByName("drawable", "norratia");
    }

    @Override
    public final String getLabel() {
        return Norratia.getString("norratia");
    }
}
