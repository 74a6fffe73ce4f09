/*
 * Binds FragmentDial's compass dial and needle images for ButterKnife and clears them again on
 * reset. Both ids are required, so inject throws IllegalStateException if either view is missing
 * from the layout.
 */
package com.calvaro.android.imaanify.fragments;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife.Finder;

import com.calvaro.android.imaanify.R;

public class FragmentDial$$ViewInjector {
  public static void inject(Finder finder, FragmentDial target, Object source) {
    View view;
    view = finder.findById(source, R.id.frag_dial_z_img);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + R.id.frag_dial_z_img + "' for field 'mCompassDial' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.compassDial = (ImageView) view;
    view = finder.findById(source, R.id.frag_dial_j_img);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + R.id.frag_dial_j_img + "' for field 'mCompassNeedle' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.compassNeedle = (ImageView) view;
  }

  /**
   * Reached through ButterKnife.reset in onDestroyView. The nulls make FragmentDial store headings
   * without animating until the views are injected again.
   */
  public static void reset(FragmentDial target) {
    target.compassDial = null;
    target.compassNeedle = null;
  }
}
