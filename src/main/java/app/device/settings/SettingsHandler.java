/*
 * Handler that turns message codes into actions on the owning settings fragment.
 */
package app.device.settings;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.zenberex.www.tianpower.MyApplication;

public class SettingsHandler extends Handler {

	private final SettingsFragment owner;

	public SettingsHandler(SettingsFragment owner) {
		this.owner = owner;
	}

	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		// 200 reloads settings, and 102 toasts owner.statusText as it is when handled. Any other
		// code is ignored.
		switch (msg.what) {
			case 200:
				// A static reload handed the owner captured at construction.
				SettingsFragment.loadSettings(owner);
				break;
			case 102:
				// Whoever posts 102 must set statusText first, because nothing else here fills it.
				Toast.makeText(MyApplication.appContext, owner.statusText, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
		}
	}

}
