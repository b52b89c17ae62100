/*
 * Message handler for the password screen; code 100 and every other code are received and ignored.
 */
package app.ui;

import android.os.Handler;
import android.os.Message;

import com.zenberex.www.tianpower.PwdActivity;

public class PwdHandler extends Handler {

	public PwdHandler(PwdActivity activity) {
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case 100:
			break;
		default:
			break;
		}
	}
	

}
