/*
 * Shows the preferences from R.xml.preferences and listens to their shared preferences only while
 * resumed. A change to the theme key sets the theme-modified flag on PrefManager's settings;
 * changes to other keys are not handled here.
 */
package com.calvaro.android.imaanify.fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.calvaro.android.imaanify.R;
import com.calvaro.android.imaanify.custom.PrefManager;

/**
 * The preferences that PrefManager.Settings.loadData reads. A theme change is flagged, so that
 * ActivityMain recreates itself in the new theme when settings return.
 */
public class FragmentSettings extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }

    @Override
    public void onResume() {
        super.onResume();
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Calling equals on the key string, not on the argument, means a null key simply fails the
        // test.
        if (getString(R.string.key_theme).equals(key)) {
            PrefManager prefManager = PrefManager.getInstance();
            // init runs before getSettings so the flag can be set even when this screen is the
            // first to use the shared PrefManager.
            prefManager.init(getActivity().getApplicationContext());
            prefManager.getSettings().setThemeModified(true);
        }
    }
}
