/*
 * Button listener that forwards a click to the settings fragment's inverter type 1 apply step.
 */
package app.device.settings;

import android.view.View;
import android.widget.Toast;

import com.zenberex.www.tianpower.MyApplication;

/**
 * Applies inverter type 1 only while a device is selected; otherwise only a short toast appears.
 */
public class SetInverter1ClickListener implements View.OnClickListener {
	private final SettingsFragment owner;

	public SetInverter1ClickListener(SettingsFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		// Only a selected device is checked here; MyApplication.isReady is not, unlike the save
		// buttons.
		if (MyApplication.curSelectedDevice != null) {
			owner.applyInverterType1();
		} else {
			Toast.makeText(MyApplication.appContext, "请先要连接设备", Toast.LENGTH_SHORT).show();
		}
	}
}
