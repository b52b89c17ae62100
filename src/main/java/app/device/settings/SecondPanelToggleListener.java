/*
 * Click listener that toggles PowerFragment's zongtiLayout: GONE becomes VISIBLE, and VISIBLE or
 * INVISIBLE becomes GONE, so successive clicks alternate between shown and hidden.
 */
package app.device.settings;

import android.view.View;

public class SecondPanelToggleListener implements View.OnClickListener {

    public final PowerFragment fragment;

    public SecondPanelToggleListener(PowerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        int visibility = fragment.zongtiLayout.getVisibility();
        if (visibility == View.GONE) {
            fragment.zongtiLayout.setVisibility(View.VISIBLE);
        } else {
            fragment.zongtiLayout.setVisibility(View.GONE);
        }
    }
}
