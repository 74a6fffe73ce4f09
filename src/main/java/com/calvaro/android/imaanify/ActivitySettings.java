/*
 * Shows the settings screen. It inflates activity_settings, enables the action bar's up arrow,
 * then places a new FragmentSettings into the container view through a fragment transaction.
 */
package com.calvaro.android.imaanify;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;

import com.calvaro.android.imaanify.fragments.FragmentSettings;

public class ActivitySettings extends ActivityBase {
    FragmentSettings settingsFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        //Create a new instance of our fragment preference
        settingsFragment = new FragmentSettings();
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // replace rather than add means that when onCreate runs again after recreation, the new
        // fragment takes the container's place instead of stacking on a restored one.
        ft.replace(R.id.container, settingsFragment);
        ft.commit();
    }
}
