/*
 * Click listener for CellDataFragment's expand button that flips dianxinLayout: GONE becomes
 * VISIBLE, and any other state, INVISIBLE included, becomes GONE.
 */
package app.device.settings;

import android.view.View;

public class DianxinToggleListener implements View.OnClickListener {

    public final CellDataFragment fragment;

    public DianxinToggleListener(CellDataFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        int visibility = fragment.dianxinLayout.getVisibility();
        if (visibility == View.GONE) {
            fragment.dianxinLayout.setVisibility(View.VISIBLE);
        } else {
            fragment.dianxinLayout.setVisibility(View.GONE);
        }
    }
}
