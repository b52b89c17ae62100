/*
 * Click listener that shows fragment.dianliuLayout when it is GONE and sets it GONE otherwise, so
 * an INVISIBLE layout is hidden, not shown, by a click.
 */
package app.device.settings;

import android.view.View;

public class DianliuToggleListener implements View.OnClickListener {
    public final DeviceSettingsFragment fragment;

    public DianliuToggleListener(DeviceSettingsFragment fra) {
        fragment = fra;
    }

    public void onClick(View view) {
        if(fragment.dianliuLayout.getVisibility() == View.GONE)
        {
            fragment.dianliuLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            fragment.dianliuLayout.setVisibility(View.GONE);
        }
    }
}
