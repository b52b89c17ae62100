/*
 * Moves MainActivity's view pager to its second page, index 1, when the attached view is tapped;
 * sibling listeners use indices 0 and 2.
 */
package app.ui;

import android.view.View;

import com.zenberex.www.tianpower.MainActivity;

public class SelectSecondTabClickListener implements View.OnClickListener {
    private final MainActivity activity;

    public SelectSecondTabClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.viewPager.setCurrentItem(1);
    }
}
