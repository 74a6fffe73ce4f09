/*
 * Holds the app's user location, six prayer alarms and settings in one shared instance. init must
 * run with a Context before anything reads or writes, because every preference access goes through
 * mContext in the default SharedPreferences. init registers for sticky EventBus events, then
 * resolves the location, then loads the alarms. Location and alarms are stored as Gson JSON under
 * fixed keys. Settings values are parsed from string preferences in loadData, while the premium
 * and first-boot flags are read and written directly on each call.
 */
package com.calvaro.android.imaanify.custom;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.preference.PreferenceManager;

import com.calvaro.android.imaanify.R;
import com.calvaro.android.imaanify.events.EventInputReq;
import com.calvaro.android.imaanify.events.EventLocation;
import com.calvaro.android.imaanify.events.EventLocationUpdate;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;
import java.util.TimeZone;

public class PrefManager {

    /**
     * Created when the class loads; getInstance always returns this same object.
     */
    private static final PrefManager singleton = new PrefManager();

    public static PrefManager getInstance() {
        return singleton;
    }

    /**
     * Wraps a GeoLocation with a country name and two flags: isAvailable marks that a location has
     * been set, and isAuto marks that it came from a device fix (updateAndSaveLocation) rather
     * than setUserLocation.
     */
    public class UserLocation {
        private GeoLocation mGeoLocation;
        private String mCountryName;
        boolean isAvailable, isAuto;

        /**
         * An empty GeoLocation is created here so the delegating setters below can be called at
         * once without a null check.
         */
        public UserLocation() {
            mGeoLocation = new GeoLocation();
        }

        public GeoLocation getGeoLocation() {
            return mGeoLocation;
        }

        public void setGeoLocation(GeoLocation geoLocation) {
            mGeoLocation = geoLocation;
        }

        public String getLocationCountryName() {
            return mCountryName;
        }

        /**
         * The name is kept both here and in the GeoLocation; setGeoLocation does not copy it,
         * which is why setUserLocation calls this after setGeoLocation.
         */
        public void setLocationCountryName(String countryName) {
            mCountryName = countryName;
            mGeoLocation.setCountryName(mCountryName);
        }

        public double getLatitude() {
            return mGeoLocation.getLatitude();
        }

        public void setLatitude(double latitude) {
            mGeoLocation.setLatitude(latitude);
        }

        public double getLongitude() {
            return mGeoLocation.getLongitude();
        }

        public void setLongitude(double longitude) {
            mGeoLocation.setLongitude(longitude);
        }

        public String getTimeZone() {
            return mGeoLocation.getTimezone();
        }

        public void setTimeZone(String timeZone) {
            mGeoLocation.setTimezone(timeZone);
        }

        public String getLocationName() {
            return mGeoLocation.getName();
        }

        public void setLocationName(String strName) {
            mGeoLocation.setName(strName);
        }

        public boolean isAvailable() {
            return this.isAvailable;
        }

        public void setAvailable(boolean isAvailable) {
            this.isAvailable = isAvailable;
        }

        public boolean isAuto() {
            return this.isAuto;
        }

        public void setAuto(boolean isAuto) {
            this.isAuto = isAuto;
        }
    }

    /**
     * Per-alarm options; savePrayerAlarms and loadPrayerAlarms store the whole array as one JSON
     * value.
     */
    public class PrayerAlarm {
        boolean isEnabled, isAdhan, isDaily;
        int mOffset;

        public PrayerAlarm() {
        }

        public boolean isEnabled() {
            return isEnabled;
        }

        public void setEnabled(boolean isEnabled) {
            this.isEnabled = isEnabled;
        }

        public boolean isAdhan() {
            return isAdhan;
        }

        public void setAdhan(boolean isAdhan) {
            this.isAdhan = isAdhan;
        }

        public boolean isDaily() {
            return isDaily;
        }

        public void setDaily(boolean isDaily) {
            this.isDaily = isDaily;
        }

        public int getOffset() {
            return mOffset;
        }

        public void setOffset(int offset) {
            this.mOffset = offset;
        }
    }

