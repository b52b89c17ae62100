/*
 * Closes MainActivity when the attached view is tapped, by calling finish on the activity given at
 * construction.
 */
package app.ui;

import android.view.View;

import com.zenberex.www.tianpower.MainActivity;

public class FinishClickListener implements View.OnClickListener {
    private final MainActivity activity;

    public FinishClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.finish();
    }
}
