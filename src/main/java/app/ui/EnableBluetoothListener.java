/*
 * Dialog button handler for the scan screen that asks the system to turn Bluetooth on through the
 * standard ACTION_REQUEST_ENABLE intent, so the user confirms in a system prompt.
 */
package app.ui;

import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;

import com.zenberex.www.tianpower.BleScanActivity;

public class EnableBluetoothListener implements DialogInterface.OnClickListener {

	public final BleScanActivity activity;

	public EnableBluetoothListener(BleScanActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The result comes back to the activity with request code 1.
		Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
		activity.startActivityForResult(intent, 1);
	}

}
