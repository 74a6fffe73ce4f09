/*
 * Carries a compass heading in degrees; FragmentDial adds its headingOffset and rotates the dial
 * by it.
 */
package com.calvaro.android.imaanify.events;

public class EventCompass {
    public double heading;

    public EventCompass(double heading) {
        this.heading = heading;
    }
}
