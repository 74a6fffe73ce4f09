/*
 * Robolectric tests of the prayer times page as ActivityMain shows it, and of Day's stepping
 * through days and prayers. Most tests first store Kuala Lumpur as the user's location through
 * PrefManager, then start ActivityMain and take the first pager fragment after draining the main
 * looper. Expected times are computed with PrayTime for the same place and settings and formatted
 * with UtilsManager.formatTime, so the page must agree with PrayTime rather than with fixed
 * strings. Other tests cover settings applied on resume, the alarm editor opened from a row, and
 * the overlays shown without a location and on first start.
 */
package com.calvaro.android.imaanify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.calvaro.android.imaanify.custom.Day;
import com.calvaro.android.imaanify.custom.GeoLocation;
import com.calvaro.android.imaanify.custom.PrayTime;
import com.calvaro.android.imaanify.custom.PrefManager;
import com.calvaro.android.imaanify.fragments.FragmentDialogLocation;
import com.calvaro.android.imaanify.fragments.FragmentPrayerTime;
import com.calvaro.android.imaanify.utils.UtilsManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

/** The prayer times page as ActivityMain hosts it, and Day's stepping through days and prayers. */
@RunWith(RobolectricTestRunner.class)
public class PrayerTimeTest {
    /**
     * Indices 0 to 5 follow PrayTime's order, fajr to isha, and also serve as prayer ids: 3 is
     * asr, both for the alarm and for the editor extra.
     */
    private static final int[] ROWS = {R.id.row_fajr, R.id.row_shuruq, R.id.row_dhuhr, R.id.row_asr, R.id.row_maghrib, R.id.row_isha};
    private static final int[] HOURS = {R.id.label_hour_fajr, R.id.label_hour_shuruq, R.id.label_hour_dhuhr,
            R.id.label_hour_asr, R.id.label_hour_maghrib, R.id.label_hour_isha};
    private Application app;

    @Before
    public void setUp() {
        TestState.reset();
        app = RuntimeEnvironment.getApplication();
    }

    private void storeLocation() {
        PrefManager.getInstance().init(app);
        GeoLocation kl = new GeoLocation();
        kl.setName("Kuala Lumpur");
        kl.setLatitude(3.139);
        kl.setLongitude(101.687);
        kl.setTimezone("Asia/Kuala_Lumpur");
        PrefManager.getInstance().setUserLocation(kl, "Malaysia");
    }

