/*
 * Answers the notification manager's readiness checks from the bridge: ready while the GATT client
 * runs, and devices present when the bridge lists any current connection.
 */
package bluetooth.ota;

import app.ancs.notification.GattNotificationManager;

public class BridgeStatusChecker implements GattNotificationManager.NotificationSource {

    public final OtaBridge bridge;

    public BridgeStatusChecker(OtaBridge bridge) {
        this.bridge = bridge;
    }

    @Override
    public boolean isReady() {
        return bridge.gattClient.isRunning();
    }

    @Override
    public boolean hasDevices() {
        return !bridge.getCurrentConnectedDevices().isEmpty();
    }
}
