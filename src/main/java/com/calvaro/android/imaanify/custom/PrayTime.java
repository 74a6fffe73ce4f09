package com.calvaro.android.imaanify.custom;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

/**
 * Prayer times from the sun's position (the approximate solar coordinates of the US Naval
 * Observatory: declination and equation of time for a Julian day). Dhuhr is at solar noon, shuruq
 * and maghrib at sunrise and sunset (the sun's upper limb at the horizon, -0.833 degrees), fajr
 * and isha where the sun is the method's twilight angle below the horizon, asr where a shadow is
 * its object's length times 1 (standard) or 2 (Hanafi) plus the noon shadow.
 */
public class PrayTime {
	// Indexed by the settings' method numbers: 0 Jafari, 1 Karachi, 2 ISNA, 3 Muslim World League,
	// 4 Makkah, 5 Egypt, 6 Tehran. Fajr and isha angles in degrees below the horizon; where
	// ISHA_MINUTES is above 0, isha is that many minutes after maghrib instead.
	private static final double[] FAJR_ANGLE = {16, 18, 15, 18, 18.5, 19.5, 17.7};
	private static final double[] ISHA_ANGLE = {14, 18, 15, 17, 0, 17.5, 14};
	private static final int[] ISHA_MINUTES = {0, 0, 0, 0, 90, 0, 0};
	private static final double SUNRISE_ANGLE = 0.833;

	private int mMethod, mAsrJuristMethod, mHighLatitudeAdjustment;
	private int[] mOffsets;

	/**
	 * Numbers as in PrefManager.Settings: asr 0 standard, 1 Hanafi; high latitudes 0 none, 1
	 * middle of the night, 2 one-seventh of the night, 3 angle-based. Offsets in minutes, in the
	 * order imsak, fajr, dhuhr, asr, maghrib, isha.
	 */
	public PrayTime(int calculationMethod, int asrJuristMethod, int highLatitudeAdjustment, int[] offsets) {
		mMethod = calculationMethod;
		mAsrJuristMethod = asrJuristMethod;
		mHighLatitudeAdjustment = highLatitudeAdjustment;
		mOffsets = offsets;
	}

	/**
	 * Fajr, shuruq, dhuhr, asr, maghrib and isha of the date (in the Calendar's time zone), in
	 * that order, each a clone of DATE set to the minute.
	 */
	public ArrayList<Calendar> getPrayerTimes(Calendar date, double latitude, double longitude) {
		double jd = julianDay(date.get(Calendar.YEAR), date.get(Calendar.MONTH) + 1, date.get(Calendar.DAY_OF_MONTH));
		long dayStart = Math.round((jd - 2440587.5) * 86400000d);
		// Times are worked out in hours of universal time from DAY_START; where the zone is a day
		// off the longitude's solar time, the previous or next UT day holds this date's noon.
		double zoneHours = date.getTimeZone().getOffset(dayStart + 43200000L) / 3600000d;
		double dayShift = Math.floor((12 - longitude / 15 + zoneHours) / 24);
		jd -= dayShift;
		dayStart -= (long) dayShift * 86400000L;

		// First pass with the sun's position at noon, second with it at each first-pass time.
		double[] at = new double[6];
		Arrays.fill(at, 12 - longitude / 15);
		double[] t = computeTimes(jd, computeTimes(jd, at, latitude, longitude), latitude, longitude);
		adjustHighLatitudes(t);

		int[] offsetIndex = {1, -1, 2, 3, 4, 5};
		ArrayList<Calendar> times = new ArrayList<Calendar>();
		for (int i = 0; i < 6; i++) {
			long minutes = Math.round(t[i] * 60) + (offsetIndex[i] < 0 ? 0 : mOffsets[offsetIndex[i]]);
			Calendar c = (Calendar) date.clone();
			c.setTimeInMillis(dayStart + minutes * 60000L);
			times.add(c);
		}
		return times;
	}

