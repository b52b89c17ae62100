/*
 * Opens the main screen from the scan screen on click; the scan activity is not finished, so it
 * stays below MainActivity on the back stack.
 */
package app.ui;

import android.content.Intent;
import android.view.View;

import com.zenberex.www.tianpower.BleScanActivity;
import com.zenberex.www.tianpower.MainActivity;

public class ScanOpenMainListener implements View.OnClickListener {


    public final BleScanActivity activity;

    public ScanOpenMainListener(BleScanActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, MainActivity.class);
        activity.startActivity(intent);
    }
}
