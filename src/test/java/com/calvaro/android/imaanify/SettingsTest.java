/*
 * Robolectric tests of the settings screen, the theme switch, the about screen and the loading of
 * prayer time offsets. Every test starts from TestState.reset() and the application's default
 * shared preferences, so a value stored in one step is read back by FragmentSettings, by
 * PrefManager and by Day's prayer time calculation. showSettings opens ActivitySettings and takes
 * its fragment from the container. fajrMillis computes one fixed time so a test can compare it
 * before and after a preference change. assertUpGoesToMain is shared by the settings and about
 * tests.
 */
package com.calvaro.android.imaanify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.util.TypedValue;
import android.widget.TextView;

import com.calvaro.android.imaanify.custom.Day;
import com.calvaro.android.imaanify.custom.GeoLocation;
import com.calvaro.android.imaanify.custom.PrefManager;
import com.calvaro.android.imaanify.fragments.FragmentSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Set again in setUp because each test runs with a new application and so a new context.
     */
    Context context;
    SharedPreferences prefs;

    @Before
    public void setUp() {
        // The reset runs first so that PrefManager and the other singletons do not keep the
        // previous test's application, settings or bus subscribers.
        TestState.reset();
        context = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    FragmentSettings showSettings(Intent intent) {
        // setup() takes the activity through its start-up lifecycle, so the fragment is attached
        // and its preferences are bound before findFragmentById looks it up.
        ActivitySettings settings = Robolectric.buildActivity(ActivitySettings.class, intent).setup().get();
        return (FragmentSettings) settings.getFragmentManager().findFragmentById(R.id.container);
    }

    long fajrMillis() throws Exception {
        // The zone is fixed, so the result depends only on the stored location, method and
        // offsets, not on the machine running the test.
        Calendar date = Calendar.getInstance(TimeZone.getTimeZone("Asia/Riyadh"));
        date.set(2015, Calendar.MARCH, 21, 12, 0, 0);
        // A new Day is built on each call, so it reads the preferences as they are at that moment;
        // that is what lets the test see the effect of an offset change on index 0.
        return new Day(context, date).getPrayerTime(0).getTimeInMillis();
    }

    @Test
    public void settingsShowStoredValuesStoreChangesPrayerTimesFollowAndUpGoesToMain() throws Exception {
        // Stored before PrefManager and the fragment load, so both see method 2; commit() writes
        // synchronously, unlike apply().
        prefs.edit().putString(context.getString(R.string.key_prayer_time_calculation_method), "2").commit();
        GeoLocation makkah = new GeoLocation();
        makkah.setName("Makkah");
        makkah.setLatitude(21.4225);
        makkah.setLongitude(39.8262);
        makkah.setTimezone("Asia/Riyadh");
        // init must run before setUserLocation, because PrefManager works through the context it
        // is given here.
        PrefManager.getInstance().init(context);
        PrefManager.getInstance().setUserLocation(makkah, "Saudi Arabia");
        // Baseline, taken before the offset is changed.
        long fajr = fajrMillis();

        // A null intent opens the settings screen directly, not from the main screen.
        FragmentSettings fragment = showSettings(null);
        ListPreference method = (ListPreference) fragment.findPreference(context.getString(R.string.key_prayer_time_calculation_method));
        assertEquals("2", method.getValue());
        assertEquals("Islamic Society of North America (ISNA)", method.getSummary());

        ((EditTextPreference) fragment.findPreference(context.getString(R.string.key_fajr_offset))).setText("10");
        assertEquals("10", prefs.getString(context.getString(R.string.key_fajr_offset), null));
        // An offset of "10" moves the time by 10 × 60 × 1000 = 600000 ms, so the offset is read in
        // minutes.
        assertEquals(10 * 60 * 1000, fajrMillis() - fajr);
        assertUpGoesToMain(fragment.getActivity());
    }

    /** Up is handled and goes by the manifest's parent, the main screen (Robolectric does not carry it out). */
    static void assertUpGoesToMain(Activity activity) {
        // clickMenuItem returns true only if the activity handled the home item. Because
        // Robolectric does not start the parent, the second check reads the parent intent instead.
        assertTrue(shadowOf(activity).clickMenuItem(android.R.id.home));
        assertEquals(ActivityMain.class.getName(), activity.getParentActivityIntent().getComponent().getClassName());
    }

    @Test
    public void themeChangeRecreatesMainScreenInThatTheme() {
        // The controller is kept so that controller.get() shows whether the activity was
        // recreated.
        ActivityController<ActivityMain> controller = Robolectric.buildActivity(ActivityMain.class).setup();
        ShadowActivity main = shadowOf(controller.get());
        main.clickMenuItem(R.id.action_settings);
        // Settings is started for a result, so the main screen gets its onActivityResult call when
        // settings closes.
        ShadowActivity.IntentForResult started = main.getNextStartedActivityForResult();
        assertEquals(ActivitySettings.class.getName(), started.intent.getComponent().getClassName());

        FragmentSettings fragment = showSettings(started.intent);
        ((ListPreference) fragment.findPreference(context.getString(R.string.key_theme))).setValue("3");
        ActivityMain before = controller.get();
        // RESULT_CANCELED is what a back press returns, so the main screen has to notice the
        // change from the stored preference and not from the result code.
        main.receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        // Runs the recreate that was posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();

        assertNotSame(before, controller.get());
        TypedValue actionBarStyle = new TypedValue();
        // With resolveRefs set to true, resourceId holds the style that the theme's actionBarStyle
        // attribute points to.
        controller.get().getTheme().resolveAttribute(android.R.attr.actionBarStyle, actionBarStyle, true);
        assertEquals(R.style.ActionBar_Red, actionBarStyle.resourceId);
    }

    @Test
    public void aboutShowsVersionAndLinkRateOpensStoreOrToastsAndUpGoesToMain() {
        ActivityAbout about = Robolectric.setupActivity(ActivityAbout.class);
        assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.app_version)).getText().toString());
        TextView by = (TextView) about.findViewById(R.id.app_abt_by);
        // Spans are read over the whole text, and exactly one link is expected.
        URLSpan[] links = ((Spanned) by.getText()).getSpans(0, by.length(), URLSpan.class);
        assertEquals(1, links.length);
        assertTrue(links[0].getURL().startsWith("https://play.google.com/"));

        // By default Robolectric does not check whether an intent resolves, so this click starts
        // the market intent.
        about.findViewById(R.id.app_abt_vid_layout).performClick();
        Intent store = shadowOf(about).getNextStartedActivity();
        assertEquals("market://details?id=com.calvaro.android.imaanify", store.getDataString());

        // With checkActivities(true), an intent that no activity handles fails, so the second
        // click takes the path that shows the toast.
        shadowOf(about.getApplication()).checkActivities(true);
        about.findViewById(R.id.app_abt_vid_layout).performClick();
        assertEquals("Couldn't launch Google Play Store", ShadowToast.getTextOfLatestToast());
        assertUpGoesToMain(about);
    }

    @Test
    public void loadDataStoresZeroForAnEmptyOffset() {
        // An empty isha offset and a fajr offset of "5", committed before PrefManager reads them.
        prefs.edit().putString(context.getString(R.string.key_isha_offset), "")
                .putString(context.getString(R.string.key_fajr_offset), "5").commit();
        PrefManager.getInstance().init(context);
        PrefManager.Settings settings = PrefManager.getInstance().getSettings();
        // The assertions show that index 5 holds the isha offset and index 1 the fajr offset. The
        // empty string loads as 0 and is written back to preferences as "0".
        settings.loadData();
        assertEquals(0, settings.getArrayPrayerTimeOffsets()[5]);
        assertEquals(5, settings.getArrayPrayerTimeOffsets()[1]);
        assertEquals("0", prefs.getString(context.getString(R.string.key_isha_offset), null));
    }
}
