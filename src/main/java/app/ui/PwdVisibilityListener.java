/*
 * Switches the password field's input type when the check box changes, and updates the box's label
 * from the hide_pwd or show_pwd string.
 */
package app.ui;

import android.text.InputType;
import android.widget.CompoundButton;

import com.zenberex.www.tianpower.MyApplication;
import com.zenberex.www.tianpower.PwdActivity;
import com.jizhi.www.nadu.power.R;

public class PwdVisibilityListener implements CompoundButton.OnCheckedChangeListener {

	public final PwdActivity activity;

	public PwdVisibilityListener(PwdActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		int inputType;
		// When checked, the field uses the masked password variation and the label reads hide_pwd;
		// unchecked gives visible text and show_pwd.
		if (isChecked) {
			activity.showPwdCheck.setText(MyApplication.appContext.getResources().getString(R.string.hide_pwd));
			inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
		} else {
			activity.showPwdCheck.setText(MyApplication.appContext.getResources().getString(R.string.show_pwd));
			inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
		}
		activity.userPwdEdit.setInputType(inputType);
		// Moves the cursor back to the end of the text after the input type changes.
		activity.userPwdEdit.setSelection(activity.userPwdEdit.getText().length());
	}
}
