/*
 * Binds FragmentAbout's rate row for ButterKnife. ButterKnife.inject finds this class by the
 * target's class name plus $$ViewInjector and calls inject, which attaches the Play Store click
 * handler; ButterKnife.reset calls reset, which clears the field.
 */
package com.calvaro.android.imaanify.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.ButterKnife.Finder;

import com.calvaro.android.imaanify.R;

public class FragmentAbout$$ViewInjector {
  public static void inject(Finder finder, final FragmentAbout about, Object source) {
    View view;
    view = finder.findById(source, R.id.app_abt_vid_layout);
    // The rate layout is required: a layout without that id fails at once with
    // IllegalStateException instead of leaving rateLayout null.
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + R.id.app_abt_vid_layout + "' for field 'mLLRate' and method 'showGooglePlayStore' was not found. If this view is optional add '@Optional' annotation.");
    }
    about.rateLayout = (LinearLayout) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View v
        ) {
          // Open the app's page in the Play Store
          Uri uri = Uri.parse("market://details?id=" + about.context.getPackageName());
          Intent intent = new Intent(Intent.ACTION_VIEW, uri);
          try {
            about.startActivity(intent);
          } catch (ActivityNotFoundException e) {
            Toast.makeText(about.context, "Couldn't launch Google Play Store", Toast.LENGTH_LONG).show();
          }
        }
      });
  }

  public static void reset(FragmentAbout about) {
    about.rateLayout = null;
  }
}
