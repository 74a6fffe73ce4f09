/*
 * Binds the done and cancel frames of an ActivityAlarm from a given source view and routes their
 * clicks to the activity's actionBarDone and actionBarCancel methods. inject throws
 * IllegalStateException when either view is missing, so both must exist in the source layout, and
 * reset sets both fields back to null.
 */
package com.calvaro.android.imaanify;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.ButterKnife;

public class ActivityAlarm$$ViewInjector
{
  public static void inject(ButterKnife.Finder finder, final ActivityAlarm target, Object source)
  {
    View doneView = finder.findById(source, 2131362002);
    if (doneView == null) {
      throw new IllegalStateException("Required view with id '2131362002' for field 'mActionBarDone' and method 'actionBarDone' was not found. If this view is optional add '@Optional' annotation.");
    }
    // The cast assumes the found view is a FrameLayout, and the listener below captures target, so
    // each click calls back into that same activity.
    target.mActionBarDone = ((FrameLayout)doneView);
    doneView.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public final void onClick(View view)
      {
        target.actionBarDone(view);
      }
    });
    View cancelView = finder.findById(source, 2131362001);
    if (cancelView == null) {
      throw new IllegalStateException("Required view with id '2131362001' for field 'mActionBarCancel' and method 'actionBarCancel' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mActionBarCancel = ((FrameLayout)cancelView);
    cancelView.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public final void onClick(View view)
      {
        target.actionBarCancel(view);
      }
    });
  }
  
  public static void reset(ActivityAlarm target)
  {
    target.mActionBarDone = null;
    target.mActionBarCancel = null;
  }
}
