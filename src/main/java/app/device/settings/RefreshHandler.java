/*
 * Handler bound, through the implicit Handler() constructor, to the creating thread's Looper; it
 * keeps no reference to its fragment argument.
 */
package app.device.settings;

import android.os.Handler;
import android.os.Message;

public class RefreshHandler extends Handler {

    public RefreshHandler(DeviceSettingsFragment fm) {
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what)
        {
            case 200: {

            }
            break;
        }
    }
}
