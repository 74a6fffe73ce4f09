/*
 * Carries either a GeoLocation or a text message, told apart by type. The location constructor
 * sets EVENT_USER_LOCATION; the text constructor sets EVENT_INFO_TEXT with a null location. Both
 * set extra to 0.
 */
package com.calvaro.android.imaanify.events;

import com.calvaro.android.imaanify.custom.GeoLocation;

public class EventGeoLocation {
    public static final int EVENT_INFO_TEXT = 2;
    public static final int EVENT_USER_LOCATION = 3;

    public GeoLocation location;
    public int type;
    public String text;
    public int extra;

    public EventGeoLocation(int type, GeoLocation location, int extra) {
        this.type = type;
        this.location = location;
        this.extra = extra;
    }

    public EventGeoLocation(GeoLocation location) {
        this(EVENT_USER_LOCATION, location, 0);
    }

    public EventGeoLocation(String text) {
        this(EVENT_INFO_TEXT, null, 0);
        this.text = text;
    }
}
