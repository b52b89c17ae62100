/*
 * Message handler bound to one CellDataFragment: message 200 calls
 * CellDataFragment.refreshFromHandler to redraw the cell views, and any other code does nothing.
 */
package app.device.settings;

import android.os.Handler;
import android.os.Message;

public class CellDataHandler extends Handler {

    public final CellDataFragment fragment;

    public CellDataHandler(CellDataFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
        case 200:
            CellDataFragment.refreshFromHandler(fragment);
            break;
        default:
            break;
        }
    }
}
