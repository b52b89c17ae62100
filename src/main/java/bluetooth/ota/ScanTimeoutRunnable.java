package bluetooth.ota;

import android.util.Log;

/**
 * 搜索超时的处理
 */
public class ScanTimeoutRunnable implements Runnable {

    public final OtaBridge bridge;

    public ScanTimeoutRunnable(OtaBridge bridge) {
        this.bridge = bridge;
    }

    @Override
    public void run() {
        // Created lazily, as in the scan handler.
        if (OtaManager.instance == null)
            OtaManager.instance = new OtaManager(bridge.context);
        OtaManager otaManager = OtaManager.instance;
        if (otaManager != null) {
            BluetoothDevice2 device2 = null;
            String target = otaManager.targetAddress;
            // Nothing is reported unless a non-empty target address is set.
            if (target != null && !target.equals("")) {
                // With no otaDevice found during the scan, one is built from the target with its
                // first character set to 'C'. A found otaDevice is reported as it is.
                if (otaManager.otaDevice == null) {
                    StringBuilder sb = new StringBuilder(otaManager.targetAddress);
                    sb.setCharAt(0, 'C');
                    otaManager.otaDevice = BluetoothDevice2.create(
                            sb.toString(),
                            BluetoothDevice2.TYPE_BLE);
                }
                device2 = otaManager.otaDevice;
            }
            if (device2 != null) {
                Log.i("BluetoothIBridgeOTA", "Timeout still OTAdevice");
                otaManager.onOtaDeviceFound(device2);
            }
        }
        // Scanning stops whether or not a device was reported.
        bridge.stopLeScan();
    }
}
