/*
 * Binds the geo-location screen's two custom action-bar views onto ActivityGeoLocationList. inject
 * finds each view by id in the source and throws IllegalStateException if one is missing. It
 * stores each view as a FrameLayout and forwards clicks, with the clicked view, to actionBarDone
 * or actionBarCancel. reset nulls both fields.
 */
package com.calvaro.android.imaanify;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.ButterKnife;

public class ActivityGeoLocationList$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final ActivityGeoLocationList target, Object source) {
    View view;
    view = finder.findById(source, 2131362002);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131362002' for field 'mActionBarDone' and method 'actionBarDone' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.doneLayout = (FrameLayout) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View v
        ) {
          // The clicked view is passed through, matching actionBarDone's View parameter.
          target.actionBarDone(v);
        }
      }
    );
    // The done view is fully wired before this lookup, so a missing cancel view throws after the
    // done field is already set.
    view = finder.findById(source, 2131362001);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131362001' for field 'mActionBarCancel' and method 'actionBarCancel' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.cancelLayout = (FrameLayout) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View v
        ) {
          target.actionBarCancel(v);
        }
      }
    );
  }

  public static void reset(ActivityGeoLocationList target) {
    // Releases both view references when the activity is unbound.
    target.doneLayout = null;
    target.cancelLayout = null;
  }
}
