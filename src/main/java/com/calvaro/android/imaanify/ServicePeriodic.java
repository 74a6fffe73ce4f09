package com.calvaro.android.imaanify;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.IBinder;

import com.calvaro.android.imaanify.custom.Day;
import com.calvaro.android.imaanify.custom.ListStreams;
import com.calvaro.android.imaanify.custom.PrefManager;
import com.calvaro.android.imaanify.custom.VideoItemManager;
import com.calvaro.android.imaanify.custom.WidgetManager;
import com.calvaro.android.imaanify.exceptions.ExUserInfoNotAvailable;
import com.calvaro.android.imaanify.utils.AppConstants;
import com.calvaro.android.imaanify.utils.UtilsManager;

import java.util.Calendar;

/**
 * Started by the daily alarm (see UtilsManager.scheduleDailyAlarm) and by each prayer alarm, with
 * the prayer id as extra. Each start notifies a firing alarm, schedules today's alarms that are
 * still ahead, redraws the widgets, on the daily run refreshes the video channels, and stops.
 */
public class ServicePeriodic extends Service {
	public static final String EXTRA_PRAYER_ID = "com.calvaro.android.imaanify.PRAYER_ID";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		PrefManager prefs = PrefManager.getInstance();
		prefs.init(getApplicationContext());
		int prayerId = (intent != null) ? intent.getIntExtra(EXTRA_PRAYER_ID, -1) : -1;
		try {
			Day day = new Day(this);
			if (prayerId >= 0) notifyPrayer(prefs, day, prayerId);
			scheduleAlarms(prefs, day);
		} catch (ExUserInfoNotAvailable e) {
			// No location yet: no times to alarm at.
		}
		WidgetManager.getInstance().updateWidgets(getApplicationContext());
		if (prayerId < 0) refreshVideos();
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	/** The worker of the last daily video refresh. */
	Thread videoRefresh;

	/**
	 * The daily run (no prayer id): every channel's playlist is read from the YouTube Data API with
	 * the app's key, off the main thread, and the channel keeps and saves the videos newer than its own.
	 */
	void refreshVideos() {
		final Context context = getApplicationContext();
		final String apiKey = getString(R.string.youtube_api_key);
		videoRefresh = new Thread() {
			@Override
			public void run() {
				VideoItemManager videos = VideoItemManager.getInstance();
				videos.init(context);
				for (String id : AppConstants.playlistIds)
					videos.getVideoChannel(id).addNewVideos(new ListStreams().getVideoListForChannel(context, id, apiKey));
			}
		};
		videoRefresh.start();
	}

	/**
	 * One exact alarm a prayer, at its time plus offset while still ahead today; disabled ones are cancelled.
	 */
	void scheduleAlarms(PrefManager prefs, Day day) {
		AlarmManager alarmMgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		long now = System.currentTimeMillis();
		for (int i = 0; i <= 5; i++) {
			Intent alarm = new Intent(this, ServicePeriodic.class).putExtra(EXTRA_PRAYER_ID, i);
			PendingIntent operation = PendingIntent.getService(this, i, alarm, PendingIntent.FLAG_UPDATE_CURRENT);
			PrefManager.PrayerAlarm prayerAlarm = prefs.getPrayerAlarm(i);
			Calendar time = (Calendar) day.getPrayerTime(i).clone();
			time.add(Calendar.MINUTE, prayerAlarm.getOffset());
			boolean ahead = prayerAlarm.isEnabled() && time.getTimeInMillis() > now;
			if (ahead && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) // set is inexact from 4.4 on
				alarmMgr.setExact(AlarmManager.RTC_WAKEUP, time.getTimeInMillis(), operation);
			else if (ahead)
				alarmMgr.set(AlarmManager.RTC_WAKEUP, time.getTimeInMillis(), operation);
			else
				alarmMgr.cancel(operation);
		}
	}

	/**
	 * Notifies the prayer, with the default alarm sound when its adhan is on; a one-time alarm is
	 * then switched off.
	 */
	void notifyPrayer(PrefManager prefs, Day day, int prayerId) {
		PrefManager.PrayerAlarm prayerAlarm = prefs.getPrayerAlarm(prayerId);
		Calendar time = day.getPrayerTime(prayerId);
		Notification.Builder builder = new Notification.Builder(this)
				.setSmallIcon(R.drawable.ic_access_time_24)
				.setContentTitle(new UtilsManager(this).getPrayerName(prayerId))
				.setContentText(UtilsManager.formatTime(time, 1) + " " + UtilsManager.formatAmPm(time))
				.setWhen(System.currentTimeMillis());
		if (prayerAlarm.isAdhan())
			builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));
		NotificationManager notificationMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notificationMgr.notify(prayerId, builder.build());

		if (!prayerAlarm.isDaily()) {
			prayerAlarm.setEnabled(false);
			prefs.savePrayerAlarms();
		}
	}
}
