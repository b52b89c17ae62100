/*
 * Redraws the scanned device list and then stops the scan screen's pull-to-refresh spinner; it
 * touches views, so it belongs on the UI thread.
 */
package app.ui;

import com.zenberex.www.tianpower.BleScanActivity;

public class ScanRefreshTask implements Runnable {

	public final BleScanActivity activity;// 存放页面地址

	public ScanRefreshTask(BleScanActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.adapter.notifyDataSetChanged();
		BleScanActivity.getRefreshLayout(activity).setRefreshing(false);
	}
}
