/*
 * Binds the search field of FragmentGeoLocationList: inject finds the view with the given resource
 * id through the finder, throws IllegalStateException when it is missing and stores it in
 * searchView; reset sets the field back to null.
 */
package com.calvaro.android.imaanify.fragments;

import android.view.View;

import butterknife.ButterKnife;

public class FragmentGeoLocationList$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.calvaro.android.imaanify.fragments.FragmentGeoLocationList target, Object source) {
    View view;
    view = finder.findById(source, 2131361929);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131361929' for field 'mSearchView' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.searchView = (android.widget.SearchView) view;
  }

  public static void reset(com.calvaro.android.imaanify.fragments.FragmentGeoLocationList target) {
    target.searchView = null;
  }
}
