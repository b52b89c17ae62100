/*
 * Stops the edit screen's pull-to-refresh spinner; because it touches a view, it belongs on the UI
 * thread.
 */
package app.ui;

import com.zenberex.www.tianpower.EditActivity;

public class EditRefreshTask implements Runnable {
	public final EditActivity activity;
	public EditRefreshTask(EditActivity editActivity) {
		this.activity = editActivity;
	}
	@Override
	public void run() {
		activity.swipeRefreshLayout.setRefreshing(false);											
	}
}
