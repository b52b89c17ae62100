/*
 * Routes Bluetooth work through the shared MyApplication.deviceManager bridge. It connects only
 * BLE devices, disconnects connected ones, checks a device's discovered GATT services, and writes
 * raw bytes to MyApplication.curSelectedDevice. Writes pick the classic or the BLE writer from the
 * device's kind. The two static helpers convert between text and uppercase hexadecimal.
 */
package app.ble.util;

import android.bluetooth.BluetoothGattService;
import android.util.Log;

import bluetooth.ota.BluetoothDevice2;
import bluetooth.ota.OtaBridge;

import com.zenberex.www.tianpower.MyApplication;

/**连接蓝牙*/
public class BleHelper {
	/**
	 * Shared instance used by ConnectTask and DeviceItemClickListener; the class keeps no state of
	 * its own.
	 */
	public static BleHelper INSTANCE = new BleHelper();

	public void connectDevice(BluetoothDevice2 p) {
		if (p.kind == BluetoothDevice2.TYPE_BLE) {
			MyApplication.deviceManager.connectDevice(p);
			Log.e("TAG",">>>>>>>>>>>>>>>>>>>>>>>>>"+p.describe());
		}else{
			Log.e("TAG",">>>>>>>>>>>>>>>>>>>>>>>>>"+"不是BLE");
		}

	}

	public void disconnectDevice(BluetoothDevice2 p) {
		if (p.connected && MyApplication.deviceManager != null) {
			MyApplication.deviceManager.disconnectDevice(p);
		}
	}
	
	public boolean hasService(BluetoothDevice2 p,String serviceUuid) {
		
		// UUID strings are compared case-insensitively; a device whose services list is null, or
		// that has no match, gives false.
		if(p.services!=null) {
			for(BluetoothGattService serv:p.services) {
				if(serv.getUuid().toString().toUpperCase().equals(serviceUuid.toUpperCase())) {
					return true;
				}
			}
		}
		
		return false;
	}
	

	/**
	 * 向当前选中的设备发送数据
	 */
	public void sendData(byte[] data ) {
		Log.e("TAG",">>>>>>>>>>>>>>>>>>>>>>>>>>sendByteData");
		Log.e("TAG",">>>>>>>>>>>>>>>>>>>>>>>>>>mAdapter>>>>"+MyApplication.deviceManager);
		Log.e("TAG",">>>>>>>>>>>>>>>>>>>>>>>>>>isConnected>>>>"+(MyApplication.curSelectedDevice != null && MyApplication.curSelectedDevice.connected));
		Log.e("TAG",">>>>>>>>>>>>>>>>>>>>>>>>>>data>>>>"+ MyApplication.bytesToHex(data,false));

		// Writing needs a selected, connected device and a manager; otherwise, or when the manager
		// reports itself unavailable, the data is dropped without an error.
		if (MyApplication.curSelectedDevice != null && MyApplication.deviceManager != null
				&& MyApplication.curSelectedDevice.connected) {


			OtaBridge manager = MyApplication.deviceManager;
			BluetoothDevice2 p = MyApplication.curSelectedDevice;
			int length = data.length;

			if (!manager.isAvailable() || p == null) {
				return;
			}

			// Classic devices write through the callback's tracker and BLE devices through the
			// manager's own tracker; any other kind sends nothing.
			if (p.kind == BluetoothDevice2.TYPE_CLASSIC) {
				if (manager.callback != null) {
					manager.callback.tracker.writer.write(p, data, length);
				}

			} else if (p.kind == BluetoothDevice2.TYPE_BLE) {
				if (manager.tracker != null) {
					manager.tracker.writer.write(p, data, length);
				}
			}
		}
	}

	public static String toHex(String text, boolean withSpace) {
		char[] chars = "0123456789ABCDEF".toCharArray();
		StringBuilder sb = new StringBuilder("");
		byte[] bs = text.getBytes();
		int bit;
		for (int i = 0; i < bs.length; i++) {
			// Each byte becomes two digits, high nibble first: "A" is byte 0x41, giving "41"; with
			// spaces, "AB" gives "41 42" once trim removes the last space.
			bit = (bs[i] & 0xf0) >> 4;
			sb.append(chars[bit]);
			bit = bs[i] & 0xf;
			sb.append(chars[bit]);
			if (withSpace) {
				sb.append(' ');
			}
		}
		return sb.toString().trim();
	}

	public static byte[] fromHex(String str) {
		int size = str.length() / 2;
		System.out.println(size);
		byte[] rs = new byte[size];
		for (int i = 0; i < size; i++) {
			// Two characters are read per byte, so "0AFF" gives 0x0A then 0xFF (stored as -1);
			// with an odd length the last character is ignored.
			rs[i] = (byte) Integer.parseInt(
					str.substring(i * 2, i * 2 + 1)
							+ str.substring(i * 2 + 1, i * 2 + 2), 16);
		}
		return rs;
	}
}
