/*
 * Robolectric tests of the location picker ActivityGeoLocationList and of a location taken from a
 * GPS fix. The picker swaps list fragments inside geolocation_container, from countries to a
 * country's cities or to search results, and shown, rows and tap read and click whichever list is
 * current. Done stores the chosen place in PrefManager, and stored reads it back after
 * TestState.reset and a fresh init. The GPS tests hand a fix straight to a LocationClient, with
 * TestGeocoder shadowing Geocoder so its look-ups return the test's addresses.
 */
package com.calvaro.android.imaanify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ListFragment;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SearchView;

import com.calvaro.android.imaanify.custom.PrefManager;
import com.calvaro.android.imaanify.fragments.FragmentGeoLocationList;
import com.calvaro.android.imaanify.fragments.FragmentGeoLocationSearch;
import com.calvaro.android.imaanify.qibla.LocationClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/** The location picker driven as a user would, and the location taken from a GPS fix. */
@RunWith(RobolectricTestRunner.class)
public class LocationTest {
    private ActivityController<ActivityGeoLocationList> controller;
    private ActivityGeoLocationList activity;

    @Before
    public void setUp() {
        TestState.reset();
        controller = Robolectric.buildActivity(ActivityGeoLocationList.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();   // off the bus, database closed
    }

    private ListFragment shown() {
        // Fragment transactions run from the main looper, so it is idled before the current
        // fragment is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return (ListFragment) activity.getFragmentManager().findFragmentById(R.id.geolocation_container);
    }

    private List<String> rows() {
        ListAdapter adapter = shown().getListAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) out.add((String) adapter.getItem(i));
        return out;
    }

    private void tap(String row) {
        ListView list = shown().getListView();
        int pos = rows().indexOf(row);
        // The row is found by its text and clicked at that position; idling afterwards applies any
        // fragment change the click makes.
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The location as the prayer page and compass read it: stored, then loaded afresh. */
    private PrefManager.UserLocation stored() {
        TestState.reset();
        PrefManager.getInstance().init(RuntimeEnvironment.getApplication());
        return PrefManager.getInstance().getUserLocation();
    }

    @Test
    public void countryThenCityThenDoneStoresThePlace() {
        // The first list holds the countries in the bundled database, in alphabetical order.
        assertEquals(Arrays.asList("Canada", "Germany", "Kuwait", "Pakistan", "Saudi Arabia", "United States"), rows());
        tap("Germany");
        assertEquals(Arrays.asList("Berlin", "Cologne", "Hamburg", "Munich"), rows());   // digit regions not shown
        activity.getFragmentManager().popBackStackImmediate();   // what Back does (Robolectric's onBackPressed only finishes)
        assertEquals("Canada", rows().get(0));
        tap("Canada");
        // Canadian cities show their province code, yet the stored name is the city alone,
        // "Vancouver".
        assertEquals(Arrays.asList("Calgary, AB", "Montreal, QC", "Ottawa, ON", "Toronto, ON", "Vancouver, BC"), rows());
        tap("Vancouver, BC");
        activity.findViewById(R.id.action_bar_done).performClick();
        // Done finishes the picker; the stored place is marked as not automatic and carries the
        // city's time zone and coordinates.
        assertTrue(activity.isFinishing());
        PrefManager.UserLocation loc = stored();
        assertTrue(loc.isAvailable());
        assertFalse(loc.isAuto());
        assertEquals("Vancouver", loc.getLocationName());
        assertEquals("America/Vancouver", loc.getTimeZone());
        assertEquals(49.2827, loc.getLatitude(), 1e-6);
        assertEquals(-123.1207, loc.getLongitude(), 1e-6);
    }

    @Test
    public void cancelStoresNothing() {
        tap("Saudi Arabia");
        tap("Mecca");
        // Tapping a city sets activity.userLocation at once; Cancel then finishes without storing
        // it.
        assertEquals("Asia/Riyadh", activity.userLocation.getTimezone());
        activity.findViewById(R.id.action_bar_cancel).performClick();
        assertTrue(activity.isFinishing());
        assertFalse(stored().isAvailable());
    }

    @Test
    public void searchThenResultThenDoneStoresThePlace() {
        SearchView search = (SearchView) activity.findViewById(R.id.geolocation_search_view);
        // An empty submitted query keeps the country list instead of opening the results.
        search.setQuery("", true);
        assertTrue(shown() instanceof FragmentGeoLocationList);
        search.setQuery("New York City", true);
        assertTrue(shown() instanceof FragmentGeoLocationSearch);
        // No row matches the whole phrase, so the search splits it and lists the rows its parts
        // match.
        assertEquals(Arrays.asList("New York, NY, United States", "Kuwait City, Kuwait"), rows());
        activity.getFragmentManager().popBackStackImmediate();
        search = (SearchView) activity.findViewById(R.id.geolocation_search_view);
        // After Back, submitting the same text again must reopen the results.
        search.setQuery("New York City", true);   // the same text again
        assertTrue(shown() instanceof FragmentGeoLocationSearch);
        tap("Kuwait City, Kuwait");
        activity.findViewById(R.id.action_bar_done).performClick();
        PrefManager.UserLocation loc = stored();
        assertEquals("Kuwait City", loc.getLocationName());
        assertEquals("Asia/Kuwait", loc.getTimeZone());
        assertEquals(29.3759, loc.getLatitude(), 1e-6);
    }

    @Test
    public void turningThePhoneKeepsTheCitiesAndTheResults() {
        // The city list must survive the activity being recreated, and so must the search results
        // further down.
        tap("Germany");
        turn();
        tap("Hamburg");
        assertEquals("Hamburg", activity.userLocation.getName());
        ((SearchView) activity.findViewById(R.id.geolocation_search_view)).setQuery("Kuwait", true);
        turn();
        tap("Kuwait City, Kuwait");
        assertEquals("Asia/Kuwait", activity.userLocation.getTimezone());
    }

    private void turn() {
        controller.recreate();
        activity = controller.get();
    }

    /** A geocoder answering with the test's addresses (Robolectric's own does not answer a forward look-up). */
    @Implements(Geocoder.class)
    public static class TestGeocoder {
        /**
         * Static, so the test sets it before the code under test geocodes; both look-ups return
         * this same list whatever the arguments, maxResults included.
         */
        static List<Address> addresses = new ArrayList<>();

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            return addresses;
        }

        @Implementation
        protected List<Address> getFromLocationName(String name, int maxResults) {
            return addresses;
        }
    }

