/*
 * Runs the app's main screen once on a 360×640 dp xxhdpi screen with native graphics, and records
 * the result instead of asserting it. It registers the store through BillingTest.registerStore,
 * sets a Kuala Lumpur default time zone, gives LocationTest.TestGeocoder a matching address and
 * gives both location providers the same last fix. Then it launches ActivityMain from the launcher
 * intent, lets the main looper run, prints every shown text and writes the drawn window to
 * target/start.png.
 */
package com.calvaro.android.imaanify;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The README's start example, not a test: starts ActivityMain as a phone's launcher does, with
 * the store's billing stand-in bound and a location fix held by the location providers, prints the
 * texts on the screen and writes a picture of it to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = LocationTest.TestGeocoder.class, qualifiers = "w360dp-h640dp-xxhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Registered before the activity is built, so it is in place when ActivityMain starts.
        BillingTest.registerStore();

        // Changes the JVM default zone to the one that matches the coordinates below, so the times
        // on screen belong to that place.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kuala_Lumpur"));
        Address address = new Address(Locale.US);
        address.setLocality("Kuala Lumpur");
        address.setCountryName("Malaysia");
        address.setLatitude(3.1390);
        address.setLongitude(101.6869);
        // The geocoder shadow answers every lookup with this single address, which gives the
        // screen its place and country names.
        LocationTest.TestGeocoder.addresses = Collections.singletonList(address);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Both providers are enabled with the same fix, so whichever one the app asks gives the
        // same position.
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location fix = new Location(provider);
            fix.setLatitude(3.1390);
            fix.setLongitude(101.6869);
            // The fix carries the current time, so it counts as recent.
            fix.setTime(System.currentTimeMillis());
            shadowOf(locationManager).setProviderEnabled(provider, true);
            shadowOf(locationManager).setLastKnownLocation(provider, fix);
        }

        // The launcher intent starts the app the way the home screen does.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityMain activity = Robolectric.buildActivity(ActivityMain.class, launch).setup().get();
        // Fifty rounds of idle plus a 20 ms sleep give about a second of real time, so background
        // work can post its results and the main looper can then run them.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        View root = activity.getWindow().getDecorView().getRootView();
        printTexts(root);
        // The bitmap takes the decor view's laid-out size; NATIVE graphics mode is what makes
        // draw() produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        // Creates the target directory if it does not exist yet.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + png.getAbsolutePath());
    }

    /**
     * Walks the tree depth first. A view that is not shown skips its whole subtree, and empty
     * texts are not printed.
     */
    private static void printTexts(View view) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }
}