    private static FragmentPrayerTime page(ActivityMain activity) {
        // Draining the looper first lets posted work run before fragment 0 and its view are read.
        shadowOf(Looper.getMainLooper()).idle();
        return (FragmentPrayerTime) activity.fragments.get(0).getFragment();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The page shows these times (PrayTimeTest checks them by hand) in the time format. */
    private static void assertTimes(View root, ArrayList<Calendar> times, int format) {
        for (int i = 0; i < 6; i++) assertEquals(UtilsManager.formatTime(times.get(i), format), text(root, HOURS[i]));
        // The asr time label shows only in time format 1, the 12-hour one, and is gone in format
        // 0.
        assertEquals(format == 0 ? View.GONE : View.VISIBLE, root.findViewById(R.id.label_time_asr).getVisibility());
    }

    private static ArrayList<Calendar> today(int method, int asr) {
        // Uses method 3, no high-latitude adjustment and zero offsets at the current moment in the
        // Kuala Lumpur zone, matching what the page shows before any setting is changed.
        return new PrayTime(method, asr, 0, new int[6]).getPrayerTimes(Calendar.getInstance(TimeZone.getTimeZone("Asia/Kuala_Lumpur")), 3.139, 101.687);
    }

    @Test
    public void showsTodaysTimesFollowingTheSettings() throws Exception {
        storeLocation();
        // Enabling asr's alarm makes its alarm label visible, while fajr's label stays invisible.
        PrefManager.getInstance().getPrayerAlarm(3).setEnabled(true);
        ActivityController<ActivityMain> controller = Robolectric.buildActivity(ActivityMain.class).setup();
        View root = page(controller.get()).getView();
        assertEquals("Kuala Lumpur", text(root, R.id.prayer_location));
        assertEquals("Fajr", text(root, R.id.label_name_fajr));
        ArrayList<Calendar> times = today(3, 0);
        assertTimes(root, times, 0);
        assertEquals(View.VISIBLE, root.findViewById(R.id.label_alarm_asr).getVisibility());
        assertEquals(View.INVISIBLE, root.findViewById(R.id.label_alarm_fajr).getVisibility());
        // The next prayer id is -1 once isha has passed, so the highlighted row is checked only
        // when a prayer remains today.
        int next = new Day(app).getPrayerTimeNextId();
        if (next >= 0) assertTrue(root.findViewById(ROWS[next]).getBackground() instanceof ColorDrawable);

        // Makkah (isha 90 minutes after maghrib), Hanafi asr, offsets fajr 1 to isha 5 (imsak's 9 moves none), 12-hour
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.key_prayer_time_calculation_method), "4")
                .putString(app.getString(R.string.key_asr_jurist_method), "1")
                .putString(app.getString(R.string.key_imsak_offset), "9")
                .putString(app.getString(R.string.key_fajr_offset), "1")
                .putString(app.getString(R.string.key_dhuhr_offset), "2")
                .putString(app.getString(R.string.key_asr_offset), "3")
                .putString(app.getString(R.string.key_maghrib_offset), "4")
                .putString(app.getString(R.string.key_isha_offset), "5")
                .putString(app.getString(R.string.key_time_format), "1").commit();
        // Pausing and resuming makes the page reread the changed preferences.
        controller.pause().resume();   // as on return from the settings
        times = today(4, 1);
        // The Makkah method puts isha 90 minutes after maghrib, so the expected isha is rebuilt
        // from maghrib before any offset is added. For example, with maghrib at 19:24, isha
        // becomes 20:54 and then 20:59 after its offset of 5, while maghrib itself shows 19:28.
        times.get(5).setTimeInMillis(times.get(4).getTimeInMillis() + 90 * 60000L);
        // Offsets follow the six rows. Shuruq gets none, and the imsak offset of 9 moves none of
        // the six times.
        int[] offsets = {1, 0, 2, 3, 4, 5};
        for (int i = 0; i < 6; i++) times.get(i).add(Calendar.MINUTE, offsets[i]);
        assertTimes(root, times, 1);
    }

    @Test
    public void tappingAPrayerOpensItsAlarmEditor() {
        storeLocation();
        ActivityMain activity = Robolectric.setupActivity(ActivityMain.class);
        page(activity).getView().findViewById(R.id.row_asr).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityAlarm.class.getName(), intent.getComponent().getClassName());
        // The editor receives the prayer id under this extra: 3 for the asr row.
        assertEquals(3, intent.getIntExtra("com.calvaro.android.imaanify.PRAYER_ID", -1));
    }

    @Test
    public void withoutLocationTheOverlayAndDialogAskForOne() {
        ActivityMain activity = Robolectric.setupActivity(ActivityMain.class);
        FragmentPrayerTime page = page(activity);
        assertEquals(View.VISIBLE, page.primaryOverlay.getVisibility());
        // With no stored location, the activity shows the location dialog by itself under the tag
        // location.
        FragmentDialogLocation dialog = (FragmentDialogLocation) activity.getFragmentManager().findFragmentByTag("location");
        assertNotNull(dialog);
        // Dismissing the dialog and idling clears it, so it is the overlay tap below that brings
        // it back.
        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();

        page.primaryOverlay.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The overlay tap has reopened the dialog, and its positive button leads to the location
        // list screen.
        dialog = (FragmentDialogLocation) activity.getFragmentManager().findFragmentByTag("location");
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ActivityGeoLocationList.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Storing a location while the page is shown hides the overlay without restarting the
        // activity.
        storeLocation();   // a location arriving while shown replaces the overlay with the times
        assertEquals(View.GONE, page.primaryOverlay.getVisibility());
    }

    @Test
    public void firstStartShowsTheDisclaimerOnce() {
        storeLocation();
        ActivityMain activity = Robolectric.setupActivity(ActivityMain.class);
        FragmentPrayerTime page = page(activity);
        // The secondary overlay appears on first start even when a location is stored.
        assertEquals(View.VISIBLE, page.secondaryOverlay.getVisibility());
        page.secondaryOverlay.performClick();
        // Tapping the overlay hides it and clears the first-boot flag, so a second ActivityMain
        // starts with it gone.
        assertEquals(View.GONE, page.secondaryOverlay.getVisibility());
        assertFalse(PrefManager.getInstance().getSettings().isFirstBoot());
        assertEquals(View.GONE, page(Robolectric.setupActivity(ActivityMain.class)).secondaryOverlay.getVisibility());
    }

    @Test
    public void dayStepsDaysAndFindsNextAndCurrentPrayer() throws Exception {
        storeLocation();
        Day today = new Day(app);
        Day tomorrow = today.getDayNext(), yesterday = today.getDayPrevious();
        assertTrue(today.isToday());
        assertFalse(tomorrow.isToday());
        // Stepping forward then back returns to the same day of the year.
        assertEquals(today.getDate().get(Calendar.DAY_OF_YEAR), today.getDayNext().getDayPrevious().getDate().get(Calendar.DAY_OF_YEAR));
        // Dhuhr on consecutive days differs by one day, within one minute.
        assertEquals(24 * 60, (tomorrow.getPrayerTime(2).getTimeInMillis() - today.getPrayerTime(2).getTimeInMillis()) / 60000, 1);

        int next = -1;
        // Walking from isha down to fajr leaves next at the earliest prayer still ahead, or -1 if
        // all have passed.
        for (int i = 5; i >= 0; i--) if (today.getPrayerTime(i).getTimeInMillis() > System.currentTimeMillis()) next = i;
        assertEquals(next, today.getPrayerTimeNextId());
        // The current prayer is the one before the next. It is isha when none remain and -1 before
        // fajr, since next - 1 is then -1.
        assertEquals(next == -1 ? 5 : next - 1, today.getPrayerTimeCurrentId());
        // Every prayer of yesterday is past, so there is no next prayer and the current one is
        // isha.
        assertEquals(-1, yesterday.getPrayerTimeNextId());
        assertEquals(5, yesterday.getPrayerTimeCurrentId());
        // Every prayer of tomorrow is ahead, so fajr is next and none is current.
        assertEquals(0, tomorrow.getPrayerTimeNextId());
        assertEquals(-1, tomorrow.getPrayerTimeCurrentId());
    }
}
