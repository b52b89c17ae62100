/*
 * Wraps a platform Bluetooth device with the app's own view of it. The address and kind are fixed
 * at creation, while the connection flag, discovered services, direction and bond status are
 * public and updated by other code. create looks a device up through DeviceRegistry rather than
 * building one directly.
 */
package bluetooth.ota;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattService;

import java.util.List;

/**
 * One remote device as the app sees it: the platform device, its kind and its link state.
 */
public class BluetoothDevice2 {

    /**
     * Equal to the platform's classic and LE type values, so a kind taken from the platform
     * compares directly.
     */
    public static final int TYPE_CLASSIC = BluetoothDevice.DEVICE_TYPE_CLASSIC;
    public static final int TYPE_BLE = BluetoothDevice.DEVICE_TYPE_LE;

    public enum Direction {
        DIRECTION_FORWARD
    }

    public enum ConnectionStatus {
        STATUS_DISCONNECTED, STATUS_CONNECTED
    }

    /** Ordinals 0 none, 1 bonding, 2 bonded, as BluetoothStateReceiver maps them. */
    public enum BondStatus {
        STATE_BONDNONE, STATE_BONDING, STATE_BONDED
    }

    public final BluetoothDevice device;
    public final String address;
    public final int kind;
    public boolean connected;
    /** The GATT services found on the last connection; null before the first. */
    public List<BluetoothGattService> services;
    public Direction direction;
    public BondStatus bondStatus = BondStatus.STATE_BONDNONE;

    public BluetoothDevice2(BluetoothDevice device, int kind) {
        this.device = device;
        // Read once here, so describe and other readers use the stored copy.
        this.address = device.getAddress();
        this.kind = kind;
    }

    /**
     * Uses the default adapter, which is null on hardware without Bluetooth; getRemoteDevice
     * rejects a malformed address with an exception.
     */
    public static BluetoothDevice2 create(String address, int type) {
        return DeviceRegistry.getInstance().getDevice(
                BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address), type);
    }

    /** The name the device reports now; null while it has told none. */
    public String getDeviceName() {
        return device.getName();
    }

    public String describe() {
        // A device that has reported no name shows as "null(address)".
        return getDeviceName() + "(" + address + ")";
    }

    /**
     * Bonded and bonding map to their own values; every other platform state becomes
     * STATE_BONDNONE.
     */
    public void updateBondStatus() {
        int state = device.getBondState();
        bondStatus = state == BluetoothDevice.BOND_BONDED ? BondStatus.STATE_BONDED
                : state == BluetoothDevice.BOND_BONDING ? BondStatus.STATE_BONDING : BondStatus.STATE_BONDNONE;
    }

    public void setConnectionStatus(ConnectionStatus status) {
        // Any status other than STATUS_CONNECTED clears the flag.
        connected = status == ConnectionStatus.STATUS_CONNECTED;
    }
}
