/*
 * Plain holder of shared connection state; its fields are public, set by other code, and not
 * locked here.
 */
package bluetooth.ota;

import android.os.Handler;

/**
 * The links' side of the bridge: the handler their events go through (none while Bluetooth is
 * off), the device last asked for, and the open links.
 */
public class ConnectionManager {

    public Handler handler;
    public BluetoothDevice2 current;
    public GattTracker connections;
}
