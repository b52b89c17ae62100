/*
 * Click listener that toggles PowerFragment's qitaLayout: GONE becomes VISIBLE, and any other
 * visibility, INVISIBLE included, becomes GONE, so repeated clicks alternate.
 */
package app.device.settings;

import android.view.View;

public class FifthPanelToggleListener implements View.OnClickListener {

    public final PowerFragment fragment;

    public FifthPanelToggleListener(PowerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        int visibility = fragment.qitaLayout.getVisibility();
        if (visibility == View.GONE) {
            fragment.qitaLayout.setVisibility(View.VISIBLE);
        } else {
            fragment.qitaLayout.setVisibility(View.GONE);
        }
    }
}
