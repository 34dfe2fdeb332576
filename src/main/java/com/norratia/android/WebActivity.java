/*
 * Runs a provider's sign-in page in a WebView and completes the login when the page reaches the
 * callback URL. onCreate builds the OAuthService from the intent extras and loads loginUrl, and
 * the WebViewClient watches each navigation for the callback's code. ExchangeTask trades the code
 * for a token, stores the credentials and the profile user name, marks the service logged in, and
 * closes the activity.
 */
package com.norratia.android;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norratia.social.builder.ServiceBuilder;
import com.norratia.social.model.OAuthRequest;
import com.norratia.social.model.Token;
import com.norratia.social.model.Verb;
import com.norratia.social.model.Verifier;
import com.norratia.social.oauth.OAuthService;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows a sign-in page. When the page goes to the callback with a code, the code is exchanged for
 * a token off the UI thread, the credentials and the user name are stored, and the activity ends.
 */
public class WebActivity extends Activity {
    private OAuthService service;
    private String callback;

    final class ExchangeTask extends AsyncTask<Void, Void, Void> {
        private String code;

        ExchangeTask(String code) {
            this.code = code;
        }

        @Override
        protected final Void doInBackground(Void... params) {
            try {
                // No request token is passed; the verifier carries the code taken from the
                // callback.
                Token token = service.getAccessToken(null, new Verifier(code));
                SharedPreferences.Editor editor = Norratia.getSharedPreferences().edit();
                HashMap<String, String> credentials = service.getCredentials(token);
                // Each credential is stored under the key the service returned for it.
                for (Map.Entry<String, String> entry : credentials.entrySet()) {
                    editor.putString(entry.getKey(), entry.getValue());
                }
                OAuthRequest request = new OAuthRequest(Verb.GET, service.getProfileUrl());
                service.signRequest(token, request);
                // The key is the service name plus Username, so a service named X stores
                // XUsername.
                editor.putString(service.getServiceName() + "Username", service.getUserName(request.send()));
                // Applied only after every step succeeds. If any step throws, none of these edits
                // are stored and the service is not marked logged in.
                editor.apply();
                Norratia.getAuthCenter().setLoggedIn(service.getServiceName(), true);
            } catch (Exception e) {
                Norratia.Logger.error("Unable to log in to " + service.getServiceName() + ": " + e);
            }
            return null;
        }

        @Override
        protected final void onPostExecute(Void result) {
            // Runs whether or not the exchange succeeded, so a failed login also closes the page.
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        callback = intent.getStringExtra("callback");
        service = new ServiceBuilder().provider((Class) intent.getSerializableExtra("class")).apiKey(intent.getStringExtra("apiKey")).apiSecret(intent.getStringExtra("apiSecret")).scope(intent.getStringExtra("scope")).callback(callback).build();
        WebView webView = new WebView(this);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only navigations that start with the callback and carry a code are taken over.
                // Returning true stops the WebView from loading the callback.
                if (url.startsWith(callback)) {
                    String code = Uri.parse(url).getQueryParameter("code");
                    if (code != null) {
                        new ExchangeTask(code).execute(new Void[0]);
                        return true;
                    }
                }
                // Every other URL, including a callback without a code, loads in the WebView as
                // usual.
                return false;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // The newer callback forwards the URL to the string version, so both take the same
                // path.
                return shouldOverrideUrlLoading(view, request.getUrl().toString());
            }
        });
        setContentView(webView);
        webView.loadUrl(intent.getStringExtra("loginUrl"));
    }
}
