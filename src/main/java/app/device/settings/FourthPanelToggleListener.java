/*
 * Click listener that toggles PowerFragment's wenduLayout: GONE becomes VISIBLE, and any other
 * visibility, INVISIBLE included, becomes GONE, so repeated clicks alternate.
 */
package app.device.settings;

import android.view.View;

public class FourthPanelToggleListener implements View.OnClickListener {

    public final PowerFragment fragment;

    public FourthPanelToggleListener(PowerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        int visibility = fragment.wenduLayout.getVisibility();
        if (visibility == View.GONE) {
            fragment.wenduLayout.setVisibility(View.VISIBLE);
        } else {
            fragment.wenduLayout.setVisibility(View.GONE);
        }
    }
}
