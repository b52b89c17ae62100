/*
 * Closes the password screen on click without storing credentials or changing
 * MyApplication.isReady.
 */
package app.ui;

import android.view.View;

import com.zenberex.www.tianpower.PwdActivity;

public class PwdCancelListener implements View.OnClickListener {

	public final PwdActivity activity;

	public PwdCancelListener(PwdActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
