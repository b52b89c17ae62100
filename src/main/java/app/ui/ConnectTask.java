/*
 * Connects one device when run; DeviceItemClickListener posts it with a two-second delay, and
 * BleHelper ignores devices that are not BLE.
 */
package app.ui;

import app.ble.util.BleHelper;
import bluetooth.ota.BluetoothDevice2;

public class ConnectTask implements Runnable {
    public final BluetoothDevice2 device;

    public ConnectTask(DeviceItemClickListener wrapper, BluetoothDevice2 device) {
        this.device = device;
    }

    @Override
	public void run() {
		BleHelper.INSTANCE.connectDevice(device);
	}
}
