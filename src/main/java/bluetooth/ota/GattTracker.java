/*
 * Holds at most one GattConnection per device address and lets the bridge open, find and close
 * them. The map is guarded by the tracker's lock, and GattConnection.close calls remove to take
 * itself out.
 */
package bluetooth.ota;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The open GATT links, one per device address, and the writer that sends frames over them.
 */
public class GattTracker {

    public final OtaBridge bridge;
    public final FrameWriter writer = new FrameWriter(this);
    public final HashMap<String, GattConnection> links = new HashMap<String, GattConnection>();

    public GattTracker(OtaBridge bridge) {
        this.bridge = bridge;
    }

    public synchronized GattConnection get(BluetoothDevice2 device) {
        return links.get(device.address);
    }

    /** Opens a link unless the device already has one. */
    public void connect(BluetoothDevice2 device) {
        GattConnection link;
        synchronized (this) {
            if (links.containsKey(device.address)) {
                return;
            }
            link = new GattConnection(this, device);
            links.put(device.address, link);
        }
        // open runs after the lock is released; the address is already claimed, so a second
        // connect for the same device returns early.
        link.open();
    }

    public void close(BluetoothDevice2 device) {
        GattConnection link = get(device);
        if (link != null) {
            link.close();
        }
    }

    public void closeAll() {
        List<GattConnection> all;
        synchronized (this) {
            // Copied first because each close calls remove, which changes the map while the loop
            // runs.
            all = new ArrayList<GattConnection>(links.values());
        }
        for (GattConnection link : all) {
            link.close();
        }
    }

    public synchronized void remove(GattConnection link) {
        links.remove(link.device.address);
    }

    /**
     * Links still connecting are left out, since only devices marked connected are listed; the
     * list is new on every call.
     */
    public synchronized List<BluetoothDevice2> connectedDevices() {
        List<BluetoothDevice2> devices = new ArrayList<BluetoothDevice2>();
        for (GattConnection link : links.values()) {
            if (link.device.connected) {
                devices.add(link.device);
            }
        }
        return devices;
    }
}
