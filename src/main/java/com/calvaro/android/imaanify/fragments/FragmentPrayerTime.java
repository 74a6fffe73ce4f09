/*
 * Builds the prayer-times page. onCreateView inflates the rows and the two overlays and wires
 * their taps; onResume fills the rows through loadPrayerTimes and then registers for sticky
 * events; onPause unregisters. The rows come from a Day built from the stored location and
 * settings. When Day throws ExUserInfoNotAvailable, the primary overlay covers the page instead.
 * An EventInputReq opens the location dialog, and an EventLocationUpdate redraws the rows.
 */
package com.calvaro.android.imaanify.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvaro.android.imaanify.ActivityAlarm;
import com.calvaro.android.imaanify.R;
import com.calvaro.android.imaanify.custom.Day;
import com.calvaro.android.imaanify.custom.PrefManager;
import com.calvaro.android.imaanify.events.EventInputReq;
import com.calvaro.android.imaanify.events.EventLocationUpdate;
import com.calvaro.android.imaanify.exceptions.ExUserInfoNotAvailable;
import com.calvaro.android.imaanify.utils.UtilsManager;

import de.greenrobot.event.EventBus;

/**
 * Page 1 of ActivityMain: today's six prayer times for the stored location. Tapping a prayer opens
 * its alarm editor. The primary overlay asks for a location while none is known, the secondary
 * one shows a disclaimer on the first start.
 */
public class FragmentPrayerTime extends Fragment {
    // Views of the six prayers, in Day's order: fajr, shuruq, dhuhr, asr, maghrib, isha
    private static final int[] rowIds = {R.id.row_fajr, R.id.row_shuruq, R.id.row_dhuhr,
            R.id.row_asr, R.id.row_maghrib, R.id.row_isha};
    /**
     * Every id array is indexed like rowIds, so index i in each array belongs to the same prayer
     * and to the prayer id used by Day and PrefManager.
     */
    private static final int[] nameViewIds = {R.id.label_name_fajr, R.id.label_name_shuruq,
            R.id.label_name_dhuhr, R.id.label_name_asr, R.id.label_name_maghrib, R.id.label_name_isha};
    private static final int[] hourViewIds = {R.id.label_hour_fajr, R.id.label_hour_shuruq,
            R.id.label_hour_dhuhr, R.id.label_hour_asr, R.id.label_hour_maghrib, R.id.label_hour_isha};
    private static final int[] timeViewIds = {R.id.label_time_fajr, R.id.label_time_shuruq,
            R.id.label_time_dhuhr, R.id.label_time_asr, R.id.label_time_maghrib, R.id.label_time_isha};
    private static final int[] alarmViewIds = {R.id.label_alarm_fajr, R.id.label_alarm_shuruq,
            R.id.label_alarm_dhuhr, R.id.label_alarm_asr, R.id.label_alarm_maghrib, R.id.label_alarm_isha};

    /**
     * Set in onCreateView; loadPrayerTimes and the event handlers use primaryOverlay, so they rely
     * on the view having been created first.
     */
    public View primaryOverlay, secondaryOverlay;

