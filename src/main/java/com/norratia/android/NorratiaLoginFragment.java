/*
 * Login screen for the Norratia account. The button starts a LoginTask with the typed email and
 * password. The task posts them to the server's loginUser method, stores the returned user name,
 * email and user token, and marks the account logged in. Back on the UI thread, success swaps in
 * the profile and failure writes the message into the error view.
 */
package com.norratia.android;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import app.media.source.NorratiaFragment;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Logs in to the Norratia account with email and password, then opens the profile.
 */
public class NorratiaLoginFragment extends NorratiaFragment {
    /**
     * Set in onCreateView; read by the click listener and by the task's result handler.
     */
    private EditText emailView;
    private EditText passwordView;
    private TextView errorView;

    // Returns null when logged in, else the error to show.
    final class LoginTask extends AsyncTask<Void, Void, String> {
        private String email;
        private String password;

        LoginTask(String email, String password) {
            this.email = email;
            this.password = password;
        }

        @Override
        protected final String doInBackground(Void... params) {
            List<NameValuePair> form = new ArrayList<NameValuePair>();
            form.add(new BasicNameValuePair("email", email));
            form.add(new BasicNameValuePair("password", password));
            try {
                // ServerApi adds the user-token header only when a token is already stored.
                HttpResponse response = new DefaultHttpClient().execute(ServerApi.buildPostRequest("loginUser", form));
                // The body is parsed before the status is checked, so an error reply must also be
                // JSON with an error field, or the catch below handles it.
                JSONObject json = new JSONObject(EntityUtils.toString(response.getEntity(), "utf-8"));
                if (response.getStatusLine().getStatusCode() != 200) {
                    return json.getString("error");
                }
                JSONObject user = json.getJSONObject("response");
                // The stored user token is what ServerApi.buildPostRequest later sends as the
                // user-token header.
                Norratia.getSharedPreferences().edit().putString("NorratiaUsername", user.getString("username")).putString("NorratiaEmail", user.getString("email")).putString("NorratiaUserToken", user.getString("user_token")).apply();
                Norratia.getAuthCenter().setLoggedIn("Norratia", true);
                return null;
            } catch (Exception e) {
                Norratia.Logger.error("Error in Norratia login task: " + e);
                // Any failure, such as a network error or a missing field, yields an empty
                // message, so the error view shows no text.
                return "";
            }
        }

        @Override
        protected final void onPostExecute(String error) {
            // Only null means success; an empty string still counts as a failure.
            if (error == null) {
                ((NorratiaActivity) getActivity()).getTabFragmentManager().openFragment(new NorratiaProfileFragment());
            } else {
                errorView.setText(error);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(Norratia.getResourceIdByName("layout", "norratia_login"), container, false);
        emailView = (EditText) view.findViewById(Norratia.getResourceIdByName("id", "norratia_email"));
        passwordView = (EditText) view.findViewById(Norratia.getResourceIdByName("id", "norratia_password"));
        errorView = (TextView) view.findViewById(Norratia.getResourceIdByName("id", "norratia_error"));
        view.findViewById(Norratia.getResourceIdByName("id", "norratia_login_button")).setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                // Each click starts a new task, and earlier tasks keep running.
                new LoginTask(emailView.getText().toString(), passwordView.getText().toString()).execute(new Void[0]);
            }
        });
        return view;
    }
}
