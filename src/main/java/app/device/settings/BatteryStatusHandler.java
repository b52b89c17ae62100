/*
 * Relays posted messages back to the fragment it was built with, so the refresh runs on this
 * handler's thread.
 */
package app.device.settings;

import android.os.Handler;
import android.os.Message;

public class BatteryStatusHandler extends Handler {

    public final BatteryStatusFragment fragment;

    public BatteryStatusHandler (BatteryStatusFragment fragment) {
        this.fragment =  fragment;
    }
    @Override
    public void handleMessage (Message msg) {
        super.handleMessage(msg);
        // Only code 200 is handled, and it updates the fragment's views. Other codes are ignored.
        switch (msg.what) {
            case 200:
                // A static call handed the fragment captured at construction, not whichever
                // fragment is on screen.
                BatteryStatusFragment.refreshFromHandler(fragment);
                break;
        }
    }
}
