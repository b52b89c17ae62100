/*
 * Runnable that stops CellDataFragment's swipe-refresh spinner; onRefresh posts it 500 ms after
 * each pull.
 */
package app.device.settings;

public class CellRefreshStopRunnable implements Runnable {

    public final CellDataFragment fragment;

    public CellRefreshStopRunnable(CellDataFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.refreshLayout.setRefreshing(false);
    }
}
