/*
 * Click listener toggling fragment.zongtiLayout between GONE and VISIBLE; from INVISIBLE, the
 * first click goes to GONE and the second to VISIBLE.
 */
package app.device.settings;

import android.view.View;

public class ZongtiToggleListener implements View.OnClickListener {
    public final DeviceSettingsFragment fragment;

    public ZongtiToggleListener(DeviceSettingsFragment fra) {
        fragment = fra;
    }

    public void onClick(View view) {
        if(fragment.zongtiLayout.getVisibility() == View.GONE)
        {
            fragment.zongtiLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            fragment.zongtiLayout.setVisibility(View.GONE);
        }
    }
}
