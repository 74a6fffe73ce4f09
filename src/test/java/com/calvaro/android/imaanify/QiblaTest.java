package com.calvaro.android.imaanify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;

import com.calvaro.android.imaanify.events.EventCompass;
import com.calvaro.android.imaanify.events.EventLocation;
import com.calvaro.android.imaanify.qibla.Compass;
import com.calvaro.android.imaanify.qibla.LocationClient;
import com.calvaro.android.imaanify.qibla.Qibla;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class QiblaTest {
    private Double heading;

    public void onEvent(EventCompass event) {
        heading = event.heading;
    }

    @Before
    public void setUp() {
        TestState.reset();
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Mecca lies at 21.4225 N, 39.8262 E. From the equator on Mecca's meridian it is 21.4225
     * degrees of arc due north: 21.4225 * pi / 180 * 6371.01 = 2382.08 km. From the equator 90
     * degrees of longitude west (-50.1738) the spherical triangle with the pole gives a bearing of
     * 90 - 21.4225 = 68.5775 and a distance of a quarter circle, 6371.01 * pi / 2 = 10007.56 km;
     * 90 degrees east (129.8262) it mirrors to 360 - 68.5775 = 291.4225.
     */
    @Test
    public void bearingAndDistanceToMecca() {
        assertEquals(2382.08, Qibla.distance(0, 39.8262), 0.1);
        assertEquals(68.5775, Qibla.bearing(0, -50.1738), 0.01);
        assertEquals(10007.56, Qibla.distance(0, -50.1738), 0.1);
        assertEquals(291.4225, Qibla.bearing(0, 129.8262), 0.01);
    }

    /**
     * Lying flat, the heading is atan2(-mx, my) of the filtered field. After the field (0, 30)
     * the filter holds (0, 3); one more reading (-30, 0) moves it 10% of the way: (-3, 2.7), so
     * the heading is atan2(3, 2.7) = 48.01 degrees, not the 90 of the raw reading.
     */
    @Test
    public void compassFiltersReadings() {
        Context app = RuntimeEnvironment.getApplication();
        SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor acc = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor mag = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        shadowOf(sm).addSensor(acc);
        shadowOf(sm).addSensor(mag);
        new Compass(app).register();
        EventBus.getDefault().register(this);

        for (int i = 0; i < 5; i++)
            send(sm, acc, 0, 0, 9.81f);
        assertNull(heading); // no field yet, no rotation matrix
        send(sm, mag, 0, 30, -40);
        assertEquals(0.0, heading, 0.01);
        send(sm, mag, -30, 0, -40);
        assertEquals(48.01, heading, 0.01);
    }

    static void send(SensorManager sm, Sensor sensor, float... values) {
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values).build());
    }

    @Test
    public void locationClientKeepsTheBetterFix() {
        LocationClient client = new LocationClient(RuntimeEnvironment.getApplication());
        Location first = fix(0, 50);
        client.onLocationChanged(first);
        assertEquals(first, posted());
        client.onLocationChanged(fix(60000, 400)); // newer, but 350 m less accurate
        assertEquals(first, posted());
        Location moreAccurate = fix(-60000, 20); // older, but more accurate
        client.onLocationChanged(moreAccurate);
        assertEquals(moreAccurate, posted());
        client.onLocationChanged(fix(-60000 - 180000, 5)); // three minutes older
        assertEquals(moreAccurate, posted());
        Location muchNewer = fix(120001, 900); // over two minutes newer wins whatever its accuracy
        client.onLocationChanged(muchNewer);
        assertEquals(muchNewer, posted());
    }

    static Location fix(long time, float accuracy) {
        Location l = new Location("network");
        l.setTime(1000000000L + time);
        l.setAccuracy(accuracy);
        return l;
    }

    static Location posted() {
        return EventBus.getDefault().getStickyEvent(EventLocation.class).location;
    }
}
