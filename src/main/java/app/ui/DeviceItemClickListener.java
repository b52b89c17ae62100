/*
 * Handles a tap on a scanned device: it stops scanning and drops any other connected device. For
 * an unconnected BLE device it then shows the connecting dialog and schedules a ConnectTask.
 */
package app.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import app.ble.util.BleHelper;
import bluetooth.ota.BluetoothDevice2;
import bluetooth.ota.OtaBridge;

import com.zenberex.www.tianpower.BleScanActivity;
import com.zenberex.www.tianpower.MyApplication;
import com.jizhi.www.nadu.power.R;

public class DeviceItemClickListener implements AdapterView.OnItemClickListener {

	public final BleScanActivity activity;

	public DeviceItemClickListener(BleScanActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		OtaBridge manager = MyApplication.deviceManager;
		// Without a manager, stopping the scan and disconnecting are skipped, but the tap is still
		// processed.
		if (manager != null) {
			manager.stopLeScan();
			MyApplication.deviceManager.disconnect();
		}

		BluetoothDevice2 p = (BluetoothDevice2) activity.adapter.getItem(position);
		BluetoothDevice2 curSelectedDevice = MyApplication.curSelectedDevice;

		// Tapping the device that is already connected only shows a toast; since that device is
		// connected, the block below does nothing.
		if (curSelectedDevice != null && curSelectedDevice.connected) {

			if (p.address.equals(curSelectedDevice.address)) {
				Toast.makeText(activity, "该设备已连接！", Toast.LENGTH_SHORT).show();
			} else {
				BleHelper.INSTANCE.disconnectDevice(MyApplication.curSelectedDevice);
			}
		}

		if (!p.connected) {
			if (p.kind == BluetoothDevice2.TYPE_BLE) {
				curSelectedDevice = MyApplication.curSelectedDevice;

				// The dialog says change_connecting when a different device is selected, and
				// connecting when the same device or none is selected.
				if (curSelectedDevice != null) {
					if (!p.address.equals(curSelectedDevice.address)) {
						BleScanActivity.getProgressDialog(activity)
								.setMessage(MyApplication.appContext.getResources().getString(R.string.change_connecting));

					} else {
						BleScanActivity.getProgressDialog(activity)
								.setMessage(MyApplication.appContext.getResources().getString(R.string.connecting));
					}
				} else {
					BleScanActivity.getProgressDialog(activity)
							.setMessage(MyApplication.appContext.getResources().getString(R.string.connecting));
				}
				BleScanActivity.getProgressDialog(activity).show();// 进入加载框
				// The connection starts 2000 ms later on the activity's handler, after the dialog
				// is visible; non-BLE devices get a toast instead.
				activity.handler.postDelayed(new ConnectTask(DeviceItemClickListener.this, p), 2000L);

			} else {
				Toast.makeText(activity, "请检查该设备是否为BLE设备！", Toast.LENGTH_SHORT).show();
			}
		}
	}

}
