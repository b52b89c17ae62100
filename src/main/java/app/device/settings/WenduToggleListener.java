/*
 * Click listener toggling fragment.temperatureLayout: a GONE layout becomes VISIBLE and anything
 * else becomes GONE. The visibility is read on each click, so changes made elsewhere are taken
 * into account.
 */
package app.device.settings;

import android.view.View;

public class WenduToggleListener implements View.OnClickListener {
    public final DeviceSettingsFragment fragment;

    public WenduToggleListener(DeviceSettingsFragment fra) {
        fragment = fra;
    }

    @Override
    public void onClick(View view) {
        if(fragment.temperatureLayout.getVisibility() == View.GONE)
        {
            fragment.temperatureLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            fragment.temperatureLayout.setVisibility(View.GONE);
        }
    }
}
