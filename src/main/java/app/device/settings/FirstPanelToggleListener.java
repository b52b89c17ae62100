/*
 * Click listener that toggles PowerFragment's dantiLayout: GONE becomes VISIBLE, and VISIBLE or
 * INVISIBLE becomes GONE, so successive clicks alternate between shown and hidden.
 */
package app.device.settings;

import android.view.View;

public class FirstPanelToggleListener implements View.OnClickListener {

    public final PowerFragment fragment;

    public FirstPanelToggleListener(PowerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        int visibility = fragment.dantiLayout.getVisibility();
        if (visibility == View.GONE) {
            fragment.dantiLayout.setVisibility(View.VISIBLE);
        } else {
            fragment.dantiLayout.setVisibility(View.GONE);
        }
    }
}
