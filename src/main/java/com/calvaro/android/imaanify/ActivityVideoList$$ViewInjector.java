/*
 * Binds the two views of ActivityVideoList's locked overlay to the activity's fields and makes the
 * button open ActivityBilling for a result. inject needs the activity's layout to be set already,
 * because a missing view throws IllegalStateException instead of leaving the field null. reset
 * clears both fields again.
 */
package com.calvaro.android.imaanify;

import android.content.Intent;
import android.view.View;

public class ActivityVideoList$$ViewInjector {
  public static void inject(final butterknife.ButterKnife.Finder finder, final com.calvaro.android.imaanify.ActivityVideoList target, Object source) {
    View view;
    view = finder.findById(source, 2131361870);
    if (view == null) {
      throw new IllegalStateException("Required view with id '"
          + "2131361870" + "' for field 'mLayoutLocked' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.lockedLayout = (android.widget.LinearLayout) view;
    view = finder.findById(source, 2131361871);
    if (view == null) {
      throw new IllegalStateException("Required view with id '"
          + "2131361871" + "' for field 'mButtonLocked' and method 'startBilling' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.lockedButton = (android.widget.Button) view;
    // The listener captures the target activity, which is both the context for the Intent and the
    // activity that receives the result.
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
      @Override
      public void onClick(
        android.view.View clickedView
      ) {
          Intent intent = new Intent(target, ActivityBilling.class);
          // Request code 12 is the value that ActivityVideoList.onActivityResult checks to read
          // the billing outcome.
          target.startActivityForResult(intent, 12);

      }

    });
  }

  public static void reset(com.calvaro.android.imaanify.ActivityVideoList target) {
    target.lockedLayout = null;
    target.lockedButton = null;
  }
}
