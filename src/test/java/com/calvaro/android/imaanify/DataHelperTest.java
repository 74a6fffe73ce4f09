/*
 * Robolectric tests of DataHelper against the bundled location database: a search returns places
 * joined with their country and the time zone of their region, and a multi-word phrase is split
 * only when the whole phrase finds nothing. Each test opens a fresh DataHelper on the application
 * context, and tearDown closes its open helper.
 */
package com.calvaro.android.imaanify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calvaro.android.imaanify.custom.GeoLocation;
import com.calvaro.android.imaanify.db.DataHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** DataHelper's search and lookups on the bundled maxmind.sqlite. */
@RunWith(RobolectricTestRunner.class)
public class DataHelperTest {
    private DataHelper data;

    @Before
    public void setUp() {
        TestState.reset();
        data = new DataHelper(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // Closing the open helper releases the database before the next test opens a new
        // DataHelper.
        data.openHelper.close();
    }

    private static List<String> names(List<GeoLocation> list) {
        List<String> out = new ArrayList<>();
        for (GeoLocation l : list) out.add(l.getName());
        return out;
    }

    @Test
    public void searchJoinsCountryAndTheRegionsZone() {
        // The query has spaces around it, so the match must not depend on them.
        GeoLocation cologne = data.searchLocations(" Cologne ").get(0);   // zone row with '' region
        assertEquals("Germany", cologne.getCountryName());
        assertEquals("07", cologne.getRegioncode());
        assertEquals("Europe/Berlin", cologne.getTimezone());
        assertEquals(50.9375, cologne.getLatitude(), 1e-6);
        assertEquals(6.9603, cologne.getLongitude(), 1e-6);
        assertEquals("Asia/Riyadh", data.searchLocations("Mecca").get(0).getTimezone());   // NULL region
        // Exactly one row for Los Angeles shows that joining the zones does not repeat a city once
        // per zone row.
        List<GeoLocation> la = data.searchLocations("Los Angeles");   // one zone per US region
        assertEquals(1, la.size());
        assertEquals("America/Los_Angeles", la.get(0).getTimezone());
    }

    @Test
    public void searchSplitsOnlyWhenThePhraseFindsNothing() {   // the split: LocationTest
        // "Kuwait City" matches as a whole phrase, so no split happens and that city is the only
        // result.
        assertEquals(Arrays.asList("Kuwait City"), names(data.searchLocations("Kuwait City")));
        // A name found neither whole nor split gives an empty list.
        assertTrue(data.searchLocations("Atlantis").isEmpty());
    }
}
