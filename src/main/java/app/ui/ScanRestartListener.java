/*
 * On click, refreshes the activity's device list, redraws it, then calls checkPermissions, in that
 * order.
 */
package app.ui;

import android.view.View;

import com.zenberex.www.tianpower.BleScanActivity;

public class ScanRestartListener implements View.OnClickListener {

	public final BleScanActivity activity; 


	@Override
	public void onClick(View v) {
		BleScanActivity.refreshDeviceList(activity);// 刷新页面
		activity.adapter.notifyDataSetChanged();
		activity.checkPermissions();
	}

    public ScanRestartListener(BleScanActivity activity) {
		this.activity = activity;
	}
}