    /**
     * Setters change only the in-memory copy and are not written back, except premium and first
     * boot, which go straight to preferences.
     */
    public class Settings {
        boolean isPremium, mIsThemeModified;
        int mTimeFormat, mTheme, mPrayerTimeCalculationMethod, mAsrJuristMethod, mHighLatitudeAdjustment;
        int[] mArrayPrayerTimeOffsets;

        public Settings() {
            mIsThemeModified = false;
            mArrayPrayerTimeOffsets = new int[6];
        }

        public int getTimeFormat() {
            return mTimeFormat;
        }

        public void setTimeFormat(int timeFormat) {
            this.mTimeFormat = timeFormat;
        }

        public int getTheme() {
            return mTheme;
        }

        public void setTheme(int theme) {
            this.mTheme = theme;
        }

        public boolean isThemeModified() {
            return mIsThemeModified;
        }

        public void setThemeModified(boolean isModified) {
            this.mIsThemeModified = isModified;
        }

        public boolean isPremium() {
            // Read fresh from preferences on each call; an absent key counts as false.
            return PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean(mContext.getResources().getString(R.string.key_premium), false);
        }

        public void setPremium(boolean isPremium) {
            final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
            final String key = mContext.getResources().getString(R.string.key_premium);
            pref.edit().putBoolean(key, isPremium).commit();
        }

        public int getPrayerTimeCalculationMethod() {
            return mPrayerTimeCalculationMethod;
        }

        public void setPrayerTimeCalculationMethod(int prayerTimeCalculationMethod) {
            this.mPrayerTimeCalculationMethod = prayerTimeCalculationMethod;
        }

        public int getAsrJuristMethod() {
            return mAsrJuristMethod;
        }

        public void setAsrJuristMethod(int asrJuristMethod) {
            this.mAsrJuristMethod = asrJuristMethod;
        }

        public int[] getArrayPrayerTimeOffsets() {
            return mArrayPrayerTimeOffsets;
        }

        public void setArrayPrayerTimeOffsets(int arrayPrayerTimeOffsets[]) {
            mArrayPrayerTimeOffsets = arrayPrayerTimeOffsets;
        }

        public boolean isFirstBoot() {
            // Defaults to true, so a new install counts as first boot until setFirstBoot(false) is
            // committed.
            return PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean(mContext.getResources().getString(R.string.key_first_boot), true);
        }

        public void setFirstBoot(boolean isFirstBoot) {
            final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
            final String key = mContext.getResources().getString(R.string.key_first_boot);
            pref.edit().putBoolean(key, isFirstBoot).commit();
        }

        public int getHighLatitudeAdjustment() {
            return mHighLatitudeAdjustment;
        }

        public void setHighLatitudeAdjustment(int highLatitudeAdjustment) {
            mHighLatitudeAdjustment = highLatitudeAdjustment;
        }

