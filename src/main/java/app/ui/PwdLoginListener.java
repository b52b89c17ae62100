/*
 * Checks the password screen's input, and an empty name or an empty password each get their own
 * toast. A pair matching MyApplication.config.key and value is saved to preferences, marks the app
 * ready and closes the screen.
 */
package app.ui;

import android.view.View;
import android.widget.Toast;

import com.zenberex.www.tianpower.MyApplication;
import com.zenberex.www.tianpower.PwdActivity;
import com.jizhi.www.nadu.power.R;

public class PwdLoginListener implements View.OnClickListener {


	public final PwdActivity activity;

	@Override
	public void onClick(View v) {
		String userName = activity.userNameEdit.getText().toString();
		if(userName != null&&!userName.equals("")){
			String userPwd = activity.userPwdEdit.getText().toString();
			if(userPwd != null&&!userPwd.equals("")){
				// The comparison is exact and case-sensitive; commit writes the preferences
				// synchronously before isReady is set and the screen finishes.
				if(userName.equals(MyApplication.config.key)&&userPwd.equals(MyApplication.config.value)){
					
					activity.prefsEditor.putString("userName",userName);
					activity.prefsEditor.putString("userPwd",userPwd);
					activity.prefsEditor.commit();
					MyApplication.isReady = true;
					activity.finish();
				}
				else{
					Toast.makeText(activity, MyApplication.appContext.getResources().getString(R.string.user_tip_error), Toast.LENGTH_SHORT).show();// 吐槽
				}
			}else{
				Toast.makeText(activity, MyApplication.appContext.getResources().getString(R.string.user_pwd_tip), Toast.LENGTH_SHORT).show();// 吐槽
			}
		}else{
			Toast.makeText(activity, MyApplication.appContext.getResources().getString(R.string.user_name_tip), Toast.LENGTH_SHORT).show();// 吐槽
		}
	}

	public PwdLoginListener(PwdActivity activity) {
		this.activity = activity;
	}
}
