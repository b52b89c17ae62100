/*
 * Holder for one tracker reference, with no behaviour of its own.
 */
package bluetooth.ota;

/**
 * The classic (non-LE) path BleHelper writes through for classic devices. This app connects only
 * BLE devices, so the bridge never makes one.
 */
public class ClassicCallback {

    public GattTracker tracker;
}
