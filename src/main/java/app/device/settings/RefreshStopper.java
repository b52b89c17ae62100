/*
 * Runnable that calls setRefreshing(false) on fragment.refreshLayout, reading the field when it
 * runs rather than when it is constructed.
 */
package app.device.settings;

public class RefreshStopper implements Runnable {
    public final DeviceSettingsFragment fragment;
    public RefreshStopper(DeviceSettingsFragment fra) {
        fragment = fra;
    }
    @Override
    public void run() {
        fragment.refreshLayout.setRefreshing(false);
    }
}
