package app.device.settings;

public class RefreshStopTask implements Runnable  {
    public final BatteryStatusFragment that;

    public RefreshStopTask (BatteryStatusFragment that) {
        this.that =  that;
    }

    /**
     * Stops that fragment's swipe-refresh spinner. Must run on the UI thread.
     */
    @Override
    public void run() {
        that.swipeRefreshLayout.setRefreshing(false);
    }
}