    private static void fix(double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        // The fix goes straight to a new LocationClient rather than through the LocationManager,
        // so it is handled before this method returns.
        new LocationClient(RuntimeEnvironment.getApplication()).onLocationChanged(fix);
    }

    @Test
    @Config(shadows = TestGeocoder.class)
    public void gpsFixWithNoStoredLocationBecomesTheLocation() {
        Address mecca = new Address(Locale.US);
        mecca.setLocality("Mecca");
        mecca.setCountryName("Saudi Arabia");
        mecca.setLatitude(21.4225);
        mecca.setLongitude(39.8262);
        TestGeocoder.addresses = Arrays.asList(mecca);
        fix(21.42, 39.83);
        // A fix with an address stores an automatic place named after the address, at the
        // address's position rather than the fix's (21.4225, not 21.42), with the device's default
        // time zone.
        PrefManager.UserLocation loc = stored();
        assertTrue(loc.isAvailable());
        assertTrue(loc.isAuto());
        assertEquals("Mecca", loc.getLocationName());
        assertEquals("Saudi Arabia", loc.getLocationCountryName());
        assertEquals(21.4225, loc.getLatitude(), 1e-6);   // the named place's position
        assertEquals(TimeZone.getDefault().getID(), loc.getTimeZone());
    }

    @Test
    @Config(shadows = TestGeocoder.class)
    public void gpsFixWithoutAddressIsUnknownAndLaterFixesKeepIt() {
        TestGeocoder.addresses = new ArrayList<>();
        // A fix with no address stores the place as "Unknown" at the fix's own position.
        fix(51.5, -0.12);
        Address mecca = new Address(Locale.US);
        mecca.setLocality("Mecca");
        TestGeocoder.addresses = Arrays.asList(mecca);
        fix(21.42, 39.83);
        // Read without reset: the later fix, whose address has a name, did not replace the place
        // stored by the first.
        PrefManager.UserLocation loc = PrefManager.getInstance().getUserLocation();
        assertEquals("Unknown", loc.getLocationName());
        assertEquals(51.5, loc.getLatitude(), 1e-6);
    }
}