        /**
         * Each value is stored as a string and parsed to int, so a stored non-numeric string makes
         * parseInt throw NumberFormatException. This needs mContext from init, and init itself
         * does not call it.
         */
        public void loadData() {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
            mTimeFormat = Integer.parseInt(prefs.getString(mContext.getResources().getString(R.string.key_time_format), mContext.getResources().getString(R.string.pref_time_format_default)));
            mTheme = Integer.parseInt(prefs.getString(mContext.getResources().getString(R.string.key_theme), mContext.getResources().getString(R.string.pref_theme_default)));
            mPrayerTimeCalculationMethod = Integer.parseInt(prefs.getString(mContext.getResources().getString(R.string.key_prayer_time_calculation_method), mContext.getResources().getString(R.string.pref_prayer_time_calculation_method_default)));
            mAsrJuristMethod = Integer.parseInt(prefs.getString(mContext.getResources().getString(R.string.key_asr_jurist_method), mContext.getResources().getString(R.string.pref_asr_jurist_method_default)));
            mHighLatitudeAdjustment = Integer.parseInt(prefs.getString(mContext.getResources().getString(R.string.key_high_latitude_adjustment), mContext.getResources().getString(R.string.pref_high_latitude_adjustment_default)));

            String defaultOffset = mContext.getResources().getString(R.string.pref_prayer_time_offset_default);
            String key = mContext.getResources().getString(R.string.key_imsak_offset);
            String value = prefs.getString(key, defaultOffset);
            // An empty offset string is replaced by "0" and written back, so parseInt does not
            // fail now and the next read finds 0. For example, a stored "" gives offset 0, while a
            // stored "5" gives 5.
            if (value.isEmpty()) {
                value = "0";
                prefs.edit().putString(key, value).commit();
            }
            // Slots 0 to 5 are imsak, fajr, dhuhr, asr, maghrib and isha, filling the six entries
            // allocated in the constructor.
            mArrayPrayerTimeOffsets[0] = Integer.parseInt(value);

            key = mContext.getResources().getString(R.string.key_fajr_offset);
            value = prefs.getString(key, defaultOffset);
            if (value.isEmpty()) {
                value = "0";
                prefs.edit().putString(key, value).commit();
            }
            mArrayPrayerTimeOffsets[1] = Integer.parseInt(value);

            key = mContext.getResources().getString(R.string.key_dhuhr_offset);
            value = prefs.getString(key, defaultOffset);
            if (value.isEmpty()) {
                value = "0";
                prefs.edit().putString(key, value).commit();
            }
            mArrayPrayerTimeOffsets[2] = Integer.parseInt(value);

            key = mContext.getResources().getString(R.string.key_asr_offset);
            value = prefs.getString(key, defaultOffset);
            if (value.isEmpty()) {
                value = "0";
                prefs.edit().putString(key, value).commit();
            }
            mArrayPrayerTimeOffsets[3] = Integer.parseInt(value);

            key = mContext.getResources().getString(R.string.key_maghrib_offset);
            value = prefs.getString(key, defaultOffset);
            if (value.isEmpty()) {
                value = "0";
                prefs.edit().putString(key, value).commit();
            }
            mArrayPrayerTimeOffsets[4] = Integer.parseInt(value);

            key = mContext.getResources().getString(R.string.key_isha_offset);
            value = prefs.getString(key, defaultOffset);
            if (value.isEmpty()) {
                value = "0";
                prefs.edit().putString(key, value).commit();
            }
            mArrayPrayerTimeOffsets[5] = Integer.parseInt(value);
        }
    }

    /*
    *
    * Main Prefs-manager class
    *
    * */

    private UserLocation mUserLocation;
    /**
     * Six slots from the constructor; after loadPrayerAlarms the array is whatever was saved.
     */
    PrayerAlarm[] mPrayerAlarms;
    Settings mSettings;

    /**
     * Set in init and null before it; every preference read and write uses it.
     */
    Context mContext;
    private boolean isInitDone;
    /**
     * Guards init only; exit does not take this lock.
     */
    private Object initLock = new Object();

    /**
     * Defaults: the location is neither available nor auto, there are six fresh alarms, and the
     * settings have no loaded values until loadData runs.
     */
    public PrefManager() {
        mUserLocation = new UserLocation();
        mUserLocation.setAvailable(false);
        mUserLocation.setAuto(false);

        mPrayerAlarms = new PrayerAlarm[6];
        for (int i = 0; i < mPrayerAlarms.length; i++)
            mPrayerAlarms[i] = new PrayerAlarm();

        mSettings = new Settings();

        isInitDone = false;
    }

    /**
     * Runs once until exit; later calls do nothing. The context is stored first because onEvent,
     * updateUserLocation and loadPrayerAlarms all reach preferences through mContext.
     * registerSticky delivers any current sticky EventLocation to onEvent at once, so the location
     * may already be saved before updateUserLocation runs, which then skips its steps.
     */
    public void init(Context context) {
        synchronized (initLock) {
            if (!isInitDone) {
                mContext = context;
                if (!EventBus.getDefault().isRegistered(this)) {
                    // register for sticky events
                    EventBus.getDefault().registerSticky(this);
                }

                updateUserLocation(mContext);
                loadPrayerAlarms();

                isInitDone = true;
            }
        }
    }

