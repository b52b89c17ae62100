/*
 * Registers a magnetic-field listener for as long as the service lives. Static accessors that take
 * the service let that listener keep its counters here. startMainActivity lets the listener open
 * the main screen from a service context.
 */
package com.zenberex.www.ble;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.IBinder;

import app.ble.util.MagneticSensorListener;

import com.zenberex.www.tianpower.MainActivity;

/**
 * Listens to the magnetic field sensor while it runs; MagneticSensorListener weighs every 20th
 * sample and opens the main screen on a jump larger than magneticThreshold.
 */
public class TestService extends Service {

    /**
     * Set by a caller; 0 leaves the trigger off.
     */
    public static double magneticThreshold = 0;

    /**
     * Starts at 1, the value the first getSampleCount call returns.
     */
    private int sampleCount = 1;
    /**
     * Stays 0 until the listener first calls setLastMagnitude.
     */
    private double lastMagnitude = 0;
    private SensorManager sensorManager;
    private MagneticSensorListener listener;

    @Override
    public void onCreate() {
        super.onCreate();
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        listener = new MagneticSensorListener(this);
        sensorManager.registerListener(listener, sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD),
                SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate so no samples arrive after the service is gone.
        sensorManager.unregisterListener(listener);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Returns the count of samples read so far, this one included, and advances it, so the
     * listener sees 20 on every 20th sample after its reset to 1.
     */
    public static int getSampleCount(TestService s) {
        return s.sampleCount++;
    }

    public static void setSampleCount(TestService s, int count) {
        s.sampleCount = count;
    }

    public static double getLastMagnitude(TestService s) {
        return s.lastMagnitude;
    }

    public static void setLastMagnitude(TestService s, double magnitude) {
        s.lastMagnitude = magnitude;
    }

    public static void startMainActivity(TestService s) {
        Intent intent = new Intent(s, MainActivity.class);
        // Required when a Service, which has no task of its own, starts an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        s.startActivity(intent);
    }
}
