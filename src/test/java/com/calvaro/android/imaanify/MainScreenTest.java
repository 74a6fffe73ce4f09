/*
 * Robolectric tests that drive ActivityMain through its pages and tabs, navigation drawer, options
 * menu, back key, premium purchase and theme change. Each test calls start(), which builds the
 * activity through setup and drains the main looper, so the controller and main fields are set
 * only after it runs. Started activities are read back from the activity's shadow queues in order,
 * and nextStarted also checks the request code of a start made for a result. Drawer slides and
 * swipes are driven by hand, since no frames are drawn.
 */
package com.calvaro.android.imaanify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvaro.android.imaanify.custom.PrefManager;
import com.calvaro.android.imaanify.fragments.FragmentPrayerTime;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * The first five titles are the pager's tabs. All seven are drawer entries, and positions 5
     * and 6 open Settings and About rather than a page.
     */
    static final String[] TITLES = {"Prayer Times", "Qibla", "Food Additives", "Videos", "Pictures", "Settings", "About"};
    Context context;
    ActivityController<ActivityMain> controller;
    ActivityMain main;

    @Before
    public void setUp() {
        // Runs before every test so that each one starts from the state TestState.reset leaves,
        // whatever earlier tests did.
        TestState.reset();
        context = RuntimeEnvironment.getApplication();
    }

    void start() {
        controller = Robolectric.buildActivity(ActivityMain.class).setup();
        main = controller.get();
        // Draining the main looper runs work the activity posted during setup before any assertion
        // reads its views.
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    String nextStarted(int requestCode) {
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // A start for a result is also recorded in the plain started-activity queue. Taking it
        // here keeps a later getNextStartedActivity, as for the About screen, from returning this
        // start instead of the next one.
        shadowOf(main).getNextStartedActivity();
        assertEquals(requestCode, started.requestCode);
        return started.intent.getComponent().getClassName();
    }

    static void swipe(View view, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        // The gesture is a down at fromX, five moves 10 ms apart and an up at 60 ms, all at y 200.
        // For 300 to 20 the moves land at 244, 188, 132, 76 and 20.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 200, 0));
        for (int i = 1; i <= 5; i++)
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 5, 200, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, toX, 200, 0));
    }

    @Test
    public void startShowsFivePagesWithTabs() {
        start();
        assertEquals(5, main.viewPager.getAdapter().getCount());
        ViewGroup tabStrip = (ViewGroup) main.tabs.getChildAt(0);
        for (int i = 0; i < 5; i++)
            assertEquals(TITLES[i], ((TextView) tabStrip.getChildAt(i)).getText().toString());
        // A 280 pixel swipe to the left moves the pager from page 0 to page 1.
        swipe(main.viewPager, 300, 20); // to the next page
        assertEquals(1, main.viewPager.getCurrentItem());
        // Clicking the fourth tab selects page 3 directly, showing that tabs and pager stay in
        // step.
        tabStrip.getChildAt(3).performClick();
        assertEquals(3, main.viewPager.getCurrentItem());
    }

    /** Robolectric draws no frames: the drawer's slide is stepped as drawing would. */
    void slideDrawer() {
        for (int i = 0; i < 20; i++) {
            // Twenty 50 ms steps advance one second of looper time. Each computeScroll moves the
            // drawer along its scroller, which is enough for it to finish opening or closing.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            main.drawerLayout.computeScroll();
        }
    }

    @Test
    public void drawerOpensPagesSettingsAndAbout() {
        start();
        for (int i = 0; i < 7; i++)
            assertEquals(TITLES[i], ((TextView) main.drawerList.getAdapter().getView(i, null, main.drawerList)).getText().toString());
        main.drawerLayout.openDrawer(main.drawerList);
        slideDrawer();
        assertTrue(main.drawerLayout.isDrawerVisible(main.drawerList));
        // Position 2 is a page entry, so the pager moves to page 2 and the drawer closes; the
        // close needs another slide to finish.
        main.drawerList.performItemClick(null, 2, 2);
        slideDrawer();
        assertEquals(2, main.viewPager.getCurrentItem());
        assertFalse(main.drawerLayout.isDrawerVisible(main.drawerList));
        main.drawerList.performItemClick(null, 5, 5);
        // Settings is started for a result with request code 11, the same code the menu's Settings
        // item uses.
        assertEquals(ActivitySettings.class.getName(), nextStarted(11));
        main.drawerList.performItemClick(null, 6, 6);
        // About is started plainly, so it is read from the plain queue.
        assertEquals(ActivityAbout.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** The menu as the system builds it when the overflow opens. */
    static Menu optionsMenu(Activity activity) {
        // The caller keeps this menu so the same upgrade item can be checked again after the
        // purchase changes its visibility.
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        return menu;
    }

    @Test
    public void menuUpgradeShareSettingsAbout() {
        start();
        shadowOf(main).clickMenuItem(R.id.action_upgrade);
        assertEquals(ActivityBilling.class.getName(), nextStarted(12));

        // No output stream is registered for the inserted picture yet, so the share fails and a
        // share_error toast is shown.
        shadowOf(main).clickMenuItem(R.id.action_share); // the media store can't keep the picture
        assertEquals(context.getString(R.string.share_error), ShadowToast.getTextOfLatestToast());
        // The failed attempt took the first insert, so the second share's picture gets row 2.
        Uri picture = Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/2"); // the second insert
        ByteArrayOutputStream kept = new ByteArrayOutputStream();
        // Registering a stream for that row lets the share write its image, which the size check
        // then confirms.
        shadowOf(main.getContentResolver()).registerOutputStream(picture, kept);
        shadowOf(main).clickMenuItem(R.id.action_share);
        assertTrue(kept.size() > 0);
        // The started activity carries the send intent under EXTRA_INTENT, as a chooser wrapper
        // does.
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/*", share.getType());
        assertEquals(picture, share.getParcelableExtra(Intent.EXTRA_STREAM));
        shadowOf(main).clickMenuItem(R.id.action_settings);
        assertEquals(ActivitySettings.class.getName(), nextStarted(11));
        shadowOf(main).clickMenuItem(R.id.action_about);
        assertEquals(ActivityAbout.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backGoesOnePageBackThenCloses() {
        start();
        main.viewPager.setCurrentItem(2);
        // Back from any page after the first steps one page toward page 0 instead of leaving.
        main.onBackPressed();
        assertEquals(1, main.viewPager.getCurrentItem());
        main.onBackPressed();
        assertEquals(0, main.viewPager.getCurrentItem());
        FragmentPrayerTime prayerPage = (FragmentPrayerTime) main.fragments.get(0).getFragment();
        assertEquals(View.VISIBLE, prayerPage.primaryOverlay.getVisibility()); // no location yet
        // On page 0, with the prayer page's overlay showing, back hides the overlay first. Only
        // the next back finishes the activity.
        main.onBackPressed();
        assertEquals(View.GONE, prayerPage.primaryOverlay.getVisibility());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void bannerGoesWhenPremiumIsBought() {
        start();
        assertEquals(View.VISIBLE, main.adView.getVisibility());
        Menu menu = optionsMenu(main);
        assertTrue(menu.findItem(R.id.action_upgrade).isVisible());
        shadowOf(main).clickMenuItem(R.id.action_upgrade);
        ShadowActivity.IntentForResult billing = shadowOf(main).getNextStartedActivityForResult();
        // A RESULT_OK from the billing screen, even with no data, hides both the banner and the
        // upgrade item.
        shadowOf(main).receiveResult(billing.intent, Activity.RESULT_OK, null);
        assertEquals(View.GONE, main.adView.getVisibility());
        assertFalse(menu.findItem(R.id.action_upgrade).isVisible());
    }

    int actionBarStyle(Activity activity) {
        TypedValue value = new TypedValue();
        // Resolving with references followed gives the style resource that the theme's
        // actionBarStyle points at.
        activity.getTheme().resolveAttribute(android.R.attr.actionBarStyle, value, true);
        return value.resourceId;
    }

    @Test
    public void themeAppliesAtStartAndAfterSettings() {
        // Theme value 3 maps to the red action bar and value 2 to the green one, as the assertions
        // show.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("key_theme", "3").commit();
        start();
        assertEquals(R.style.ActionBar_Red, actionBarStyle(main));

        shadowOf(main).clickMenuItem(R.id.action_settings);
        ShadowActivity.IntentForResult settings = shadowOf(main).getNextStartedActivityForResult();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("key_theme", "2").commit();
        // This flag together with RESULT_OK from Settings makes the activity recreate itself.
        // Idling lets the recreation run, after which the controller holds a new instance with the
        // green style and the flag cleared.
        PrefManager.getInstance().getSettings().setThemeModified(true);
        shadowOf(main).receiveResult(settings.intent, Activity.RESULT_OK, null);
        idle();
        ActivityMain recreated = controller.get();
        assertNotSame(main, recreated);
        assertEquals(R.style.ActionBar_Green, actionBarStyle(recreated));
        assertFalse(PrefManager.getInstance().getSettings().isThemeModified());
    }
}
