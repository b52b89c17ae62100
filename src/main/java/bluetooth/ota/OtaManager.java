/*
 * Keeps the device last passed to onOtaDeviceFound and a target address; the constructor takes a
 * context but keeps nothing from it.
 */
package bluetooth.ota;

import android.content.Context;

/**
 * Looks for the device to update. Nothing sets a target, so the OTA branches stay idle.
 */
public class OtaManager {

    public static OtaManager instance;

    public String targetAddress;
    public BluetoothDevice2 otaDevice;

    public OtaManager(Context context) {
    }

    public void onOtaDeviceFound(BluetoothDevice2 device) {
        otaDevice = device;
    }
}
