/*
 * Checks TestService's magnetometer trigger by pushing samples through the shadow SensorManager:
 * only every twentieth sample is weighed, each weighed strength is compared with the one before
 * it, and a change larger than magneticThreshold starts MainActivity as a new task. A threshold of
 * 0 turns the trigger off. The magnetic sensor is added before the service is created, so it is
 * there when the service registers its listener. The threshold is static and outlives a test, so
 * tearDown puts it back to 0.
 */
package com.zenberex.www.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.zenberex.www.tianpower.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class TestServiceTest {
    private Application app;
    private ShadowSensorManager sensors;
    private Sensor magnet;
    private ServiceController<TestService> service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
        magnet = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        sensors.addSensor(magnet);
        service = Robolectric.buildService(TestService.class).create();
    }

    @After
    public void tearDown() {
        TestService.magneticThreshold = 0;
    }

    /** n samples of a field of the given strength, split over two axes. */
    private void samples(int n, float strength) {
        for (int i = 0; i < n; i++) {
            // The x and y parts are 0.6 and 0.8 of strength, so the vector's length equals
            // strength: 40 gives (24, 32, 0), whose length is 40.
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(magnet)
                    .setValues(new float[]{strength * 0.6f, strength * 0.8f, 0}).setTimestamp(1).build());
        }
    }

    @Test
    public void everyTwentiethSampleIsWeighedAndOnlyAJumpOverTheThresholdOpensTheMainScreen() {
        // Weighed samples fall on the 20th, 40th and 60th sample; with threshold 10 the first (40)
        // only primes and the second (45) differs by 5.
        TestService.magneticThreshold = 10;
        samples(20, 40);  // the first weighed sample only primes
        samples(20, 45);  // a change of 5: too small
        samples(19, 90);  // a jump, but not on a 20th sample
        assertNull(shadowOf(app).getNextStartedActivity());

        // The 60th sample is weighed: 90 against the previous 45 is a change of 45, over the
        // threshold of 10.
        samples(1, 90);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        TestService.magneticThreshold = 0;
        // At threshold 0 the 80th sample, 10 against 90, does not open anything.
        samples(20, 10);  // a jump of 80 with the trigger off
        assertNull(shadowOf(app).getNextStartedActivity());

        service.destroy();
        // Destroying the service unregisters its listener from the SensorManager.
        assertTrue(sensors.getListeners().isEmpty());
    }
}
