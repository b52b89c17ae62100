/*
 * Message handler built from a PowerFragment whose handleMessage treats code 200 like any other
 * code and does nothing beyond the base Handler call.
 */
package app.device.settings;

import android.os.Handler;
import android.os.Message;

public class PanelHandler extends Handler {

    public PanelHandler(PowerFragment fragment) {
    }


    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
        case 200:
            break;
        default:
            break;
        }
    }
}
