/*
 * Runs scan-screen UI work on the handler's thread, keyed by message code: 100 redraws the device
 * list, 102 shows the activity's tipText, 103 opens MainActivity, 104 and 105 show and hide the
 * loading bar, and 106 dismisses the progress dialog if it is showing.
 */
package app.ui;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.zenberex.www.tianpower.BleScanActivity;
import com.zenberex.www.tianpower.MainActivity;

public class BleScanHandler extends Handler {

	public final BleScanActivity activity;

	public BleScanHandler(BleScanActivity bleScanActivity) {
		this.activity = bleScanActivity;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case 100:
			if (activity.adapter!= null) {
				activity.adapter.notifyDataSetChanged();
			}
			break;
		// Shows the loading bar through the activity's handler, then starts the BLE scan on a new
		// thread.
		case 101:
			activity.handler.sendEmptyMessage(104);
			new Thread(new ScanStartTask(this)).start();
			break;
		case 102:
			Toast.makeText(activity, activity.tipText, Toast.LENGTH_SHORT).show();
			break;
		case 103:
			Intent intent = new Intent(activity, MainActivity.class);
			activity.startActivity(intent);
			break;
		case 104:
			activity.loadingBar.setVisibility(View.VISIBLE);
			break;
		case 105:
			activity.loadingBar.setVisibility(View.GONE);
			break;
		case 106: // 关闭进度框
			if (BleScanActivity.getProgressDialog(activity) != null) {
				if (BleScanActivity.getProgressDialog(activity).isShowing()) {
					BleScanActivity.getProgressDialog(activity).dismiss();
				}
			}
			break;
		default:
			break;
		}
	}
}
