package com.calvaro.android.imaanify;

import static org.junit.Assert.assertEquals;

import com.calvaro.android.imaanify.custom.PrayTime;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * PrayTime against times worked out by hand from the same published formulas (USNO approximate
 * solar coordinates; cos H = (sin a - sin lat sin decl) / (cos lat cos decl); event = noon -/+ H/15),
 * with the sun taken at local noon only, so within a minute of PrayTime's refined times.
 */
@RunWith(RobolectricTestRunner.class)
public class PrayTimeTest {
    @Before
    public void setUp() {
        TestState.reset();
    }

    /** Minutes after local midnight of the date for each of the six times. */
    private static int[] minutes(String zone, int year, int month, int day, double lat, double lng,
            int method, int asr, int highLatitude) {
        Calendar date = Calendar.getInstance(TimeZone.getTimeZone(zone));
        date.clear();
        date.set(year, month, day);
        ArrayList<Calendar> times = new PrayTime(method, asr, highLatitude, new int[6]).getPrayerTimes(date, lat, lng);
        int[] out = new int[6];
        for (int i = 0; i < 6; i++) out[i] = (int) ((times.get(i).getTimeInMillis() - date.getTimeInMillis()) / 60000);
        return out;
    }

    private static void assertNear(String[] expected, int[] actual) {
        for (int i = 0; i < 6; i++) {
            String[] hm = expected[i].split(":");
            int want = Integer.parseInt(hm[0]) * 60 + Integer.parseInt(hm[1]);
            assertEquals("time " + i + " " + expected[i], want, actual[i], 1);
        }
    }

    /*
     * Kuala Lumpur (3.139 N, 101.687 E, UTC+8), 20 March 2024, Muslim World League (fajr 18, isha
     * 17). JD at 0h UT 2460389.5; at noon UT 5.22 h: n = 8844.72, g = 74.89, q = 358.23,
     * L = 0.09 deg, decl = +0.036 deg, equation of time = q/15 - RA = -7.41 min.
     * Dhuhr = 12 - 101.687/15 + 7.41/60 = 5.344 UT = 13:21 local.
     * Sunrise/sunset (a = -0.833): cos H = -0.0146, H = 6.056 h: 07:17, 19:24.
     * Fajr (a = -18): cos H = -0.3095, H = 7.202 h: 06:09. Isha (a = -17): H = 7.135 h: 20:29.
     * Asr: |lat - decl| = 3.103 deg, tan = 0.0542; standard a = acot(1.0542) = 43.49 deg,
     * H = 3.096 h: 16:26; Hanafi a = acot(2.0542) = 25.96 deg, H = 4.267 h: 17:37.
     */
    @Test
    public void knownPlaceAndDateInBothAsrMethods() {
        assertNear(new String[] {"06:09", "07:17", "13:21", "16:26", "19:24", "20:29"},
                minutes("Asia/Kuala_Lumpur", 2024, Calendar.MARCH, 20, 3.139, 101.687, 3, 0, 0));
        assertNear(new String[] {"06:09", "07:17", "13:21", "17:37", "19:24", "20:29"},
                minutes("Asia/Kuala_Lumpur", 2024, Calendar.MARCH, 20, 3.139, 101.687, 3, 1, 0));
    }

    /*
     * Oslo (59.914 N, 10.752 E, UTC+2 in summer), 21 June 2024, Muslim World League. Sun at noon
     * (11.28 h UT): decl = 23.43 deg, equation of time -1.92 min: dhuhr 11.315 UT = 13:19.
     * Sunrise/sunset: cos H = -0.7798, H = 9.416 h: 03:54, 22:44; night = 24 - 18.832 = 5.168 h.
     * At midnight the sun is only 90 - 59.91 - 23.43 = 6.65 deg down: 18 and 17 deg are never
     * reached (cos H < -1). None: fajr and isha at solar midnight (H = 12 h), 01:19 and 25:19.
     * One-seventh: 5.168 / 7 = 0.738 h = 44 min: fajr 03:10, isha 23:28. Angle-based: fajr
     * 18/60 * 5.168 = 1.550 h before sunrise, 02:21; isha 17/60 * 5.168 = 1.464 h after sunset, 24:12.
     * Asr standard: a = acot(1 + tan 36.48) = 29.90 deg, H = 4.693 h: 18:01.
     */
    @Test
    public void highLatitudeAdjustments() {
        String zone = "Europe/Oslo";
        assertNear(new String[] {"01:19", "03:54", "13:19", "18:01", "22:44", "25:19"},
                minutes(zone, 2024, Calendar.JUNE, 21, 59.914, 10.752, 3, 0, 0));
        assertNear(new String[] {"03:10", "03:54", "13:19", "18:01", "22:44", "23:28"},
                minutes(zone, 2024, Calendar.JUNE, 21, 59.914, 10.752, 3, 0, 2));
        assertNear(new String[] {"02:21", "03:54", "13:19", "18:01", "22:44", "24:12"},
                minutes(zone, 2024, Calendar.JUNE, 21, 59.914, 10.752, 3, 0, 3));
    }
}
