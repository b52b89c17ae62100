/*
 * Click listener flipping fragment.otherLayout: GONE turns VISIBLE, while VISIBLE or INVISIBLE
 * turns GONE. otherLayout must be non-null by the first click, or onClick throws
 * NullPointerException.
 */
package app.device.settings;

import android.view.View;

public class QitaToggleListener implements View.OnClickListener {
    public final DeviceSettingsFragment fragment;
    public QitaToggleListener(DeviceSettingsFragment fra) {
        fragment = fra;
    }

    public void onClick(View view) {
        if(fragment.otherLayout.getVisibility() == View.GONE)
        {
            fragment.otherLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            fragment.otherLayout.setVisibility(View.GONE);
        }
    }
}
