package app.device.settings;

public class RefreshStopTask implements Runnable  {
    public final BatteryStatusFragment fragment;

    public RefreshStopTask (BatteryStatusFragment fragment) {
        this.fragment =  fragment;
    }

    /**
     * Stops the fragment's swipe-refresh spinner. Must run on the UI thread.
     */
    @Override
    public void run() {
        fragment.swipeRefreshLayout.setRefreshing(false);
    }
}
