/*
 * One of four listeners with the same body; a click runs the same applyCoordinates as the type, X
 * and Z buttons.
 */
package app.device.settings;

import android.view.View;
import android.widget.Toast;

import com.zenberex.www.tianpower.MyApplication;

/**
 * Calls applyCoordinates only while a device is selected; without one it shows a short toast
 * instead.
 */
public class SetYClickListener implements View.OnClickListener {
	private final SettingsFragment owner;

	public SetYClickListener(SettingsFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		// Only a selected device is checked here; MyApplication.isReady is not.
		if (MyApplication.curSelectedDevice != null) {
			owner.applyCoordinates();
		} else { Toast.makeText(MyApplication.appContext, "请先要连接设备", Toast.LENGTH_SHORT).show();}
	}
}
