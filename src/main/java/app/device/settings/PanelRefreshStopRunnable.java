/*
 * Runnable that ends PowerFragment's swipe-refresh spinner by setting its swipeRefreshLayout's
 * refreshing state to false.
 */
package app.device.settings;

public class PanelRefreshStopRunnable implements Runnable {

    public final PowerFragment fragment;

    public PanelRefreshStopRunnable(PowerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.swipeRefreshLayout.setRefreshing(false);
    }
}
