package com.calvaro.android.imaanify.qibla;

/**
 * Latitude and longitude are given in degrees, because GreatCircleBearingDistance converts them to
 * radians.
 */
public class Qibla
{

	/**
	 * Calculate bearing in degrees in relation to the location of Mecca
	 * 
	 * @return bearing in degrees relative to due north.
	 */
    public static double bearing(double lat, double lon) {
        return GreatCircleBearingDistance.bearing(lat, lon);
    }

	/**
	 * Calculate the distance to the location of Mecca
	 * 
	 * @return great circle distance in km between the current location and Mecca.
	 */
    public static double distance(double lat, double lon) {
        return GreatCircleBearingDistance.distance(lat, lon);
    }
	
}
