/*
 * Drives one device's GATT link through connect, service discovery and ready, then serialises
 * writes: send queues frames, writeNext puts one on the air, and each onCharacteristicWrite pulls
 * the next. The writing flag and the frame list are guarded by the object's lock, while the GATT
 * calls run outside it. Failures funnel into lost and close, which remove the link from the
 * tracker and report a disconnected or failed event, at most once because closed is set under the
 * lock.
 */
package bluetooth.ota;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothProfile;

import java.util.LinkedList;

/**
 * One GATT link to a device: connects, discovers the services, then writes its frames one at a
 * time, each after the previous write completed, and hands notifications to the data listener.
 */
public class GattConnection extends BluetoothGattCallback {

    public final GattTracker tracker;
    public final BluetoothDevice2 device;
    public BluetoothGatt gatt;
    public BluetoothGattCharacteristic notifyCharacteristic;
    public BluetoothGattCharacteristic writeCharacteristic;
    public final LinkedList<byte[]> frames = new LinkedList<byte[]>();
    /** A write is under way; the frames wait for its onCharacteristicWrite. */
    public boolean writing;
    /**
     * Set once by close and never cleared; GATT callbacks that arrive afterwards return early on
     * it.
     */
    public boolean closed;

    public GattConnection(GattTracker tracker, BluetoothDevice2 device) {
        this.tracker = tracker;
        this.device = device;
    }

    public void open() {
        gatt = device.device.connectGatt(tracker.bridge.context, false, this);
        // A null from connectGatt counts as a failed connection, so the entry the tracker just
        // added is removed again.
        if (gatt == null) {
            lost();
        }
    }

    /** Drops the link; a connected device is reported disconnected. */
    public void close() {
        synchronized (this) {
            if (closed) {
                return;
            }
            closed = true;
            frames.clear();
        }
        tracker.remove(this);
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
        }
        if (device.connected) {
            device.setConnectionStatus(BluetoothDevice2.ConnectionStatus.STATUS_DISCONNECTED);
            report(7, device.address); // 连接断开
        }
    }

    /** The link went down or never came up. */
    public void lost() {
        // Read before close, since close marks the device disconnected; a link that drops after
        // services were found reports only event 7 from close, and one that never got that far
        // reports only event 8.
        boolean wasConnected = device.connected;
        close();
        if (!wasConnected) {
            report(8, device.address); // 连接失败
        }
    }

    public void report(int code, String text) {
        // While Bluetooth is off the manager has no handler, and late link events are dropped.
        if (tracker.bridge.connectionManager.handler != null) {
            tracker.bridge.sendEvent(code, device, text);
        }
    }

    public void send(byte[] frame) {
        synchronized (this) {
            if (closed) {
                return;
            }
            frames.add(frame);
            // A write is already in flight, and its onCharacteristicWrite will drain this frame,
            // so starting another here would overlap writes.
            if (writing) {
                return;
            }
            writing = true;
        }
        // Called outside the lock so the GATT write does not hold it.
        writeNext();
    }

    public void writeNext() {
        byte[] frame;
        synchronized (this) {
            frame = frames.poll();
            if (frame == null) {
                // An empty queue clears the flag, which lets the next send start writing again.
                writing = false;
                return;
            }
        }
        // With no write characteristic set, as before setupService runs, each queued frame is
        // reported as failed and skipped rather than left waiting.
        if (writeCharacteristic == null) {
            report(11, device.address); // 写入失败
            writeNext();
            return;
        }
        writeCharacteristic.setValue(frame);
        if (!gatt.writeCharacteristic(writeCharacteristic)) {
            report(11, device.address); // 写入失败
            writeNext();
        }
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
        if (closed) {
            return;
        }
        // Only a successful connect whose discovery starts waits for onServicesDiscovered; a
        // disconnect, an error status or a refused discovery all end the link.
        if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED
                && g.discoverServices()) {
            return;
        }
        lost();
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt g, int status) {
        if (closed) {
            return;
        }
        if (status != BluetoothGatt.GATT_SUCCESS) {
            lost();
            return;
        }
        gatt = g;
        device.services = g.getServices();
        device.setConnectionStatus(BluetoothDevice2.ConnectionStatus.STATUS_CONNECTED);
        tracker.bridge.lastConnectedDevice = device;
        // The handler queues messages in order, so callbacks see services discovered before
        // connected.
        report(12, String.valueOf(status)); // 发现服务
        report(6, null); // 已连接
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
        // A failed write is reported but does not stop the queue.
        if (status != BluetoothGatt.GATT_SUCCESS) {
            report(11, device.address); // 写入失败
        }
        writeNext();
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
        OtaBridge.OnDataListener listener = tracker.bridge.listener;
        if (characteristic == notifyCharacteristic && listener != null) {
            byte[] data = characteristic.getValue();
            listener.onDataReceived(device, data, data.length);
        }
    }
}
