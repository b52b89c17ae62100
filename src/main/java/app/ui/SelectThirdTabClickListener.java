/*
 * Moves MainActivity's view pager to its third page, index 2, when the attached view is tapped;
 * sibling listeners use indices 0 and 1.
 */
package app.ui;

import android.view.View;

import com.zenberex.www.tianpower.MainActivity;

public class SelectThirdTabClickListener implements View.OnClickListener {
    private final MainActivity activity;

    public SelectThirdTabClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.viewPager.setCurrentItem(2);
    }
}
