/*
 * Looks up the device's open link and queues a copy of the frame on it; with no link the frame is
 * dropped and a write-failed event carries the device's address.
 */
package bluetooth.ota;

import java.util.Arrays;

/**
 * Sends frames to a device's link, from any thread. The first length bytes are copied at once,
 * so the caller may reuse its buffer.
 */
public class FrameWriter {

    public final GattTracker tracker;

    public FrameWriter(GattTracker tracker) {
        this.tracker = tracker;
    }

    public void write(BluetoothDevice2 device, byte[] data, int length) {
        GattConnection link = tracker.get(device);
        if (link == null) {
            tracker.bridge.sendEvent(11, device, device.address);
            return;
        }
        link.send(Arrays.copyOf(data, length));
    }
}
