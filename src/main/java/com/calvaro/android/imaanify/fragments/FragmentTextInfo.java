/*
 * Shows, under the compass dial, the location name, the qibla text and a seconds clock. onAttach
 * prepares PrefManager; onCreateView finds the four text views and shows the time once; onResume
 * fills the location lines and subscribes to EventLocationUpdate, which refreshes them. The clock
 * runs on a main-thread Handler: setClockTicking posts clockTick, which redraws and reposts itself
 * each second while clockTicking is true. onDestroy stops the clock.
 */
package com.calvaro.android.imaanify.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvaro.android.imaanify.R;
import com.calvaro.android.imaanify.custom.PrefManager;
import com.calvaro.android.imaanify.events.EventLocationUpdate;
import com.calvaro.android.imaanify.qibla.Qibla;
import com.calvaro.android.imaanify.utils.UtilsManager;

import de.greenrobot.event.EventBus;

import java.util.Calendar;

/**
 * The text under the dial: the stored location's name, its qibla bearing and distance, and a clock
 * that ticks each second while the page shows.
 */
public class FragmentTextInfo extends Fragment {
    private TextView locationText, bearingText, distanceText, timeText;
    private PrefManager prefManager;

    /**
     * Bound to the main looper, so clockTick runs on the UI thread, where the TextView may be
     * changed.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean clockTicking;

    /**
     * clockTicking is checked again after each redraw, so a tick already running when the clock is
     * stopped posts no further tick.
     */
    private final Runnable clockTick = new Runnable() {
        @Override
        public void run() {
            updateClock();
            if (clockTicking)
                handler.postDelayed(this, 1000);
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.prefManager = PrefManager.getInstance();
        this.prefManager.init(activity.getApplicationContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_text_info, container, false);
        locationText = (TextView) v.findViewById(R.id.text_info_location);
        bearingText = (TextView) v.findViewById(R.id.text_info_bearing);
        distanceText = (TextView) v.findViewById(R.id.text_info_distance);
        timeText = (TextView) v.findViewById(R.id.text_info_time);
        updateClock();
        return v;
    }

    /**
     * Starts or stops the clock; FragCompass calls it as the page shows or hides.
     */
    public void setClockTicking(boolean ticking) {
        clockTicking = ticking;
        // Clearing pending ticks first keeps repeated calls with true from starting a second loop.
        // post runs the first tick at once rather than one second later.
        handler.removeCallbacks(clockTick);
        if (ticking)
            handler.post(clockTick);
    }

    private void updateClock() {
        // timeText is null until onCreateView, so an early tick only reposts itself without
        // drawing.
        if (timeText != null) {
            Calendar now = Calendar.getInstance();
            // %1$tl is the hour of the 12-hour clock without a leading zero, so 21:05:07 shows as
            // "9:05:07 " followed by the am/pm text.
            timeText.setText(String.format("%1$tl:%1$tM:%1$tS ", now) + UtilsManager.formatAmPm(now));
        }
    }

    /**
     * Without a stored location the name reads unknown and bearing and distance stay empty.
     */
    private void updateInfo() {
        // Nothing to fill until onCreateView has found the views.
        if (locationText == null)
            return;
        PrefManager.UserLocation location = prefManager.getUserLocation();
        if (location.isAvailable()) {
            double lat = location.getLatitude(), lon = location.getLongitude();
            locationText.setText(location.getLocationName());
            bearingText.setText(getString(R.string.text_info_bearing, Qibla.bearing(lat, lon)));
            distanceText.setText(getString(R.string.text_info_distance, Qibla.distance(lat, lon)));
        } else {
            locationText.setText(R.string.unknown);
            bearingText.setText("");
            distanceText.setText("");
        }
    }

    public void onEventMainThread(EventLocationUpdate event) {
        updateInfo();
    }

    @Override
    public void onResume() {
        super.onResume();
        updateInfo();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // While paused, location changes are not received; the updateInfo call in the next
        // onResume picks them up.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        setClockTicking(false);
    }
}
