/*
 * Static helpers format locations, ISO 8601 durations, times, dates and millisecond spans into
 * display strings, and handle themes, the keyboard, purchases and the daily alarm. The two
 * duration parsers split the text with the same tokenizer and read number/unit pairs, but
 * formatIsoDuration builds an "HH:MM:SS" string while parseDurationMillis sums milliseconds with
 * the sign applied. Instance methods need the Context given to the constructor: getPrayerName
 * reads string resources, listPicAssets scans the "pics" asset folder and getAppVersion reads
 * package info. The prayer index order 0 to 5 in getPrayerName is the order the widgets use for
 * their view arrays.
 */
package com.calvaro.android.imaanify.utils;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.calvaro.android.imaanify.BillingUtil.Purchase;
import com.calvaro.android.imaanify.R;
import com.calvaro.android.imaanify.ServicePeriodic;
import com.calvaro.android.imaanify.custom.GeoLocation;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.concurrent.TimeUnit;

public class UtilsManager {
    /**
     * Read only by the instance methods; the static helpers take their own Context or none.
     */
    private Context context;

    public UtilsManager(Context context) {
        this.context = context;
    }

    /**
     * City always comes first; a region code is added only when it is all letters, so
     * "Springfield", region "IL", country "USA" gives "Springfield, IL, USA", while a numeric
     * region "17" is dropped, giving "Springfield, USA".
     */
    public static String formatLocation(GeoLocation location) {
        String city, country, state;
        StringBuilder sb = new StringBuilder();

        city = location.getName();

        country = location.getCountryName();
        state = location.getRegioncode();

        sb.append(city);

        // Append region code and country info
        if (state != null && !state.isEmpty() && state.matches("[a-zA-Z]+")) {
            sb.append(", ").append(state);
        }

        // An empty or null country adds nothing, so the result may be the city alone.
        if (country != null && !country.isEmpty()) {
            sb.append(", ").append(country);
        }

        return sb.toString();
    }

    /**
     * Returns null when the text does not start with "P" (after an optional "-"), when a number
     * has no unit, or when a unit other than D, H, M or S appears, so any "Y" makes it null.
     * Example: "PT4M13S" gives tokens P, T, 4, M, 13, S and returns "00:04:13"; "PT1H2M3S" returns
     * "01:02:03".
     */
    public static String formatIsoDuration(String s) {
        // With returnDelims set to true, the unit letters come back as tokens of their own, so the
        // loop can read alternating value and unit tokens.
        StringTokenizer st = new StringTokenizer(s, "-PYMDTHS", true);
        double hoursDuration = -1;
        double minutesDuration = -1;
        double secondsDuration = -1;
        String hoursDurationString = "00";
        String minutesDurationString = "";
        String secondsDurationString = "";

        // An empty string throws NoSuchElementException here. A leading "-" is skipped and has no
        // effect on the output.
        String token = st.nextToken();
        if (token.equals("-"))
            token = st.nextToken();
        if (!token.equals("P"))
            return null;
        while (st.hasMoreTokens()) {
            String value = st.nextToken();
            // "T" only separates the date part from the time part, so it is stepped over and the
            // token after it is taken as the value.
            if (value.equals("T")) {
                if (!st.hasMoreTokens())
                    return null;
                value = st.nextToken();
            }
            if (!st.hasMoreTokens())
                return null;
            String unit = st.nextToken();
            // Day values are still passed to parseDouble, so a malformed day number throws
            // NumberFormatException like the other units.
            if (unit.equals("D")) {
                // Days are parsed but not shown
                Double.parseDouble(value);
            } else if (unit.equals("H")) {
                hoursDuration = Double.parseDouble(value);
            } else if (unit.equals("M")) {
                minutesDuration = Double.parseDouble(value);
            } else if (unit.equals("S")) {
                secondsDuration = Double.parseDouble(value);
            } else {
                return null;
            }
        }

        // -1 marks a unit that did not appear. The int cast truncates fractions, so "PT1.5S" shows
        // seconds as 01, and hours of 100 or more print with three digits.
        if (hoursDuration >= 0) {
            hoursDurationString = String.format("%02d", (int) hoursDuration);
        }
        if (minutesDuration >= 0) {
            minutesDurationString += String.format(":%02d", (int) minutesDuration);
        } else {
            minutesDurationString += ":00";
        }
        if (secondsDuration >= 0) {
            secondsDurationString += String.format(":%02d", (int) secondsDuration);
        } else {
            secondsDurationString += ":00";
        }

        return hoursDurationString + minutesDurationString + secondsDurationString;
    }

