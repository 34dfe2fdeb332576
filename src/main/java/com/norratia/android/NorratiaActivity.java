/*
 * Hosts the SDK's fragments in the norratia_content container. On creation it shows the profile if
 * the account is logged in, and otherwise hands off to the account's login. Fragments reach back
 * to it through getAccount and getTabFragmentManager.
 */
package com.norratia.android;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;

import com.norratia.android.auth.NorratiaAccount;

/**
 * Holds the SDK's screens in one content container: the Norratia account's profile when logged
 * in, else its login.
 */
public class NorratiaActivity extends Activity {
    private TabFragmentManager tabFragmentManager = new TabFragmentManager();
    /**
     * Built with the activity itself during construction, before onCreate runs.
     */
    private NorratiaAccount account = new NorratiaAccount(this);

    public final class TabFragmentManager {
        public final void openFragment(Fragment fragment) {
            // Replaces whatever fragment the container holds, so only one SDK screen shows at a
            // time.
            getFragmentManager().beginTransaction().replace(Norratia.getResourceIdByName("id", "norratia_content"), fragment).commit();
        }

        // May be called off the UI thread, so the removal is posted to it.
        public final void closeFragment(final Class<?> fragmentClass) {
            runOnUiThread(new Runnable() {
                public final void run() {
                    Fragment fragment = getFragmentManager().findFragmentById(Norratia.getResourceIdByName("id", "norratia_content"));
                    // The shown fragment is removed only if it is of the given class, so closing
                    // one screen does not remove a different one that replaced it. isInstance is
                    // false for an empty container.
                    if (fragmentClass.isInstance(fragment)) {
                        getFragmentManager().beginTransaction().remove(fragment).commit();
                    }
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before a fragment can be placed in its container.
        setContentView(Norratia.getResourceIdByName("layout", "norratia_activity"));
        if (account.isLoggedIn()) {
            tabFragmentManager.openFragment(new NorratiaProfileFragment());
        } else {
            account.login(this);
        }
    }

    public NorratiaAccount getAccount() {
        return account;
    }

    public TabFragmentManager getTabFragmentManager() {
        return tabFragmentManager;
    }
}