    private View rootView;
    private PrefManager prefManager;
    private UtilsManager utilsManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_prayer_time, container, false);
        prefManager = PrefManager.getInstance();
        // PrefManager is initialised before the first-boot check below and before loadPrayerTimes
        // reads the settings and alarms.
        prefManager.init(getActivity().getApplicationContext());
        utilsManager = new UtilsManager(getActivity().getApplicationContext());

        for (int i = 0; i < rowIds.length; i++) {
            // Each listener captures its own final copy of the index. The alarm editor receives it
            // as the PRAYER_ID extra: 0 for fajr through 5 for isha.
            final int prayerId = i;
            rootView.findViewById(rowIds[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), ActivityAlarm.class);
                    intent.putExtra("com.calvaro.android.imaanify.PRAYER_ID", prayerId);
                    startActivity(intent);
                }
            });
        }

        primaryOverlay = rootView.findViewById(R.id.overlay_primary);
        primaryOverlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLocationDialog();
            }
        });
        secondaryOverlay = rootView.findViewById(R.id.overlay_secondary);
        secondaryOverlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSecondaryOverlay();
            }
        });
        // The disclaimer is visible only while the settings' first-boot flag is set;
        // hideSecondaryOverlay clears that flag.
        secondaryOverlay.setVisibility(prefManager.getSettings().isFirstBoot() ? View.VISIBLE : View.GONE);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads after the alarm editor, the settings or the location picker
        loadPrayerTimes();
        // Registration comes after loadPrayerTimes, and registerSticky also delivers an
        // EventInputReq posted while the page was paused, so a pending location request still
        // reaches the handler below.
        EventBus.getDefault().registerSticky(this);
    }

    @Override
    public void onPause() {
        // Pairs with the registration in onResume; non-sticky events posted while paused are
        // missed, and loadPrayerTimes in the next onResume catches up.
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    /**
     * PrefManager asks for a location (sticky) when it knows none; the request is taken off the
     * bus once the dialog answers it, and one outrun by a stored location is dropped.
     */
    public void onEventMainThread(EventInputReq event) {
        EventBus.getDefault().removeStickyEvent(event);
        if (!prefManager.getUserLocation().isAvailable()) showLocationDialog();
    }

    public void onEventMainThread(EventLocationUpdate event) {
        loadPrayerTimes();
    }

    public void hidePrimaryOverlay() {
        primaryOverlay.setVisibility(View.GONE);
    }

    /**
     * The disclaimer shows on the first start only.
     */
    public void hideSecondaryOverlay() {
        secondaryOverlay.setVisibility(View.GONE);
        prefManager.getSettings().setFirstBoot(false);
    }

    private void showLocationDialog() {
        // Each call shows a new FragmentDialogLocation tagged "location".
        new FragmentDialogLocation().show(getFragmentManager(), "location");
    }

    private void loadPrayerTimes() {
        Day day;
        try {
            // Day computes the date's times for the stored location. If Day throws, only the
            // overlay changes, and the rows keep whatever an earlier load left in them.
            day = new Day(getActivity());
        } catch (ExUserInfoNotAvailable e) {
            primaryOverlay.setVisibility(View.VISIBLE);
            return;
        }
        // Hidden on success, so the overlay goes away once a location arrives through
        // EventLocationUpdate or onResume.
        primaryOverlay.setVisibility(View.GONE);

        ((TextView) rootView.findViewById(R.id.prayer_location)).setText(prefManager.getUserLocation().getLocationName());
        ((TextView) rootView.findViewById(R.id.prayer_date)).setText(UtilsManager.formatDate(day.getDate()));

        // Day has just loaded the settings; format 0 is 24-hour, without am/pm
        int timeFormat = prefManager.getSettings().getTimeFormat();
        // Only the row at nextId gets the highlight background. Every other row is set to resource
        // 0, which clears a highlight left over from an earlier load, for example after the next
        // prayer moves on.
        int nextId = day.getPrayerTimeNextId();
        for (int i = 0; i < rowIds.length; i++) {
            ((TextView) rootView.findViewById(nameViewIds[i])).setText(utilsManager.getPrayerName(i));
            ((TextView) rootView.findViewById(hourViewIds[i])).setText(UtilsManager.formatTime(day.getPrayerTime(i), timeFormat));
            // The am/pm label is always filled in but hidden in format 0 (24-hour).
            TextView ampm = (TextView) rootView.findViewById(timeViewIds[i]);
            ampm.setText(UtilsManager.formatAmPm(day.getPrayerTime(i)));
            ampm.setVisibility(timeFormat == 0 ? View.GONE : View.VISIBLE);
            // INVISIBLE rather than GONE keeps the alarm mark's space, so the row layout does not
            // shift when an alarm is toggled.
            rootView.findViewById(alarmViewIds[i]).setVisibility(prefManager.getPrayerAlarm(i).isEnabled() ? View.VISIBLE : View.INVISIBLE);
            if (i == nextId) rootView.findViewById(rowIds[i]).setBackgroundResource(R.color.prayer_next);
            else rootView.findViewById(rowIds[i]).setBackgroundResource(0);
        }
    }
}
