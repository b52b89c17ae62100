/*
 * Click listener that moves the main screen's view pager to its fourth page.
 */
package app.ui;

import android.view.View;

import com.zenberex.www.tianpower.MainActivity;

public class SelectFourthTabClickListener implements View.OnClickListener {


    /**
     * Its viewPager must already exist when a click arrives.
     */
    public final MainActivity activity;

    public SelectFourthTabClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Page indexes start at 0, so 3 is the fourth page.
        activity.viewPager.setCurrentItem(3);// tab切换
    }
}