    /**
     * Unregisters from EventBus and clears the flag so a later init runs in full again.
     */
    public void exit() {
        if (isInitDone) {
            EventBus.getDefault().unregister(this);
            isInitDone = false;
        }
    }

    public UserLocation getUserLocation() {
        return mUserLocation;
    }

    /**
     * The index must lie within the array, 0 to 5 for the default six, or an
     * ArrayIndexOutOfBoundsException is thrown.
     */
    public PrayerAlarm getPrayerAlarm(int index) {
        return mPrayerAlarms[index];
    }

    public Settings getSettings() {
        return mSettings;
    }

    /**
     * Uses the latest sticky EventLocation. If it or its location is missing, or geocoding throws
     * IOException or NullPointerException, it posts a sticky EventInputReq to ask for the location
     * by hand.
     */
    public void autoUserLocation(Context context) {
        EventLocation event = EventBus.getDefault().getStickyEvent(EventLocation.class);
        if (event != null && event.location != null) {
            try {
                updateAndSaveLocation(mContext, event);
            } catch (IOException | NullPointerException e) {
                EventBus.getDefault().postSticky(new EventInputReq());
            }
        } else {
            EventBus.getDefault().postSticky(new EventInputReq());
        }
    }

    /**
     * A null context returns without saving or posting, leaving the location unavailable. The time
     * zone comes from the device default, not from the coordinates. EventLocationUpdate is posted
     * only after the save, so listeners read the stored state.
     */
    private void updateAndSaveLocation(Context context, EventLocation event) throws IOException {
        if (context != null) {
            updateLocationInformation(context, event.location);
            mUserLocation.setTimeZone(TimeZone.getDefault().getID());
            mUserLocation.setAvailable(true);
            mUserLocation.setAuto(true);
            saveUserLocation();
            EventBus.getDefault().post(new EventLocationUpdate());
        }
    }

    /**
     * Stores the device coordinates, reverse-geocodes one address and joins locality, admin area
     * and country, skipping nulls. A separator is added only after an earlier part, so a null
     * locality with "Ontario" and "Canada" gives "Ontario, Canada". That string is then
     * forward-geocoded. Geocoder IOException propagates to the callers.
     */
    private void updateLocationInformation(Context context, Location location) throws IOException {
        String cityName = null, stateName = null, countryName = null;
        mUserLocation.setLatitude(location.getLatitude());
        mUserLocation.setLongitude(location.getLongitude());

        final Geocoder geocoder = new Geocoder(context);
        List<Address> addressList = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);

        StringBuilder sb = new StringBuilder();

        if (addressList != null && !addressList.isEmpty()) {
            boolean isLoc = false;
            boolean isState = false;

            if (addressList.get(0).getLocality() != null) {
                sb.append(addressList.get(0).getLocality());
                cityName = addressList.get(0).getLocality();
                isLoc = true;
            }
            if (addressList.get(0).getAdminArea() != null) {
                stateName = addressList.get(0).getAdminArea();
                if (isLoc) sb.append(", ");
                sb.append(addressList.get(0).getAdminArea());
                isState = true;
            }
            if (addressList.get(0).getCountryName() != null) {
                countryName = addressList.get(0).getCountryName();
                if (isLoc || isState) sb.append(", ");
                sb.append(addressList.get(0).getCountryName());
            }
        }

        // When this lookup returns coordinates, they replace the device coordinates set above.
        List<Address> givenAddresses = geocoder.getFromLocationName(sb.toString(), 1);

        // The name falls back from city to state to country, then to the localized unknown string;
        // with only a country found, that country becomes the name.
        if (cityName != null && !cityName.isEmpty())
            mUserLocation.setLocationName(cityName);
        else if (stateName != null && !stateName.isEmpty())
            mUserLocation.setLocationName(stateName);
        else if (countryName != null && !countryName.isEmpty())
            mUserLocation.setLocationName(countryName);
        else
            mUserLocation.setLocationName(mContext.getString(R.string.unknown));

