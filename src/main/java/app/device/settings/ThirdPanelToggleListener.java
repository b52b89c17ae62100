/*
 * Click listener that toggles PowerFragment's dianliuLayout: GONE becomes VISIBLE, and any other
 * visibility, INVISIBLE included, becomes GONE, so repeated clicks alternate.
 */
package app.device.settings;

import android.view.View;

public class ThirdPanelToggleListener implements View.OnClickListener {

    public final PowerFragment fragment;

    public ThirdPanelToggleListener(PowerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        int visibility = fragment.dianliuLayout.getVisibility();
        if (visibility == View.GONE) {
            fragment.dianliuLayout.setVisibility(View.VISIBLE);
        } else {
            fragment.dianliuLayout.setVisibility(View.GONE);
        }
    }
}
