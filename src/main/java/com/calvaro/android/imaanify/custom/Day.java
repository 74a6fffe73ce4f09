package com.calvaro.android.imaanify.custom;

import android.content.Context;

import com.calvaro.android.imaanify.exceptions.ExUserInfoNotAvailable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * One calendar day of prayer times for the stored user location, computed with the user's saved
 * calculation settings. Every constructor throws ExUserInfoNotAvailable when no location is
 * stored.
 */
public class Day {
	private Context mContext;
	private PrayTime mPrayTime;
	private ArrayList<Calendar> mPrayerTimes;
	private Calendar mCalendar;
	private double mTZOffset = (double) 8;
	/**
	 * Replaced by the stored location in updatePrayerTimes before any use.
	 */
	private double mLatitude = (double) 3.09, mLongitude = (double) 101.41;
	private PrefManager mPrefManager;
	
	public Day(Context CONTEXT) throws ExUserInfoNotAvailable {
		this(CONTEXT, Calendar.getInstance());
	}
	
	public Day(Context CONTEXT, Calendar CALENDAR) throws ExUserInfoNotAvailable {
		mContext = CONTEXT;
		
		mPrefManager = PrefManager.getInstance();
		mPrefManager.init(mContext.getApplicationContext());
		PrefManager.Settings mSettings = mPrefManager.getSettings();
		mSettings.loadData();
		
		mPrayTime = new PrayTime(
			mSettings.getPrayerTimeCalculationMethod(),
			mSettings.getAsrJuristMethod(),
			mSettings.getHighLatitudeAdjustment(),
			mSettings.getArrayPrayerTimeOffsets()
		);
		
		updatePrayerTimes(mContext, CALENDAR);
	}
	
	public Calendar getDate() {
		return mCalendar;
	}
	
	public Day getDayNext() throws ExUserInfoNotAvailable {
		// Cloned so this day's date stays unchanged. The new Day reloads settings and location.
		Calendar mCalendarNextDay = (Calendar) mCalendar.clone();
		mCalendarNextDay.add(Calendar.DATE, 1);
		return new Day(mContext, mCalendarNextDay);
	}
	
	public Day getDayPrevious() throws ExUserInfoNotAvailable {
		Calendar mCalendarPreviousDay = (Calendar) mCalendar.clone();
		mCalendarPreviousDay.add(Calendar.DATE, -1);
		return new Day(mContext, mCalendarPreviousDay);
	}
	
	public Calendar getPrayerTime(int PRAYER_TIME_ID) {
		return mPrayerTimes.get(PRAYER_TIME_ID);
	}
	
	public int getPrayerTimeCurrentId() {
		int PRAYER_TIME_ID = this.getPrayerTimeNextId();
		// Converts "next" to "current": none left today (-1) gives 5; next 3 gives 2; next 0,
		// before the first time, gives -1.
		return (PRAYER_TIME_ID == -1) ? 5 : (PRAYER_TIME_ID > 0 && PRAYER_TIME_ID <= 5) ? (PRAYER_TIME_ID - 1) : -1;
	}
	
	public Calendar getPrayerTimeNext() {
		Calendar mCalendarNow = Calendar.getInstance();
		for (Calendar cPrayerTime : mPrayerTimes) {
			// Takes the first time after the device's current instant. This relies on the list
			// being in ascending order, and on a past day it yields null.
			if (mCalendarNow.before(cPrayerTime)) return cPrayerTime;
		}
		return null;
	}
	
	public int getPrayerTimeNextId() {
		Calendar cPrayerTimeNext = this.getPrayerTimeNext();
		return (cPrayerTimeNext != null) ? mPrayerTimes.indexOf(cPrayerTimeNext) : -1;
	}
	
	public boolean isToday() {
		Calendar mCalendarToday = Calendar.getInstance();
		// Compares dates in the user's stored time zone, not the device's.
		if (!mCalendarToday.getTimeZone().getID().equals(mPrefManager.getUserLocation().getTimeZone())) {
			mCalendarToday.setTimeZone( TimeZone.getTimeZone( mPrefManager.getUserLocation().getTimeZone() ) );
		}
		return (
			mCalendarToday.get(Calendar.YEAR) == mCalendar.get(Calendar.YEAR) &&
			mCalendarToday.get(Calendar.MONTH) == mCalendar.get(Calendar.MONTH) &&
			mCalendarToday.get(Calendar.DAY_OF_MONTH) == mCalendar.get(Calendar.DAY_OF_MONTH)
		);
	}
	
	public void updatePrayerTimes(Context CONTEXT, Calendar CALENDAR) throws ExUserInfoNotAvailable {
		PrefManager mPrefManager = PrefManager.getInstance();
		mPrefManager.init(CONTEXT.getApplicationContext());
		if (!mPrefManager.getUserLocation().isAvailable()) throw new ExUserInfoNotAvailable();
		mLatitude = mPrefManager.getUserLocation().getLatitude();
		mLongitude = mPrefManager.getUserLocation().getLongitude();
		// The caller's Calendar is changed in place when its zone differs, and it becomes this
		// day's date.
		if (!CALENDAR.getTimeZone().getID().equals(mPrefManager.getUserLocation().getTimeZone())) {
			CALENDAR.setTimeZone( TimeZone.getTimeZone( mPrefManager.getUserLocation().getTimeZone() ) );
		}
		mCalendar = CALENDAR;
		mPrayerTimes = mPrayTime.getPrayerTimes(mCalendar, mLatitude, mLongitude);
	}
}
