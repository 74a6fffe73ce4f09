/*
 * Declares an activity that adds no behavior to the platform Activity.
 */
package com.calvaro.android.imaanify;

import android.app.Activity;

public class ActivityPrayerTime extends Activity {
}
