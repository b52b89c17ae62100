/*
 * Runs a GATT server that publishes one three-characteristic service and pushes bytes to a single
 * device as characteristic notifications. start opens the server with a callback that holds this
 * object, then builds and registers the service; stop closes it and forgets the device.
 * notifyAncsNotificationSource and response both go through send, which does nothing while either
 * the server or connectedDevice is missing. Nothing in this class assigns connectedDevice or mtu,
 * so both are read at send time as set from outside, and lock keeps sends and stop from
 * overlapping.
 */
package app.ancs.notification;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.util.Log;

import java.util.Arrays;
import java.util.UUID;

/**
 * The ANCS GATT server: Notification Source, Control Point and Data Source.
 */
public class GattClient {

    public interface GattListener {
    }

    /**
     * Used as the UUID of the descriptor added to both notify characteristics, and looked up again
     * by subscribed to store the subscription flag.
     */
    public static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public BluetoothGattServer server = null;
    public GattListener listener = null;
    public BluetoothGattCharacteristic notificationSourceChar = null;
    public BluetoothGattCharacteristic controlPoint = null;
    public BluetoothGattCharacteristic dataSourceChar = null;
    public BluetoothGattService deviceInfoService = null;
    public BluetoothDevice connectedDevice = null;
    /**
     * Guards server and connectedDevice, so a send cannot use a server that stop is closing.
     */
    public final Object lock = new Object();
    // bytes a notification carries: the default MTU 23 less 3, until the client changes it
    public int mtu = 20;

    /**
     * Returns at once while a server is open, so repeated calls never open a second one; the
     * service is registered last, after all characteristics and descriptors are attached.
     */
    public void start(Context context) {
        if (server != null) {
            return;
        }
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        server = manager.openGattServer(context, new AncsGattCallback(this));

        BluetoothGattService service = new BluetoothGattService(UUID.fromString("7905F431-B5CE-4E99-A40F-4B1E122D00D0"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        // Both notify characteristics get a readable and writable configuration descriptor;
        // Control Point is write-only and has none.
        notificationSourceChar = new BluetoothGattCharacteristic(UUID.fromString("9FBF120D-6301-42D9-8C58-25E699A21DBD"),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notificationSourceChar.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG, BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        controlPoint = new BluetoothGattCharacteristic(UUID.fromString("69D1D8F3-45E1-49A8-9821-9BBDFDAAD9D9"),
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        dataSourceChar = new BluetoothGattCharacteristic(UUID.fromString("22EAC6E9-24D6-4BB5-BE44-B36ACE7C7BFB"),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        dataSourceChar.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG, BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notificationSourceChar);
        service.addCharacteristic(controlPoint);
        service.addCharacteristic(dataSourceChar);
        server.addService(service);
        Log.i("GATT Service", "started");
    }

    /**
     * Closing and clearing under the lock means a send either finishes first or then sees a null
     * server and returns false. connectedDevice is cleared even when no server was open.
     */
    public void stop() {
        synchronized (lock) {
            if (server != null) {
                server.close();
                server = null;
            }
            connectedDevice = null;
        }
        Log.i("GATT Service", "stopped");
    }

    /**
     * Reads server without the lock, so the answer can change as soon as it returns.
     */
    public boolean isRunning() {
        return server != null;
    }

    /**
     * Built once the ANCS service is added; its one characteristic answers reads with the system
     * version.
     */
    public void setupService() {
        deviceInfoService = new BluetoothGattService(UUID.fromString("0000180A-0000-1000-8000-00805f9b34fb"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        deviceInfoService.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString("370EDD3A-07AA-4C76-820D-DC7F96AF1817"),
                BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ));
    }

    /**
     * Stores the flag as the descriptor's two-byte value, e.g. flag 1 becomes {1, 0}. A
     * characteristic without that descriptor, such as Control Point, is left unchanged.
     */
    public void subscribed(BluetoothDevice device, BluetoothGattCharacteristic characteristic, byte flag) {
        Log.i("GATT Service", "subscribed:" + device.getAddress() + " " + characteristic.getUuid() + " flag=" + flag);
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CONFIG);
        if (descriptor != null) {
            descriptor.setValue(new byte[]{flag, 0});
        }
    }

    /**
     * Sends one Notification Source record to the connected device.
     */
    public boolean notifyAncsNotificationSource(byte[] bytes) {
        // False when there is no server or device, or when the platform refuses the notification.
        return send(notificationSourceChar, bytes);
    }

    /**
     * Sends a Control Point answer on Data Source, in pieces of at most mtu bytes.
     */
    public void response(byte[] bytes) {
        // For example, 45 bytes with mtu 20 go out as 20, 20 and 5 bytes, and after the first
        // failed piece the rest are dropped. An empty array sends nothing; mtu must be above zero
        // for the loop to advance.
        for (int start = 0; start < bytes.length; start += mtu) {
            if (!send(dataSourceChar, Arrays.copyOfRange(bytes, start, Math.min(bytes.length, start + mtu)))) {
                Log.i("GATT Service", "response failed");
                break;
            }
        }
    }

    /**
     * setValue and the notify run in one locked block, so two senders cannot overwrite each
     * other's value before it goes out. The false argument requests a notification rather than an
     * indication.
     */
    private boolean send(BluetoothGattCharacteristic characteristic, byte[] value) {
        synchronized (lock) {
            if (server == null || connectedDevice == null) {
                return false;
            }
            characteristic.setValue(value);
            return server.notifyCharacteristicChanged(connectedDevice, characteristic, false);
        }
    }
}
