package app.device.settings;

import android.os.Handler;
import android.os.Message;

public class FragmentHandler extends Handler {

    public final RefreshFragment that;

    public FragmentHandler (RefreshFragment that) {
        this.that =  that;
    }
    @Override
    public void handleMessage (Message msg) {
        super.handleMessage(msg);
        // Only code 200 is handled, and it updates that fragment's views. Other codes are ignored.
        switch (msg.what) {
            case 200:
                RefreshFragment.updateViews(that);
                break;
        }
    }
}
