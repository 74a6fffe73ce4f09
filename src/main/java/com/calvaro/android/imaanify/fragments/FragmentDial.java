/*
 * Draws a qibla compass: the dial turns against the device heading and the needle points along the
 * qibla bearing. Headings arrive as EventCompass and positions as EventLocation through EventBus
 * on the main thread. They arrive only between the register in onResume and the unregister in
 * onPause. onResume also takes the stored location from PrefManager and starts LocManager. Each
 * handler updates qiblaAngle or compassHeading and calls rotateNeedle, which animates from the
 * needle's last angle.
 */
package com.calvaro.android.imaanify.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.calvaro.android.imaanify.R;
import com.calvaro.android.imaanify.custom.LocManager;
import com.calvaro.android.imaanify.custom.PrefManager;
import com.calvaro.android.imaanify.events.EventCompass;
import com.calvaro.android.imaanify.events.EventLocation;
import com.calvaro.android.imaanify.qibla.Qibla;

import de.greenrobot.event.EventBus;

public class FragmentDial extends Fragment {
    private final String tag = "SampleVendor";
    protected ImageView compassDial;
    protected ImageView compassNeedle;

    private double needleAngle;
    private double qiblaAngle;
    /**
     * Last heading plus headingOffset; its negation is the dial's current rotation.
     */
    private double compassHeading;

    private LocManager locManager;
    private PrefManager prefManager;

    /**
     * Added to incoming headings for the dial and subtracted from the needle angle in
     * rotateNeedle.
     */
    public double headingOffset;

    /**
     * Rounds qiblaAngle minus heading to two decimals, e.g. 118.456 − 30.0 = 88.456 → 88.46. It
     * animates only when that differs from needleAngle by more than 0.5 degrees or is a whole
     * number, so small sensor jitter does not restart the animation. needleAngle keeps the angle
     * after headingOffset is subtracted, so the next animation starts where this one ends.
     */
    private void rotateNeedle(double qiblaAngle, double compassHeading) {
        if(this.compassNeedle != null) {
            double angle = (double)(Math.round((qiblaAngle - compassHeading) * 100)) / 100;
            if (Math.abs(this.needleAngle - angle) > 0.5 || angle% 1 == 0) {
                angle -= this.headingOffset;
                // Pivots on the image's centre; fillAfter keeps the end angle once the 500 ms
                // animation stops.
                RotateAnimation raQibla = new RotateAnimation((float) this.needleAngle, (float) angle, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                this.needleAngle = angle;
                raQibla.setDuration(500);
                raQibla.setRepeatCount(0);
                raQibla.setFillAfter(true);
                this.compassNeedle.startAnimation(raQibla);
            }
        }
    }

    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.locManager = LocManager.getInstance();
        this.prefManager = PrefManager.getInstance();
        // The singletons get the application context, so they hold no reference to this activity.
        this.locManager.init(activity.getApplicationContext());
        this.prefManager.init(activity.getApplicationContext());
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_dial, container, false);
        // Fills compassDial and compassNeedle through FragmentDial$$ViewInjector.
        ButterKnife.inject(this, v);
        return v;
    }

    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.reset(this);
    }

    /**
     * Rotates the dial by the negated heading, e.g. heading 90 with zero offset turns it to −90,
     * so its north mark keeps pointing north. If the dial is not injected yet, the heading is only
     * stored.
     */
    public void onEventMainThread(EventCompass event) {
        double newHeading = event.heading + this.headingOffset;
        if (this.compassDial == null) {
            this.compassHeading = newHeading;
        } else {
            RotateAnimation raDial = new RotateAnimation((float) (-this.compassHeading), (float) (-newHeading), Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            this.compassHeading = newHeading;
            raDial.setDuration(500);
            raDial.setRepeatCount(0);
            raDial.setFillAfter(true);
            this.compassDial.startAnimation(raDial);
        }
        // Passes the raw heading, because rotateNeedle subtracts headingOffset itself.
        rotateNeedle(this.qiblaAngle, event.heading);
    }

    public void onEventMainThread(EventLocation event) {
        Location loc = event.location;
        if (loc != null) {
            this.qiblaAngle = Qibla.bearing(loc.getLatitude(), loc.getLongitude());
            // compassHeading already holds headingOffset, which rotateNeedle subtracts itself.
            rotateNeedle(this.qiblaAngle, this.compassHeading - this.headingOffset);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with onResume: location updates stop and bus events no longer reach the fragment
        // while it is paused.
        this.locManager.stop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The stored place may have changed while paused (the location picker). Without one,
        // qiblaAngle stays as it is until an EventLocation arrives.
        if (this.prefManager.getUserLocation().isAvailable()) {
            this.qiblaAngle = Qibla.bearing(this.prefManager.getUserLocation().getLatitude(), this.prefManager.getUserLocation().getLongitude());
            rotateNeedle(this.qiblaAngle, this.compassHeading - this.headingOffset);
        }
        this.locManager.start();
        EventBus.getDefault().register(this);
    }
}
