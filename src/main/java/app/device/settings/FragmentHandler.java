package app.device.settings;

import android.os.Handler;
import android.os.Message;

public class FragmentHandler extends Handler {

    public final BatteryStatusFragment that;

    public FragmentHandler (BatteryStatusFragment that) {
        this.that =  that;
    }
    @Override
    public void handleMessage (Message msg) {
        super.handleMessage(msg);
        // Only code 200 is handled, and it updates that fragment's views. Other codes are ignored.
        switch (msg.what) {
            case 200:
                BatteryStatusFragment.refreshFromHandler(that);
                break;
        }
    }
}