	/**
	 * Hours of universal time after the start of Julian day JD, for the six times, with the sun's
	 * position taken at AT[i] hours for time i.
	 */
	private double[] computeTimes(double jd, double[] at, double lat, double lng) {
		double[] t = new double[6];
		for (int i = 0; i < 6; i++) {
			double[] sun = sunPosition(jd + at[i] / 24);
			double decl = sun[0], noon = 12 - lng / 15 - sun[1];
			switch (i) {
				case 0: t[i] = noon - hourAngle(-FAJR_ANGLE[mMethod], decl, lat); break;
				case 1: t[i] = noon - hourAngle(-SUNRISE_ANGLE, decl, lat); break;
				case 2: t[i] = noon; break;
				case 3:
					// Altitude whose shadow is (factor + tan of the noon zenith distance) times the length
					double factor = mAsrJuristMethod == 1 ? 2 : 1;
					double alt = Math.toDegrees(Math.atan(1 / (factor + Math.tan(Math.toRadians(Math.abs(lat - decl))))));
					t[i] = noon + hourAngle(alt, decl, lat);
					break;
				case 4: t[i] = noon + hourAngle(-SUNRISE_ANGLE, decl, lat); break;
				case 5:
					t[i] = ISHA_MINUTES[mMethod] > 0 ? t[4] + ISHA_MINUTES[mMethod] / 60d
							: noon + hourAngle(-ISHA_ANGLE[mMethod], decl, lat);
					break;
			}
		}
		return t;
	}

	/**
	 * Keeps fajr and isha within a part of the night (sunset to the next sunrise): half of it, a
	 * seventh, or angle/60. Isha given in minutes after maghrib is left as it is.
	 */
	private void adjustHighLatitudes(double[] t) {
		if (mHighLatitudeAdjustment < 1 || mHighLatitudeAdjustment > 3) return;
		double night = 24 - (t[4] - t[1]);
		double fajrPart = night * portion(FAJR_ANGLE[mMethod]);
		if (t[1] - t[0] > fajrPart) t[0] = t[1] - fajrPart;
		double ishaPart = night * portion(ISHA_ANGLE[mMethod]);
		if (ISHA_MINUTES[mMethod] == 0 && t[5] - t[4] > ishaPart) t[5] = t[4] + ishaPart;
	}

	private double portion(double angle) {
		return mHighLatitudeAdjustment == 1 ? 0.5 : mHighLatitudeAdjustment == 2 ? 1d / 7 : angle / 60;
	}

	/**
	 * Hours from noon until the sun is at ALTITUDE degrees. Where it never gets there, 0 (it stays
	 * below: noon) or 12 (it stays above: midnight).
	 */
	private static double hourAngle(double altitude, double decl, double lat) {
		double a = Math.toRadians(altitude), d = Math.toRadians(decl), l = Math.toRadians(lat);
		double cos = (Math.sin(a) - Math.sin(l) * Math.sin(d)) / (Math.cos(l) * Math.cos(d));
		return Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, cos)))) / 15;
	}

	/**
	 * Declination (degrees) and equation of time (hours) at Julian day JD.
	 */
	private static double[] sunPosition(double jd) {
		double n = jd - 2451545.0;
		double g = Math.toRadians(357.529 + 0.98560028 * n);
		double q = 280.459 + 0.98564736 * n;
		double l = Math.toRadians(q + 1.915 * Math.sin(g) + 0.020 * Math.sin(2 * g));
		double e = Math.toRadians(23.439 - 0.00000036 * n);
		double ra = Math.toDegrees(Math.atan2(Math.cos(e) * Math.sin(l), Math.cos(l))) / 15;
		double eqt = q / 15 - ra;
		eqt -= 24 * Math.floor(eqt / 24 + 0.5);
		return new double[] {Math.toDegrees(Math.asin(Math.sin(e) * Math.sin(l))), eqt};
	}

	/**
	 * Julian day at 0h universal time of a Gregorian date.
	 */
	private static double julianDay(int year, int month, int day) {
		if (month <= 2) {
			year -= 1;
			month += 12;
		}
		int a = year / 100;
		int b = 2 - a + a / 4;
		return Math.floor(365.25 * (year + 4716)) + Math.floor(30.6001 * (month + 1)) + day + b - 1524.5;
	}
}
