/*
 * Holds the bridge for GattClient callbacks, but implements no listener methods itself.
 */
package bluetooth.ota;

import app.ancs.notification.GattClient;

public class GattListenerAdapter implements GattClient.GattListener {

    public final OtaBridge bridge;

    public GattListenerAdapter(OtaBridge bridge) {
        this.bridge = bridge;
    }

}
