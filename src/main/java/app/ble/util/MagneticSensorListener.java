/*
 * Watches magnetic sensor events for TestService. When the service's sample count equals 20, it
 * computes the field magnitude and resets the count to 1. It then compares the magnitude with the
 * previous one and launches the app's main screen when the jump exceeds
 * TestService.magneticThreshold.
 */
package app.ble.util;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.util.Log;

import com.zenberex.www.ble.TestService;

public class MagneticSensorListener implements SensorEventListener {

	public final TestService service;

	public MagneticSensorListener(TestService service) {
		this.service = service;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		int sampleCount = TestService.getSampleCount(service);
		if (sampleCount == 20) {

			float x = event.values[0];
			float y = event.values[1];
			float z = event.values[2];
			double value = Math.sqrt(x * x + y * y + z * z);
			String valueLog = String.format("X:%8.4f , Y:%8.4f , Z:%8.4f \n value:%8.4f\n", event.values[0], event.values[1], event.values[2], value);
			TestService.setSampleCount(service, 1);// 重置计数
			// There is no launch on the first reading (last magnitude 0.0) or when the threshold
			// is not positive; e.g. last 40.0, now 52.5 and threshold 10 give a difference of
			// 12.5, which starts the activity.
			if (TestService.getLastMagnitude(service) != 0.0 && TestService.magneticThreshold > 0.0 && Math.abs(value - TestService.getLastMagnitude(service)) > TestService.magneticThreshold) { // 两个值的偏差大于设定值，相应处理。

				Log.i("Mag", valueLog);
				Log.i("Mag", "startMainActivitybefore " + TestService.getLastMagnitude(service) + ",after " + value);
				TestService.startMainActivity(service);// 启动APP
			}
			TestService.setLastMagnitude(service, value);// 将当前值赋给前一个值
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}
}
