/*
 * Binds the five views that ActivityMain needs to its fields, and clears them again. inject looks
 * up each id through the given ButterKnife finder against source, in a fixed order: drawer layout,
 * drawer list, pager, tab strip, ad view. Each result is cast and assigned. The first id that is
 * not found throws IllegalStateException, so fields later in the order stay unassigned. reset sets
 * the same five fields back to null.
 */
package com.calvaro.android.imaanify;

import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.astuetz.PagerSlidingTabStrip;
import com.google.android.gms.ads.AdView;

public class ActivityMain$$ViewInjector {
    /**
     * source is what the finder resolves ids against. When ActivityMain calls
     * ButterKnife.inject(this), the activity is both target and source, so its inflated layout
     * must contain all five ids.
     */
    public static void inject(ButterKnife.Finder finder, final com.calvaro.android.imaanify.ActivityMain target, Object source) {
        View view = finder.findById(source, R.id.drawer_layout);
        if (view == null) {
            throw new IllegalStateException("Required view with id '" +
                    R.id.drawer_layout +
                    "' for field 'mDrawerLayout' was not found. If this view is optional add '@Optional' annotation.");
        }
        // The cast throws ClassCastException if the layout gives this id a view of another type.
        target.drawerLayout = (DrawerLayout) view;
        view = finder.findById(source, R.id.left_drawer);
        if (view == null) {
            throw new IllegalStateException("Required view with id '" +
                    R.id.left_drawer +
                    "' for field 'mDrawerList' was not found. If this view is optional add '@Optional' annotation.");
        }
        target.drawerList = (ListView) view;
        view = finder.findById(source, R.id.pager);
        if (view == null) {
            throw new IllegalStateException("Required view with id '" +
                    R.id.pager +
                    "' for field 'mViewPager' was not found. If this view is optional add '@Optional' annotation.");
        }
        target.viewPager = (ViewPager) view;
        view = finder.findById(source, R.id.tabs);
        if (view == null) {
            throw new IllegalStateException("Required view with id '" +
                    R.id.tabs +
                    "' for field 'mTabs' was not found. If this view is optional add '@Optional' annotation.");
        }
        target.tabs = (PagerSlidingTabStrip) view;
        view = finder.findById(source, R.id.adView);
        if (view == null) {
            throw new IllegalStateException("Required view with id '" +
                    R.id.adView +
                    "' for field 'mAdView' was not found. If this view is optional add '@Optional' annotation.");
        }
        target.adView = (AdView) view;
    }

    /**
     * Drops the references taken by inject, so the activity's fields must be null-checked or
     * injected again before later use.
     */
    public static void reset(com.calvaro.android.imaanify.ActivityMain target) {
        target.drawerLayout = null;
        target.drawerList = null;
        target.viewPager = null;
        target.tabs = null;
        target.adView = null;
    }
}
