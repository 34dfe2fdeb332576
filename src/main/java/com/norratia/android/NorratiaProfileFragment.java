/*
 * Profile screen. It shows the stored Norratia user name, or empty text when none is stored, and a
 * logout button that calls the hosting activity's account.
 */
package com.norratia.android;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.media.source.NorratiaFragment;

/**
 * Shows the user name of the logged-in Norratia account and a button that logs it out.
 */
public class NorratiaProfileFragment extends NorratiaFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(Norratia.getResourceIdByName("layout", "norratia_profile"), container, false);
        ((TextView) view.findViewById(Norratia.getResourceIdByName("id", "norratia_username"))).setText(Norratia.getSharedPreferences().getString("NorratiaUsername", ""));
        // The listener casts the host to NorratiaActivity, so this fragment works only inside one.
        view.findViewById(Norratia.getResourceIdByName("id", "norratia_logout_button")).setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                ((NorratiaActivity) getActivity()).getAccount().logout();
            }
        });
        return view;
    }
}
