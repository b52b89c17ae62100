/*
 * Closes the edit screen when the cancel button is clicked, without sending or saving anything.
 */
package app.ui;

import android.view.View;

import com.zenberex.www.tianpower.EditActivity;

public class EditCancelListener implements View.OnClickListener {

	public final EditActivity activity;

	public EditCancelListener(EditActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
