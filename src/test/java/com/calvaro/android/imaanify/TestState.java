package com.calvaro.android.imaanify;

import com.calvaro.android.imaanify.custom.FoodItemManager;
import com.calvaro.android.imaanify.custom.LocManager;
import com.calvaro.android.imaanify.custom.PanPhotoManager;
import com.calvaro.android.imaanify.custom.PrefManager;
import com.calvaro.android.imaanify.custom.VideoItemManager;
import com.calvaro.android.imaanify.utils.AppConstants;

import com.nostra13.universalimageloader.core.ImageLoader;
import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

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
            // the previous test's fragments stay subscribed to the bus: start with a new bus
            Field bus = EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
            set(FoodItemManager.getInstance(), "isLoaded", false);
            set(FoodItemManager.getInstance(), "mFoodItemList", null);
            set(PanPhotoManager.getInstance(), "isLoaded", false);
            set(PanPhotoManager.getInstance(), "mPhotoURLList", new ArrayList<String>());
            set(LocManager.getInstance(), "compass", null);
            set(LocManager.getInstance(), "locationClient", null);
            // video channels: wait for the previous test's loaders, then start afresh
            VideoItemManager videos = VideoItemManager.getInstance();
            for (String id : AppConstants.playlistIds) videos.getVideoChannel(id);
            set(videos, "isInitDone", false);
            set(videos, "mVideoChannels", new ConcurrentHashMap<>());
            set(videos, "mThreads", new HashMap<>());
            set(videos, "mSelectedChannelId", null);
            set(videos, "mSelectedVideoId", null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        EventBus.getDefault().removeAllStickyEvents();
        // the image loader holds the previous test's application
        if (ImageLoader.getInstance().isInited()) ImageLoader.getInstance().destroy();
    }

    static void set(Object target, String name, Object value) throws ReflectiveOperationException {
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(target, value);
    }
}
