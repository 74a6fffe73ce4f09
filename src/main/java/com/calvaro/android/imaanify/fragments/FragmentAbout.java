/*
 * Shows the About screen: the app version after a label, a credits line with clickable links, and
 * a rate row whose click handler ButterKnife.inject binds. onAttach must run before onCreateView,
 * because the version text comes from the UtilsManager that onAttach creates.
 */
package com.calvaro.android.imaanify.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.calvaro.android.imaanify.R;
import com.calvaro.android.imaanify.utils.UtilsManager;

public class FragmentAbout extends Fragment {
    Context context;
    TextView versionView;
    UtilsManager utilsManager;

    LinearLayout rateLayout;

    private View rootView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = activity;
        // UtilsManager gets the application context, while context keeps the activity for the
        // injector's toast and package-name lookup.
        this.utilsManager = new UtilsManager(activity.getApplicationContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.fragment_about, container, false);
        // Fills rateLayout and attaches its Play Store click listener through
        // FragmentAbout$$ViewInjector.
        ButterKnife.inject(this, this.rootView);
        this.versionView = (TextView) this.rootView.findViewById(R.id.app_version);
        // For example, a label "Version" and an app version "1.2" give "Version 1.2".
        String version = getString(R.string.app_version) + " " + this.utilsManager.getAppVersion();
        this.versionView.setText(version);
        // versionView is reused for the credits text; from here on it no longer refers to the
        // version view.
        this.versionView = (TextView) this.rootView.findViewById(R.id.app_abt_by);
        // Makes web addresses in the credits clickable and draws the links in dark blue, rgb(21,
        // 49, 126).
        Linkify.addLinks(this.versionView, Linkify.WEB_URLS);
        this.versionView.setLinkTextColor(Color.rgb(21, 49, 126));
        return this.rootView;
    }
}
