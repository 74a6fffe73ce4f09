/*
 * Wraps an Android Location; FragmentDial ignores the event when location is null.
 */
package com.calvaro.android.imaanify.events;

import android.location.Location;

public class EventLocation {
    public Location location;

    public EventLocation(Location location) {
        this.location = location;
    }
}