    /**
     * %tp gives the default locale's lower-case morning/afternoon marker, such as "pm".
     */
    public static String formatAmPm(Calendar cal) {
        return String.format("%1$tp", cal);
    }

    /**
     * Format 0 uses %tk, the 24-hour clock without padding; formats 1 and 2 both use %tl, the
     * 12-hour clock. For 13:05 that gives "13:05" or "1:05". Any other value returns null.
     */
    public static String formatTime(Calendar time, int timeFormat) {
        String fstr = null;

        if (timeFormat == 0) {
            fstr = String.format("%1$tk:%1$tM", time);
        } else if (timeFormat == 2) {
            fstr = String.format("%1$tl:%1$tM", time);
        } else if (timeFormat == 1) {
            fstr = String.format("%1$tl:%1$tM", time);
        }

        return fstr;
    }

    /**
     * Values other than 1, 2 and 3 leave the current theme alone. setTheme only affects views
     * created after the call, so it has to run before the activity builds its layout.
     */
    public static void setAppTheme(Activity act, int newTheme) {
        switch (newTheme) {
            case 1:
                act.setTheme(R.style.AppTheme_Indigo);
                break;
            case 2:
                act.setTheme(R.style.AppTheme_Green);
                break;
            case 3:
                act.setTheme(R.style.AppTheme_Red);
                break;
        }
    }

    /**
     * The first trigger is 00:00:10 tomorrow, and it repeats every 86,400,000 ms with RTC_WAKEUP,
     * so it can wake the device. Request code 1234 with the same intent makes each call replace
     * the earlier alarm instead of adding another.
     */
    public static void scheduleDailyAlarm(Context context) {

        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Calendar cal = Calendar.getInstance();
        // Moving a day ahead before zeroing the time keeps the first trigger in the future even at
        // 23:59.
        cal.add(Calendar.DATE, 1);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 10);
        cal.set(Calendar.MILLISECOND, 0);

        Intent alarmTimer = new Intent(context, ServicePeriodic.class);
        PendingIntent recurringAlarm = PendingIntent.getService(context, 1234, alarmTimer, PendingIntent.FLAG_UPDATE_CURRENT);

        alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), TimeUnit.MILLISECONDS.convert(1, TimeUnit.DAYS), recurringAlarm);
        // Also runs the service once right away, without waiting for midnight.
        context.startService(alarmTimer);
    }

    // Hide soft keyboard
    public static void hideKeyboard(Context context, View view) {
        InputMethodManager mgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        mgr.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Any non-null purchase counts as valid; no field value is checked, and reading sku only
     * serves to throw on null.
     */
    public static boolean isPurchaseValid(Purchase p) {
        boolean isPurchased = false;

        // A null purchase throws on field access
        try {
            String sku = p.sku;
            isPurchased = true;
        } catch (NullPointerException e) {
            isPurchased = false;
        }

        return isPurchased;
    }

    /**
     * Uses the same tokenizing and error rules as formatIsoDuration but keeps days and the sign.
     * Example: "-P1DT2H" gives 86,400,000 + 7,200,000 = 93,600,000, returned as -93,600,000.
     * Returns null for malformed input.
     */
    public static Long parseDurationMillis(String s) {
        Long durationMillis = 0l;

        StringTokenizer st = new StringTokenizer(s, "-PYMDTHS", true);
        double daysDuration = -1;
        double hoursDuration = -1;
        double minutesDuration = -1;
        double secondsDuration = -1;

        int posOrNeg;

        String token = st.nextToken();
        if (token.equals("-")) {
            posOrNeg = -1;
            token = st.nextToken();
        } else
            posOrNeg = 1;

        if (!token.equals("P"))
            return null;
        while (st.hasMoreTokens()) {
            String value = st.nextToken();
            if (value.equals("T")) {
                if (!st.hasMoreTokens())
                    return null;
                value = st.nextToken();
            }
            if (!st.hasMoreTokens())
                return null;
            String unit = st.nextToken();
            if (unit.equals("D")) {
                daysDuration = Double.parseDouble(value);
            } else if (unit.equals("H")) {
                hoursDuration = Double.parseDouble(value);
            } else if (unit.equals("M")) {
                minutesDuration = Double.parseDouble(value);
            } else if (unit.equals("S")) {
                secondsDuration = Double.parseDouble(value);
            } else {
                return null;
            }
        }
        // Only positive parts are added, so both missing units (-1) and zero values are skipped.
        // Fractions are scaled before truncation: "PT1.5H" gives 5,400,000.
        durationMillis = 0L;
        if ((daysDuration > 0)) {
            Double partMillis = ((daysDuration * 24) * 60) * 60 * 1000;
            durationMillis += partMillis.longValue();
        }
        if ((hoursDuration > 0)) {
            Double partMillis = (hoursDuration * 60) * 60 * 1000;
            durationMillis += partMillis.longValue();
        }
        if ((minutesDuration > 0)) {
            Double partMillis = (minutesDuration * 60) * 1000;
            durationMillis += partMillis.longValue();
        }
        if ((secondsDuration > 0)) {
            Double partMillis = (secondsDuration * 1000);
            durationMillis += partMillis.longValue();
        }

        return durationMillis * posOrNeg;
    }

    /**
     * Index order 0 to 5 (fajr, shuruq, dhuhr, asr, maghrib, isha) matches the widgets' view-id
     * arrays; any other index returns null.
     */
    public final String getPrayerName(int i) {
        String pName = null;
        switch (i) {
            case 0:
                pName = context.getString(R.string.pref_alarm_name_fajr);
                break;
            case 1:
                pName = context.getString(R.string.pref_alarm_name_shuruq);
                break;
            case 2:
                pName = context.getString(R.string.pref_alarm_name_dhuhr);
                break;
            case 3:
                pName = context.getString(R.string.pref_alarm_name_asr);
                break;
            case 4:
                pName = context.getString(R.string.pref_alarm_name_maghrib);
                break;
            case 5:
                pName = context.getString(R.string.pref_alarm_name_isha);
                break;
        }
        return pName;
    }

    /**
     * Each field removes the whole larger units already counted, so 3,723,000 ms gives "01:02:03".
     * Hours are not capped at 24: 90,000,000 ms gives "25:00:00".
     */
    public static String formatMillisHms(int mil) {
        return String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(mil), TimeUnit.MILLISECONDS.toMinutes(mil) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(mil)), TimeUnit.MILLISECONDS.toSeconds(mil) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(mil)));
    }

    /**
     * Abbreviated weekday and month, two-digit day and four-digit year, with names in the default
     * locale.
     */
    public static String formatDate(Calendar cal) {
        SimpleDateFormat sdf = new SimpleDateFormat("EEE, MMM dd, yyyy", Locale.getDefault());
        return sdf.format(cal.getTime());
    }

    /**
     * Only the top level of the "pics" asset folder is listed. The extension is the text after the
     * last dot, so a name without a dot compares the whole path and is left out. On IOException
     * the trace is printed and whatever was collected, normally an empty list, is returned.
     */
    public final ArrayList<String> listPicAssets() {
        ArrayList<String> fileList = new ArrayList<String>();
        AssetManager assetMgr = context.getAssets();

        String[] files = null;
        try {
            files = assetMgr.list("pics");

            for (int i = 0; i < files.length; ++i) {
                String file_entry = "assets://pics/" + files[i];
                String file_extension = file_entry.substring(file_entry.lastIndexOf(".") + 1, file_entry.length());
                boolean supports_extension = AppConstants.imageExtensions.contains(file_extension.toLowerCase(Locale.getDefault()));

                if (supports_extension) {
                    fileList.add(file_entry);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return fileList;
    }

    /**
     * Only the package name of the ComponentName is used for the lookup; "1.0" is returned when
     * the package cannot be found.
     */
    public final String getAppVersion() {
        // Get application's version name from the context
        PackageInfo pinfo = null;
        ComponentName actName = null;
        String appVersion = "1.0";

        actName = new ComponentName("com.calvaro.android.imaanify",
                "ActivityMain");

        try {
            pinfo = context.getPackageManager().getPackageInfo(
                    actName.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // Falls back to the default version
        }

        if (pinfo != null) {
            appVersion = pinfo.versionName;
        }

        return appVersion;
    }

}
