/*
 * Computes the initial great-circle bearing and the spherical distance from a point given in
 * degrees to a fixed target point whose coordinates are stored in radians.
 */
package com.calvaro.android.imaanify.qibla;

class GreatCircleBearingDistance {

	// Latitude and longitude of Mecca, in radians
	private static final double targetLatitudeRad = 0.3738931696611296;
	private static final double targetLongitudeRad = 0.6950982937371043;

    public static double bearing(final double lat1, final double long1) {
        double degToRad = Math.PI/180.0;
        double phi1 = lat1 * degToRad;
    	double lambda1 = long1 * degToRad;
    	double phi2 = targetLatitudeRad;
    	double lambda2 = targetLongitudeRad;
    	double y = Math.sin(lambda2 - lambda1) * Math.cos(phi2);
    	double x = Math.cos(phi1) * Math.sin(phi2) -
    	       Math.sin(phi1) * Math.cos(phi2) * Math.cos(lambda2 - lambda1);
    	// atan2 yields -180 to 180 degrees after conversion. Adding 360 and taking the remainder
    	// gives 0 to 360 clockwise from north, so -90 becomes 270.
    	return (Math.atan2(y, x) * 180.0 / Math.PI + 360.0) % 360.0;
    }

    public static double distance(final double lat1, final double long1) {
    	double degToRad = Math.PI/180.0;
    	double phi1 = lat1 * degToRad;
    	double lambda1 = long1 * degToRad;
    	double phi2 = targetLatitudeRad;
    	double lambda2 = targetLongitudeRad;
    	// The spherical law of cosines gives the central angle in radians between the two points,
    	// which is multiplied by 6371.01 to turn it into a distance.
    	return Math.acos(Math.sin(phi1) * Math.sin(phi2) +
    	  Math.cos(phi1) * Math.cos(phi2) *
    	  Math.cos(lambda2 - lambda1)) *
    	  6371.01;
    }
}
