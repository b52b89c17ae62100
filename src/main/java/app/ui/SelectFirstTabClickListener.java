/*
 * Moves MainActivity's view pager to its first page, index 0, when the attached view is tapped;
 * sibling listeners use indices 1 and 2.
 */
package app.ui;

import android.view.View;

import com.zenberex.www.tianpower.MainActivity;

public class SelectFirstTabClickListener implements View.OnClickListener {
    private final MainActivity activity;

    public SelectFirstTabClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.viewPager.setCurrentItem(0);

    }
}
