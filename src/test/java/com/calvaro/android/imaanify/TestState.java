package com.calvaro.android.imaanify;

import com.calvaro.android.imaanify.custom.PrefManager;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;

/**
 * Robolectric keeps static state between tests, while each test has a new application: the
 * app's singletons are set back to a fresh start before every test.
 */
public final class TestState {
    private TestState() {
    }

    public static void reset() {
        try {
            PrefManager prefs = PrefManager.getInstance();
            prefs.exit();
            set(prefs, "mContext", null);
            set(prefs, "isInitDone", false);
            PrefManager.UserLocation location = prefs.new UserLocation();
            set(prefs, "mUserLocation", location);
            PrefManager.PrayerAlarm[] alarms = new PrefManager.PrayerAlarm[6];
            for (int i = 0; i < alarms.length; i++) alarms[i] = prefs.new PrayerAlarm();
            set(prefs, "mPrayerAlarms", alarms);
            set(prefs, "mSettings", prefs.new Settings());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        EventBus.getDefault().removeAllStickyEvents();
    }

    static void set(Object target, String name, Object value) throws ReflectiveOperationException {
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(target, value);
    }
}
