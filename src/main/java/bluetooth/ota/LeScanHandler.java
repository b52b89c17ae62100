/*
 * Handles each BLE scan result by wrapping the device as a BLE BluetoothDevice2, posting it to the
 * bridge handler as message 9, and checking whether it is the OTA target. The OtaManager singleton
 * is created from the bridge context on first use, and its targetAddress is copied into
 * bridge.otaAddress on every result.
 */
package bluetooth.ota;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

/**
 * BLE扫描结果回调, 同时查找OTA设备
 */
public class LeScanHandler implements BluetoothAdapter.LeScanCallback {

    public final OtaBridge bridge;

    public LeScanHandler(OtaBridge bridge) {
        this.bridge = bridge;
    }

    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        BluetoothDevice2 device2 = DeviceRegistry.getInstance().getDevice(device,
                BluetoothDevice2.TYPE_BLE);
        device2.direction = BluetoothDevice2.Direction.DIRECTION_FORWARD;
        Message msg = bridge.handler.obtainMessage(9);
        msg.obj = device2;
        bridge.handler.sendMessage(msg);
        String address = device2.address;
        if (OtaManager.instance == null) {
            OtaManager.instance = new OtaManager(bridge.context);
        }
        OtaManager otaManager = OtaManager.instance;
        if (otaManager != null) {
            bridge.otaAddress = otaManager.targetAddress;
            if (!TextUtils.isEmpty(bridge.otaAddress)) {
                // 忽略地址的第一个字符进行比较
                String scannedTail = address.substring(1, address.length());
                String targetTail = bridge.otaAddress.substring(1,
                        bridge.otaAddress.length());
                // For example, a target C1:22:33:44:55:66 matches a scanned D1:22:33:44:55:66, and
                // onOtaDeviceFound runs again on each later scan result from that device.
                if (scannedTail.equals(targetTail)) {
                    Log.i("BluetoothIBridgeOTA",
                            "find OTAdevice");
                    otaManager.onOtaDeviceFound(device2);
                }
            }
        }
    }
}
