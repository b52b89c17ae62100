/*
 * Message handler for the edit screen; code 100 and every other code are received and ignored.
 */
package app.ui;

import android.os.Handler;
import android.os.Message;

import com.zenberex.www.tianpower.EditActivity;

public class EditHandler extends Handler {


	public EditHandler(EditActivity editActivity) {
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
