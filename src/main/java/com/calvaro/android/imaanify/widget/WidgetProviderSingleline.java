/*
 * Shows only the next upcoming prayer in each single-line home-screen widget. Day supplies the
 * index of the next prayer; -1 means none is left today, so the widget switches to the first
 * prayer of the following day. The chosen prayer's name, 12-hour time, am/pm marker and alarm icon
 * go into the first slot of each view-id array, and a tap opens the main activity. If Day
 * construction throws ExUserInfoNotAvailable, the trace is printed and no widget is updated.
 */
package com.calvaro.android.imaanify.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import com.calvaro.android.imaanify.ActivityMain;
import com.calvaro.android.imaanify.R;
import com.calvaro.android.imaanify.custom.Day;
import com.calvaro.android.imaanify.custom.PrefManager;
import com.calvaro.android.imaanify.exceptions.ExUserInfoNotAvailable;
import com.calvaro.android.imaanify.utils.UtilsManager;

public class WidgetProviderSingleline extends AppWidgetProvider {
    // Shared pref manager
    PrefManager prefs;
    // Current day
    Day currentDay;
    UtilsManager utils;

    /**
     * Only element 0 of each array is read here; the layout's fajr-named views act as the single
     * row for whatever prayer is shown.
     */
    final int[] nameViewIds = {R.id.label_name_fajr, R.id.label_name_shuruq,
            R.id.label_name_dhuhr, R.id.label_name_asr, R.id.label_name_maghrib,
            R.id.label_name_isha
    };
    final int[] hourViewIds = {R.id.label_hour_fajr, R.id.label_hour_shuruq,
            R.id.label_hour_dhuhr, R.id.label_hour_asr, R.id.label_hour_maghrib,
            R.id.label_hour_isha
    };
    final int[] timeViewIds = {R.id.label_time_fajr, R.id.label_time_shuruq,
            R.id.label_time_dhuhr, R.id.label_time_asr, R.id.label_time_maghrib,
            R.id.label_time_isha
    };
    final int[] alarmViewIds = {R.id.label_alarm_fajr,
            R.id.label_alarm_shuruq, R.id.label_alarm_dhuhr,
            R.id.label_alarm_asr, R.id.label_alarm_maghrib,
            R.id.label_alarm_isha
    };

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
        // Initialize prefManager singleton
        prefs = PrefManager.getInstance();
        // Initialised with the application context before the alarm setting is read below.
        prefs.init(context.getApplicationContext());
        // Initialize UtilsManager class
        utils = new UtilsManager(context);

        final int N = appWidgetIds.length;

        // Open the main activity on click
        Intent intent = new Intent(context, ActivityMain.class);

        // One PendingIntent with request code 0 and no flags is shared by all widget instances.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                intent, 0);

        try {
            // Built once and shared by every widget, so all of them show the same prayer.
            currentDay = new Day(context);

            // Index 0 to 5 in the order used by getPrayerName, or -1 when no prayer is left today.
            int nextPrayerId = currentDay.getPrayerTimeNextId();

            // No prayer left today: show the first prayer of the next day
            if (nextPrayerId == -1) {
                // After isha, for example, -1 becomes 0 and currentDay is replaced by the next
                // day, so the time shown is tomorrow's fajr, not today's.
                nextPrayerId = 0;
                currentDay = currentDay.getDayNext();
            }

            for (int i = 0; i < N; i++) {
                int appWidgetId = appWidgetIds[i];
                RemoteViews views = new RemoteViews(context.getPackageName(),
                        R.layout.widget_singleline);

                // The slot is fixed at 0 while nextPrayerId picks the data, so the name label
                // always agrees with the time shown below it.
                views.setTextViewText(nameViewIds[0], utils.getPrayerName(nextPrayerId));
                views.setTextViewText(hourViewIds[0], UtilsManager.formatTime(currentDay.getPrayerTime(nextPrayerId), 1));
                views.setTextViewText(timeViewIds[0], UtilsManager.formatAmPm(currentDay.getPrayerTime(nextPrayerId)));

                views.setViewVisibility(timeViewIds[0], View.VISIBLE);

                // The alarm setting is looked up for the displayed prayer, not for slot 0, so the
                // icon reflects the prayer actually shown.
                if (prefs.getPrayerAlarm(nextPrayerId).isEnabled()) {
                    views.setViewVisibility(alarmViewIds[0], View.VISIBLE);
                } else {
                    // INVISIBLE rather than GONE keeps the row width the same whether or not an
                    // alarm is set.
                    views.setViewVisibility(alarmViewIds[0], View.INVISIBLE);
                }

                // Open the app when the widget is tapped
                views.setOnClickPendingIntent(R.id.widget_container,
                        pendingIntent);
                // Update the app widget with the remoteviews
                appWidgetManager.updateAppWidget(appWidgetId, views);
            }
        } catch (ExUserInfoNotAvailable e) {
            e.printStackTrace();
        }
    }
}
