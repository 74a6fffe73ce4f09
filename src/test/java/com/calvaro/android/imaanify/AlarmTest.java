/*
 * Robolectric tests of the prayer-alarm flow through the alarm editor, ServicePeriodic, the boot
 * broadcast and both widget providers. Each test resets shared state and stores an equator
 * location whose local clock reads a chosen hour, so it is known which prayers are past and which
 * are ahead. It then sets alarms through PrefManager and checks views, scheduled alarms,
 * notifications or preferences read back after reload(). Because reload() resets state and
 * re-initialises PrefManager, the values it returns come only from what was persisted.
 */
package com.calvaro.android.imaanify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.calvaro.android.imaanify.custom.Day;
import com.calvaro.android.imaanify.custom.GeoLocation;
import com.calvaro.android.imaanify.custom.PrefManager;
import com.calvaro.android.imaanify.custom.WidgetManager;
import com.calvaro.android.imaanify.utils.UtilsManager;
import com.calvaro.android.imaanify.widget.WidgetProviderMultiline;
import com.calvaro.android.imaanify.widget.WidgetProviderSingleline;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlarmTest {
	static final String PRAYER_ID = "com.calvaro.android.imaanify.PRAYER_ID";
	Application ctx;
	PrefManager prefs;

	@Before
	public void setUp() {
		// Starts each test from the same reset state that reload() returns to.
		TestState.reset();
		ctx = RuntimeEnvironment.getApplication();
		prefs = PrefManager.getInstance();
	}

	/** Stores a place on the equator whose local time now is localHour:xx, so the test knows which prayers are ahead. */
	void setLocation(int localHour) {
		// Worked example: local hour 13 at 10:xx UTC gives (13 - 10 + 36) % 24 - 12 = 3. The +36
		// keeps the operand positive, and the -12 puts the offset in -12..11.
		long utcHour = System.currentTimeMillis() / 3600000L % 24;
		int offset = (int) ((localHour - utcHour + 36) % 24) - 12;
		GeoLocation geo = new GeoLocation();
		geo.setName("Test");
		// 15 degrees per hour matches the zone, so solar noon, and with it dhuhr, falls near 12:00
		// local; on the equator sunrise and sunset fall near 6:00 and 18:00.
		geo.setLongitude(offset * 15);
		// Etc/GMT names carry the inverted sign, so an offset of 3 becomes Etc/GMT-3, three hours
		// ahead of UTC.
		geo.setTimezone(offset == 0 ? "Etc/GMT" : "Etc/GMT" + (offset > 0 ? "-" : "+") + Math.abs(offset));
		prefs.init(ctx);
		prefs.setUserLocation(geo, "Test");
	}

	void alarm(int id, boolean enabled, boolean daily, boolean adhan, int offset) {
		PrefManager.PrayerAlarm a = prefs.getPrayerAlarm(id);
		a.setEnabled(enabled);
		a.setDaily(daily);
		a.setAdhan(adhan);
		a.setOffset(offset);
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * C is cloned, so the caller's time is left unchanged; the result is the shifted time in time
	 * format 1, the form the assertions compare with.
	 */
	static String time(Calendar c, int addMinutes) {
		Calendar t = (Calendar) c.clone();
		t.add(Calendar.MINUTE, addMinutes);
		return UtilsManager.formatTime(t, 1);
	}

	ActivityAlarm openEditor(Intent intent) {
		return Robolectric.buildActivity(ActivityAlarm.class, intent).setup().get();
	}

	PrefManager reload() { // as a new process would
		TestState.reset();
		prefs.init(ctx);
		return prefs;
	}

	@Test
	public void editorShowsAlarmFollowsArcAndDoneSavesAndRedrawsWidgets() throws Exception {
		setLocation(13);
		alarm(2, false, true, false, -10);
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(ctx));
		int widgetId = widgets.createWidget(WidgetProviderMultiline.class, R.layout.widget_multiline);
		ActivityAlarm a = openEditor(new Intent(ctx, ActivityAlarm.class).putExtra(PRAYER_ID, 2));
		View root = a.getWindow().getDecorView();
		Calendar dhuhr = new Day(ctx).getPrayerTime(2);

		assertEquals("Dhuhr", text(root, R.id.alarm_text_name));
		assertEquals(UtilsManager.formatTime(dhuhr, 1), text(root, R.id.alarm_text_time));
		assertEquals(UtilsManager.formatDate(dhuhr), text(root, R.id.alarm_text_date));
		assertEquals("-10", text(root, R.id.alarm_text_offset));
		// The adjusted time is the prayer time plus the offset, here dhuhr minus 10 minutes.
		assertEquals(time(dhuhr, -10), text(root, R.id.alarm_text_adjusted_time));
		assertFalse(a.enabledSwitch.isChecked());
		assertTrue(a.dailySwitch.isChecked());
		// While the alarm is off, the daily switch is disabled; clicking the enable switch below
		// enables it.
		assertFalse(a.dailySwitch.isEnabled());

		// A disabled arc ignores touch; once enabled, a touch at three o'clock gives progress 100.
		touchRightEdge(a.seekArc);
		assertEquals("-10", text(root, R.id.alarm_text_offset));
		a.enabledSwitch.performClick();
		assertTrue(a.dailySwitch.isEnabled());
		touchRightEdge(a.seekArc);
		assertEquals("40", text(root, R.id.alarm_text_offset));
		// The new offset shows in the adjusted time the same way: dhuhr plus 40 minutes.
		assertEquals(time(dhuhr, 40), text(root, R.id.alarm_text_adjusted_time));

		// Done saves the alarm and redraws the widgets, so the multiline widget's dhuhr mark
		// becomes visible and a reload reads back offset 40 with the alarm enabled.
		a.mActionBarDone.performClick();
		assertTrue(a.isFinishing());
		assertEquals(View.VISIBLE, widgets.getViewFor(widgetId).findViewById(R.id.label_alarm_dhuhr).getVisibility());
		assertEquals(40, reload().getPrayerAlarm(2).getOffset());
		assertTrue(prefs.getPrayerAlarm(2).isEnabled());
	}

	static void touchRightEdge(View v) {
		long t = SystemClock.uptimeMillis();
		// Down and up at the same point, one pixel inside the right edge and at half height, so
		// the arc sees a tap at three o'clock with no drag.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, v.getWidth() - 1, v.getHeight() / 2f, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, v.getWidth() - 1, v.getHeight() / 2f, 0));
	}

	@Test
	public void editorCancelKeepsOldStateAndBadStartsCloseWithToast() {
		setLocation(13);
		// Saves the alarms before editing, so the reload after Cancel shows whether the editor
		// wrote anything.
		prefs.savePrayerAlarms();
		ActivityAlarm a = openEditor(new Intent(ctx, ActivityAlarm.class).putExtra(PRAYER_ID, 1));
		a.enabledSwitch.performClick();
		a.mActionBarCancel.performClick();
		assertTrue(a.isFinishing());
		assertFalse(reload().getPrayerAlarm(1).isEnabled());

		// With no PRAYER_ID extra, the editor finishes at once with a toast.
		a = openEditor(new Intent(ctx, ActivityAlarm.class));
		assertTrue(a.isFinishing());
		assertEquals("Unknown prayer id", ShadowToast.getTextOfLatestToast());

		// Clearing the default shared preferences and resetting state removes the location stored
		// above, so the editor cannot get prayer information and closes with the second toast.
		PreferenceManager.getDefaultSharedPreferences(ctx).edit().clear().commit();
		TestState.reset();
		a = openEditor(new Intent(ctx, ActivityAlarm.class).putExtra(PRAYER_ID, 1));
		assertTrue(a.isFinishing());
		assertEquals("Prayer information unavailable", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void dailyRunSchedulesEnabledAlarmsStillAheadExactlyAtTimePlusOffset() throws Exception {
		// At 13:xx on the equator, fajr is long past and asr is still ahead.
		setLocation(13);
		alarm(0, true, true, false, 0);   // fajr: already past
		alarm(3, true, true, false, -20); // asr: ahead
		alarm(5, false, true, false, 0);  // isha: disabled
		// Started with no PRAYER_ID extra, the service does its daily run and schedules alarms.
		ServicePeriodic service = Robolectric.buildService(ServicePeriodic.class).create().startCommand(0, 1).get();

		List<ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
		// Only asr qualifies, since fajr is past and isha is disabled, so exactly one alarm is
		// set.
		assertEquals(1, alarms.size());
		Calendar asr = (Calendar) new Day(ctx).getPrayerTime(3).clone();
		asr.add(Calendar.MINUTE, -20);
		// The trigger time is asr plus the stored offset of -20 minutes, and the pending intent
		// carries prayer id 3 back to ServicePeriodic.
		assertEquals(asr.getTimeInMillis(), alarms.get(0).triggerAtTime);
		assertEquals(0, alarms.get(0).getWindowLengthMs()); // exact
		Intent fired = shadowOf(alarms.get(0).operation).getSavedIntent();
		assertEquals(ServicePeriodic.class.getName(), fired.getComponent().getClassName());
		assertEquals(3, fired.getIntExtra(PRAYER_ID, -1));
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void firingAlarmNotifiesWithOrWithoutSoundAndOneTimeAlarmSwitchesOff() throws Exception {
		setLocation(13);
		alarm(0, true, false, true, 0); // one-time, adhan
		alarm(4, true, true, false, 0); // daily, silent
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(ctx));
		int widgetId = widgets.createWidget(WidgetProviderMultiline.class, R.layout.widget_multiline);
		// Starting the service with a PRAYER_ID acts as that prayer's alarm firing.
		for (int id : new int[] { 0, 4 }) {
			Intent intent = new Intent(ctx, ServicePeriodic.class).putExtra(PRAYER_ID, id);
			Robolectric.buildService(ServicePeriodic.class, intent).create().startCommand(0, 1);
		}

		NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification ids equal the prayer ids, 0 and 4.
		Notification fajr = shadowOf(nm).getNotification(0), maghrib = shadowOf(nm).getNotification(4);
		// Posted with the name and time; sounding only with adhan on
		Calendar fajrTime = new Day(ctx).getPrayerTime(0);
		assertEquals("Fajr", fajr.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals(UtilsManager.formatTime(fajrTime, 1) + " " + UtilsManager.formatAmPm(fajrTime), fajr.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// With adhan on, the notification sounds the default alarm ringtone; the silent daily
		// maghrib alarm has no sound.
		assertEquals(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM), fajr.sound);
		assertNull(maghrib.sound);

		// The fired one-time fajr alarm is switched off, so its widget mark is hidden, while the
		// daily maghrib alarm keeps its mark; the reload confirms both states were persisted.
		assertEquals(View.INVISIBLE, widgets.getViewFor(widgetId).findViewById(R.id.label_alarm_fajr).getVisibility());
		assertEquals(View.VISIBLE, widgets.getViewFor(widgetId).findViewById(R.id.label_alarm_maghrib).getVisibility());
		reload();
		assertFalse(prefs.getPrayerAlarm(0).isEnabled());
		assertTrue(prefs.getPrayerAlarm(4).isEnabled());
	}

	@Test
	public void bootSchedulesDailyRunAfterMidnightAndStartsService() {
		ctx.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// Idling the main looper delivers the broadcast before the checks run.
		shadowOf(Looper.getMainLooper()).idle();

		ShadowAlarmManager.ScheduledAlarm daily = shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
		assertEquals(AlarmManager.INTERVAL_DAY, daily.interval);
		Calendar next = Calendar.getInstance();
		next.setTimeInMillis(daily.triggerAtTime);
		// The repeating run is set for the next local midnight: hour 0, more than zero and at most
		// one day ahead, repeating every INTERVAL_DAY.
		assertEquals(0, next.get(Calendar.HOUR_OF_DAY));
		long ahead = daily.triggerAtTime - System.currentTimeMillis();
		assertTrue(ahead > 0 && ahead <= AlarmManager.INTERVAL_DAY);
		assertEquals(ServicePeriodic.class.getName(), shadowOf(daily.operation).getSavedIntent().getComponent().getClassName());
		// Besides setting the repeating alarm, the boot handling starts ServicePeriodic at once.
		assertEquals(ServicePeriodic.class.getName(), shadowOf(ctx).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void widgetsShowTimesAndAlarmMarksOpenTheAppAndRedraw() throws Exception {
		setLocation(13);
		alarm(3, true, true, false, 0);
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(ctx));
		View multi = widgets.getViewFor(widgets.createWidget(WidgetProviderMultiline.class, R.layout.widget_multiline));
		// The single-line widget reuses the fajr view ids for whichever prayer is next, as the
		// assertions below show.
		int singleId = widgets.createWidget(WidgetProviderSingleline.class, R.layout.widget_singleline);
		View single = widgets.getViewFor(singleId);
		Day day = new Day(ctx);

		assertEquals("Isha", text(multi, R.id.label_name_isha));
		assertEquals(UtilsManager.formatTime(day.getPrayerTime(5), 1), text(multi, R.id.label_hour_isha));
		assertEquals(View.VISIBLE, multi.findViewById(R.id.label_alarm_asr).getVisibility());
		assertEquals(View.INVISIBLE, multi.findViewById(R.id.label_alarm_isha).getVisibility());
		// Next prayer after 13:xx is asr.
		assertEquals("Asr", text(single, R.id.label_name_fajr));
		assertEquals(UtilsManager.formatTime(day.getPrayerTime(3), 1), text(single, R.id.label_hour_fajr));
		assertEquals(View.VISIBLE, single.findViewById(R.id.label_alarm_fajr).getVisibility());

		// Tapping the widget container launches ActivityMain once the main looper has run.
		single.findViewById(R.id.widget_container).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ActivityMain.class.getName(), shadowOf(ctx).getNextStartedActivity().getComponent().getClassName());

		// After isha the single line shows tomorrow's fajr.
		setLocation(23);
		// updateWidgets redraws both providers from the new location's times.
		WidgetManager.getInstance().updateWidgets(ctx);
		single = widgets.getViewFor(singleId);
		assertEquals("Fajr", text(single, R.id.label_name_fajr));
		// getDayNext gives the following date, whose fajr the widget shows once all of today's
		// prayers are past.
		assertEquals(UtilsManager.formatTime(new Day(ctx).getDayNext().getPrayerTime(0), 1), text(single, R.id.label_hour_fajr));
	}
}
