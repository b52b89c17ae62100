/*
 * Toggles fragment.dantiLayout on each click: GONE becomes VISIBLE, and any other state, VISIBLE
 * or INVISIBLE, becomes GONE. The visibility is read fresh on every click.
 */
package app.device.settings;

import android.view.View;

public class DantiToggleListener implements View.OnClickListener {
    public final DeviceSettingsFragment fragment;
    public DantiToggleListener(DeviceSettingsFragment fra) {
        fragment = fra;
    }

    @Override
    public void onClick(View view) {
        int visibility = fragment.dantiLayout.getVisibility();
        if(visibility == View.GONE)
        {
            fragment.dantiLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            fragment.dantiLayout.setVisibility(View.GONE);
        }
    }
}
