/*
 * Starts a BLE scan on the shared bridge when run, and does nothing if the bridge is missing or
 * unavailable.
 */
package app.ui;

import bluetooth.ota.LeScanHandler;
import bluetooth.ota.OtaBridge;
import bluetooth.ota.ScanTimeoutRunnable;

import com.zenberex.www.tianpower.MyApplication;

public class ScanStartTask implements Runnable {

    public ScanStartTask(BleScanHandler handler) {
    }

    @Override
    public void run() {
        OtaBridge manager = MyApplication.deviceManager;
        if (manager == null || !manager.isAvailable()) {
            return;
        }

        // A fresh LeScanHandler is stored on the manager before scanning, so the bridge holds the
        // same callback that is passed to startLeScan.
        manager.scanCallback = new LeScanHandler(manager);
        manager.adapter.startLeScan(manager.scanCallback);

        // Schedules ScanTimeoutRunnable to run 10 seconds (10000 ms) later on the manager's
        // handler.
        manager.handler.postDelayed(new ScanTimeoutRunnable(manager), 10000);
    }
}
