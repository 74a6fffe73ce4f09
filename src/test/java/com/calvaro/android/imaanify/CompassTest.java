/*
 * Robolectric tests of the compass page, the second page of ActivityMain's pager. Shadow
 * accelerometer and magnetometer readings drive the dial, and a stored place or a GPS fix turns
 * the qibla needle. setUp adds both sensors so the page has something to listen to. faceEast feeds
 * readings that put the heading at 90, and angle reads back where an image's last rotation
 * animation ends. The place comes either from PrefManager through storeLocation or from a
 * simulated fix through fixAt, and other tests cover the info texts, their ticking clock, the tap
 * into location settings and the landscape layout.
 */
package com.calvaro.android.imaanify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Matrix;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvaro.android.imaanify.custom.GeoLocation;
import com.calvaro.android.imaanify.custom.PrefManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class CompassTest {
    private Context app;
    private SensorManager sensors;
    private Sensor acc, mag;
    private ActivityController<ActivityMain> controller;
    private ActivityMain activity;

    @Before
    public void setUp() {
        TestState.reset();
        app = RuntimeEnvironment.getApplication();
        sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        acc = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        mag = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        shadowOf(sensors).addSensor(acc);
        shadowOf(sensors).addSensor(mag);
    }

    /** Stores a place on the equator 90 degrees west of Mecca: qibla 68.58, 10008 km (QiblaTest). */
    private void storeLocation(String name, double lon) {
        // Each call replaces the stored place, which textInfoShowsPlaceAndTicksWhileShown relies
        // on to change the shown name while the page is open.
        GeoLocation place = new GeoLocation();
        place.setName(name);
        place.setLongitude(lon);
        place.setTimezone("UTC");
        PrefManager.getInstance().init(app);
        PrefManager.getInstance().setUserLocation(place, "Nowhere");
    }

    /** Starts the app and swipes to its second page, the compass. */
    private void openPage() {
        controller = Robolectric.buildActivity(ActivityMain.class).setup();
        activity = controller.get();
        // The page change is posted, so idling the main looper lets the compass fragment build its
        // view and register its sensor listeners.
        activity.viewPager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lying flat with the field to the left (west), the phone faces east: heading 90. */
    private void faceEast() {
        for (int i = 0; i < 5; i++)
            QiblaTest.send(sensors, acc, 0, 0, 9.81f);
        QiblaTest.send(sensors, mag, -30, 0, -40);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The rotation, in degrees, that a view's last animation leaves it at. */
    private static double angle(View view) {
        Animation a = view.getAnimation();
        // An animation needs sizes and a start time before getTransformation; asking at 10000 ms
        // after a start of 0 returns the transformation it holds at that time, which the tests
        // treat as its end state.
        a.initialize(100, 100, 100, 100);
        a.setStartTime(0);
        Transformation t = new Transformation();
        a.getTransformation(10000, t);
        float[] m = new float[9];
        t.getMatrix().getValues(m);
        // For a rotation by θ the matrix holds MSCALE_X = cos θ and MSKEW_Y = sin θ, so atan2
        // gives θ in (-180, 180]; for example, a rotation of -90 gives sin -1 and cos 0, and atan2
        // returns -90.
        return Math.toDegrees(Math.atan2(m[Matrix.MSKEW_Y], m[Matrix.MSCALE_X]));
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    @Test
    public void sensorReadingsTurnTheDial() {
        openPage();
        faceEast();
        // A heading of 90 turns the dial by -90, so the dial's north keeps pointing north.
        assertEquals(-90, angle(view(R.id.frag_dial_z_img)), 0.01);
    }

    @Test
    public void pagingFarAwayStopsTheCompassAndPagingBackTurnsTheDialAgain() {
        openPage();
        // Jumping to page 4 without smoothing takes the compass page out of the pager's kept
        // pages, so its view is torn down and no sensor listener may remain registered.
        activity.viewPager.setCurrentItem(4, false); // the compass page gives up its view
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, shadowOf(sensors).getListeners().size());
        // Coming back must register the listeners again, or faceEast below would not move the
        // dial.
        activity.viewPager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        faceEast();
        assertEquals(-90, angle(view(R.id.frag_dial_z_img)), 0.01);
    }

    @Test
    public void needlePointsAtQiblaFromStoredPlaceThenFix() {
        storeLocation("West", -50.1738);
        openPage();
        faceEast();
        // The needle's angle is the qibla bearing minus the heading: 68.58 - 90 = -21.42.
        assertEquals(68.58 - 90, angle(view(R.id.frag_dial_j_img)), 0.01);
        fixAt(129.8262); // on the equator 90 degrees east of Mecca: qibla 291.42
        // From 129.8262 the bearing is 291.42, so the rotation is 291.42 - 90 = 201.42, which
        // atan2 reports as 201.42 - 360 = -158.58.
        assertEquals(291.42 - 90 - 360, angle(view(R.id.frag_dial_j_img)), 0.01);
    }

    @Test
    public void placeStoredWhileAwayTurnsTheNeedleOnReturn() {
        openPage(); // no place yet: the needle points north
        controller.pause(); // the location picker is shown
        storeLocation("West", -50.1738); // what its Done stores
        controller.resume();
        // Resuming rereads the stored place; no sensor reading has been sent, so the heading is 0
        // and the needle sits at the bearing itself, 68.58.
        assertEquals(68.58, angle(view(R.id.frag_dial_j_img)), 0.01);
    }

    @Test
    @Config(shadows = LocationTest.TestGeocoder.class)
    public void providerSwitchedOnLaterGivesThePlaceAndTurnsTheNeedle() {
        // Location is off at the start, so the page has no place; switching it on while the
        // activity is paused lets resume start listening. The fix is reverse-geocoded to an empty
        // address list, yet its longitude is still stored, and with no heading the needle reads
        // 291.42 - 360.
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLocationEnabled(false);
        openPage();
        view(R.id.layout_content).performClick(); // the location settings
        controller.pause();
        shadowOf(lm).setLocationEnabled(true);
        controller.resume();
        LocationTest.TestGeocoder.addresses = new ArrayList<>();
        fixAt(129.8262);
        assertEquals(129.8262, PrefManager.getInstance().getUserLocation().getLongitude(), 1e-6);
        assertEquals(291.42 - 360, angle(view(R.id.frag_dial_j_img)), 0.01);
    }

    private void fixAt(double lon) {
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER); // the enabled provider
        fix.setLongitude(lon);
        fix.setTime(System.currentTimeMillis());
        // The shadow delivers the fix to listeners registered for the provider, and idling runs
        // whatever they post to the main thread.
        shadowOf(lm).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void textInfoShowsPlaceAndTicksWhileShown() {
        storeLocation("West", -50.1738);
        openPage();
        assertEquals("West", text(R.id.text_info_location));
        // The bearing is rounded to one decimal and the distance to whole kilometres.
        assertEquals("Qibla: 68.6° from north", text(R.id.text_info_bearing));
        assertEquals("Distance to Mecca: 10008 km", text(R.id.text_info_distance));
        // A place stored while the page is shown is picked up after an idle, without a pause and
        // resume.
        storeLocation("Meridian", 39.8262);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Meridian", text(R.id.text_info_location));

        TextView clock = (TextView) view(R.id.text_info_time);
        // Clearing the clock and letting one second pass shows the page rewrites it; on page 3,
        // three seconds pass and the text stays empty, so the clock only ticks while the compass
        // is shown.
        clock.setText("");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNotEquals("", clock.getText().toString());
        activity.viewPager.setCurrentItem(2);
        clock.setText("");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("", clock.getText().toString());
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    @Test
    public void tapOpensLocationSettings() {
        openPage();
        // Clearing earlier started activities ensures the next one read is the one the tap
        // started.
        shadowOf(activity).clearNextStartedActivities();
        view(R.id.layout_content).performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void landscapeLaysDialAndTextSideBySide() {
        storeLocation("West", -50.1738); // with a place stored, the fix below is not geocoded
        openPage();
        RuntimeEnvironment.setQualifiers("+land");
        // Changing the qualifier alone does nothing; configurationChange delivers the new
        // configuration to the running activity.
        controller.configurationChange(); // ActivityMain handles orientation changes itself
        assertEquals(LinearLayout.HORIZONTAL, ((LinearLayout) view(R.id.layout_compass_dial)).getOrientation());
        // In the horizontal row both panes have a layout width of 0.
        assertEquals(0, view(R.id.container_dial).getLayoutParams().width);
        assertEquals(0, view(R.id.container_text_info).getLayoutParams().width);
        // the dial turns a further 90 degrees; the needle stays on the qibla against it
        faceEast();
        fixAt(129.8262);
        // The expected angle is 291.42 minus the heading of 90 minus the further 90 of the
        // landscape dial, giving 111.42.
        assertEquals(291.42 - 90 - 90, angle(view(R.id.frag_dial_j_img)), 0.01);
    }
}
