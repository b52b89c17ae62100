/*
 * Maps each Bluetooth address to one BluetoothDevice2, built on first request and reused
 * afterwards, behind a lazily made shared instance; both the lookup and the creation run under the
 * object's lock.
 */
package bluetooth.ota;

import android.bluetooth.BluetoothDevice;

import java.util.HashMap;

/**
 * Keeps one BluetoothDevice2 per address, so every event about a device carries the same object.
 */
public class DeviceRegistry {

    /**
     * Public so a caller can drop it, as the tests do, and start again with an empty map.
     */
    public static DeviceRegistry instance;

    public final HashMap<String, BluetoothDevice2> devices = new HashMap<String, BluetoothDevice2>();

    public static synchronized DeviceRegistry getInstance() {
        if (instance == null) {
            instance = new DeviceRegistry();
        }
        return instance;
    }

    /**
     * The device kept for bd's address, made with the given type when first seen; null for a
     * null bd.
     */
    public synchronized BluetoothDevice2 getDevice(BluetoothDevice bd, int type) {
        if (bd == null) {
            return null;
        }
        BluetoothDevice2 device = devices.get(bd.getAddress());
        if (device == null) {
            device = new BluetoothDevice2(bd, type);
            devices.put(device.address, device);
        }
        return device;
    }
}