        // The region code takes the admin area, which stays null when the address had none.
        mUserLocation.getGeoLocation().setRegioncode(stateName);
        mUserLocation.setLocationCountryName(countryName);

        if (givenAddresses != null && givenAddresses.size() > 0) {
            if (givenAddresses.get(0).hasLatitude() && givenAddresses.get(0).hasLongitude()) {
                mUserLocation.setLatitude(givenAddresses.get(0).getLatitude());
                mUserLocation.setLongitude(givenAddresses.get(0).getLongitude());
            }
        }
    }

    /**
     * Called by EventBus for each EventLocation, including the sticky one at registration. It acts
     * only while no location is available, so a saved or manual location is not overwritten by
     * later fixes; on IOException the location stays unavailable.
     */
    public void onEvent(EventLocation event) {
        if (mUserLocation != null && !mUserLocation.isAvailable()) {
            try {
                updateAndSaveLocation(mContext, event);
            } catch (IOException e) {
            }
        }
    }

    /**
     * Three fallbacks, each running only if the previous one left the location unavailable: saved
     * JSON, then the sticky device location, then a sticky EventInputReq, which also covers the
     * null-context case that autoUserLocation does not report.
     */
    public void updateUserLocation(Context context) {
        if (!mUserLocation.isAvailable())
            loadUserLocation();

        if (!mUserLocation.isAvailable())
            autoUserLocation(context);

        if (!mUserLocation.isAvailable())
            EventBus.getDefault().postSticky(new EventInputReq());
    }

    /**
     * Replaces the whole mUserLocation object, so a reference taken earlier from getUserLocation
     * keeps the old one; when the key is absent the defaults stay.
     */
    private void loadUserLocation() {
        Gson gson = new Gson();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        if (prefs.contains("com.calvaro.android.imaanify.USER_INFO")) {
            String json = prefs.getString("com.calvaro.android.imaanify.USER_INFO", null);

            if (json != null)
                this.mUserLocation = gson.fromJson(json, new TypeToken<UserLocation>() {
                }.getType());
        }
    }

    /**
     * Marks the location as manual (isAuto false), saves it and notifies listeners, the same way
     * updateAndSaveLocation ends.
     */
    public void setUserLocation(GeoLocation geoLocation, String countryName) {
        mUserLocation.setGeoLocation(geoLocation);
        mUserLocation.setLocationCountryName(countryName);
        mUserLocation.setAvailable(true);
        mUserLocation.setAuto(false);

        saveUserLocation();

        EventBus.getDefault().post(new EventLocationUpdate());
    }

    /**
     * Writes the whole UserLocation as JSON under one key; commit writes synchronously.
     */
    public void saveUserLocation() {
        Gson gson = new Gson();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor editor = prefs.edit();

        Type type = new TypeToken<UserLocation>() {
        }.getType();
        String json = gson.toJson(this.mUserLocation, type);

        editor.putString("com.calvaro.android.imaanify.USER_INFO", json);
        editor.commit();
    }

    /**
     * Like loadUserLocation, this replaces the array object, so the alarm count becomes whatever
     * was saved.
     */
    private void loadPrayerAlarms() {
        Gson gson = new Gson();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        if (prefs.contains("com.calvaro.android.imaanify.PRAYER_ALARMS")) {
            String json = prefs.getString("com.calvaro.android.imaanify.PRAYER_ALARMS", null);

            if (json != null)
                this.mPrayerAlarms = gson.fromJson(json, new TypeToken<PrayerAlarm[]>() {
                }.getType());
        }
    }

    /**
     * Stores the whole alarm array as one JSON string, so changes made through getPrayerAlarm last
     * only after this is called.
     */
    public void savePrayerAlarms() {
        Gson gson = new Gson();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor editor = prefs.edit();

        Type type = new TypeToken<PrayerAlarm[]>() {
        }.getType();
        String json = gson.toJson(this.mPrayerAlarms, type);

        editor.putString("com.calvaro.android.imaanify.PRAYER_ALARMS", json);
        editor.commit();
    }
}
