/*
 * Binds the billing screen's views onto ActivityBilling. inject looks up two views by id in the
 * given source through the finder and stores them in the activity's fields. It also routes clicks
 * on the upgrade button to startUpgrade. reset clears both fields.
 */
package com.calvaro.android.imaanify;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

public class ActivityBilling$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final ActivityBilling target, Object source) {
    View view;
    view = finder.findById(source, 2131361856);
    // A missing view throws here instead of leaving the field null.
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131361856' for field 'mTextUpgrade' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.textUpgrade = (TextView) view;
    view = finder.findById(source, 2131361861);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131361861' for field 'mButtonUpgrade' and method 'startUpgrade' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.buttonUpgrade = (Button) view;
    // The listener captures the same target passed to inject, so a click always reaches that
    // activity's startUpgrade.
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View v
        ) {
          target.startUpgrade();
        }
      }
    );
  }

  /**
   * Drops the view references so the activity no longer holds them after unbinding.
   */
  public static void reset(ActivityBilling target) {
    target.textUpgrade = null;
    target.buttonUpgrade = null;
  }
}
