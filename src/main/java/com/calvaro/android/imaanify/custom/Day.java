/*
 * Holds the prayer times of one calendar date at the user's stored location. The constructor reads
 * calculation settings from PrefManager to configure a PrayTime. updatePrayerTimes() then moves
 * the date into the user's time zone and computes the list of times that the getters index into.
 * Neighbouring days are new Day objects built from a cloned calendar, so each one re-reads the
 * settings.
 */
package com.calvaro.android.imaanify.custom;

import android.content.Context;

import com.calvaro.android.imaanify.exceptions.ExUserInfoNotAvailable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

public class Day {
	private Context mContext;
	private PrayTime mPrayTime;
	private ArrayList<Calendar> mPrayerTimes;
	private Calendar mCalendar;
	private double mTZOffset = 8;
	/**
	 * These are defaults only; updatePrayerTimes() overwrites both from the user location before
	 * any times are computed.
	 */
	private double mLatitude = 3.09, mLongitude = 101.41;
	private PrefManager mPrefManager;
	
	public Day(Context context) throws ExUserInfoNotAvailable {
		this(context, Calendar.getInstance());
	}
	
	public Day(Context context, Calendar calendar) throws ExUserInfoNotAvailable {
		mContext = context;
		
		mPrefManager = PrefManager.getInstance();
		mPrefManager.init(mContext.getApplicationContext());
		PrefManager.Settings settings = mPrefManager.getSettings();
		// loadData() runs before the getters, so PrayTime is built from the currently saved
		// settings.
		settings.loadData();
		
		mPrayTime = new PrayTime(
			settings.getPrayerTimeCalculationMethod(),
			settings.getAsrJuristMethod(),
			settings.getHighLatitudeAdjustment(),
			settings.getArrayPrayerTimeOffsets()
		);
		
		updatePrayerTimes(mContext, calendar);
	}
	
	public Calendar getDate() {
		return mCalendar;
	}
	
	public Day getDayNext() throws ExUserInfoNotAvailable {
		// Cloning leaves this Day's own calendar unchanged when the date is moved.
		Calendar nextDay = (Calendar) mCalendar.clone();
		nextDay.add(Calendar.DATE, 1);
		return new Day(mContext, nextDay);
	}
	
	public Day getDayPrevious() throws ExUserInfoNotAvailable {
		Calendar previousDay = (Calendar) mCalendar.clone();
		previousDay.add(Calendar.DATE, -1);
		return new Day(mContext, previousDay);
	}
	
	public Calendar getPrayerTime(int prayerTimeId) {
		return mPrayerTimes.get(prayerTimeId);
	}
	
	public int getPrayerTimeCurrentId() {
		int prayerTimeId = this.getPrayerTimeNextId();
		// Maps the next prayer to the current one. A next id of 3 gives 2, and -1 (every time in
		// the list has passed) gives 5. A next id of 0 (before the first time) or above 5 gives
		// -1.
		return (prayerTimeId == -1) ? 5 : (prayerTimeId > 0 && prayerTimeId <= 5) ? (prayerTimeId - 1) : -1;
	}
	
	public Calendar getPrayerTimeNext() {
		Calendar now = Calendar.getInstance();
		for (Calendar cPrayerTime : mPrayerTimes) {
			// Returns the first time in list order that is after now, or null if none is.
			if (now.before(cPrayerTime)) return cPrayerTime;
		}
		return null;
	}
	
	public int getPrayerTimeNextId() {
		Calendar cPrayerTimeNext = this.getPrayerTimeNext();
		return (cPrayerTimeNext != null) ? mPrayerTimes.indexOf(cPrayerTimeNext) : -1;
	}
	
	public boolean isToday() {
		Calendar today = Calendar.getInstance();
		// Compares dates in the user's time zone, so near midnight the result matches the stored
		// location's day rather than the device's.
		if (!today.getTimeZone().getID().equals(mPrefManager.getUserLocation().getTimeZone())) {
			today.setTimeZone( TimeZone.getTimeZone( mPrefManager.getUserLocation().getTimeZone() ) );
		}
		return (
			today.get(Calendar.YEAR) == mCalendar.get(Calendar.YEAR) &&
			today.get(Calendar.MONTH) == mCalendar.get(Calendar.MONTH) &&
			today.get(Calendar.DAY_OF_MONTH) == mCalendar.get(Calendar.DAY_OF_MONTH)
		);
	}
	
	public void updatePrayerTimes(Context context, Calendar calendar) throws ExUserInfoNotAvailable {
		PrefManager prefManager = PrefManager.getInstance();
		prefManager.init(context.getApplicationContext());
		// Without a stored location no times can be computed, so it throws before mCalendar is
		// touched.
		if (!prefManager.getUserLocation().isAvailable()) throw new ExUserInfoNotAvailable();
		mLatitude = prefManager.getUserLocation().getLatitude();
		mLongitude = prefManager.getUserLocation().getLongitude();
		if (!calendar.getTimeZone().getID().equals(prefManager.getUserLocation().getTimeZone())) {
			// setTimeZone() changes the caller's own Calendar object. The instant stays the same,
			// but the date fields may shift; a late-evening time in one zone can fall on the next
			// date in another.
			calendar.setTimeZone( TimeZone.getTimeZone( prefManager.getUserLocation().getTimeZone() ) );
		}
		mCalendar = calendar;
		mPrayerTimes = mPrayTime.getPrayerTimes(mCalendar, mLatitude, mLongitude);
	}
}
