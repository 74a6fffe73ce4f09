/*
 * Turns accelerometer and magnetometer readings into a smoothed compass heading and posts it on
 * the default EventBus. register attaches this listener to both sensors and unregister detaches
 * it. Between those calls, every sensor event updates the filtered vector for its sensor type.
 * When a rotation matrix can be built, it then posts an EventCompass with the azimuth in degrees
 * from 0 to 360.
 */
package com.calvaro.android.imaanify.qibla;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.calvaro.android.imaanify.events.EventCompass;

import de.greenrobot.event.EventBus;

public class Compass implements SensorEventListener {

    /**
     * Filtered sensor vectors start at zero and are changed only inside the synchronized block of
     * onSensorChanged.
     */
    private float[] accelerometerValues = new float[3];
    private float azimuth = 0.0f;
    private Sensor accelerometer;
    private Sensor magnetometer;
    private float[] magnetometerValues = new float[3];
    private SensorManager sensorManager;
    public Compass(Context context) {

        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        synchronized (this) {

            // Low-pass filter to smooth the raw sensor values
            if (sensorEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                // Each axis keeps 90% of its previous value and takes 10% of the new reading. With
                // a stored 0 and a reading of 9.8, the first value is 0.98, so the heading settles
                // over several events rather than jumping.
                accelerometerValues[0] = 0.9f * accelerometerValues[0] + (1 - 0.9f) * sensorEvent.values[0];
                accelerometerValues[1] = 0.9f * accelerometerValues[1] + (1 - 0.9f) * sensorEvent.values[1];
                accelerometerValues[2] = 0.9f * accelerometerValues[2] + (1 - 0.9f) * sensorEvent.values[2];
            }
            if (sensorEvent.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD)
            {
                magnetometerValues[0] = 0.9f * magnetometerValues[0] + (1 - 0.9f) * sensorEvent.values[0];
                magnetometerValues[1] = 0.9f * magnetometerValues[1] + (1 - 0.9f) * sensorEvent.values[1];
                magnetometerValues[2] = 0.9f * magnetometerValues[2] + (1 - 0.9f) * sensorEvent.values[2];
            }

            float[] matrixR = new float[9];
            float[] matrixI = new float[9];
            // getRotationMatrix returns false when the two vectors cannot give an orientation,
            // such as before the filtered values have built up, and then no event is posted.
            boolean orientation = SensorManager.getRotationMatrix(matrixR, matrixI, accelerometerValues, magnetometerValues);
            if (orientation) {
                float[] orientationValues = new float[3];
                SensorManager.getOrientation(matrixR, orientationValues);
                azimuth = (float) Math.toDegrees(orientationValues[0]);
                // After conversion the azimuth lies in -180 to 180 degrees. Adding 360 and taking
                // the remainder maps it to 0 to 360, so -45 becomes 315 and 90 stays 90.
                azimuth = (azimuth + 360) % 360;

                EventBus.getDefault().post(new EventCompass(azimuth));
            }
        }
    }

    public final void register()
    {
        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
        sensorManager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_UI);
    }
    public final void unregister()
    {
        // One call removes this listener from both sensors that register attached it to.
        sensorManager.unregisterListener(this);
    }

}
