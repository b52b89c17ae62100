/*
 * Click listener that moves the main screen's view pager to its fifth page.
 */
package app.ui;

import android.view.View;

import com.zenberex.www.tianpower.MainActivity;

public class SelectFifthTabClickListener implements View.OnClickListener {

    /**
     * Its viewPager must already exist when a click arrives.
     */
    public final MainActivity activity;

    public SelectFifthTabClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Page indexes start at 0, so 4 is the fifth page.
        activity.viewPager.setCurrentItem(4);// tab切换
        Boolean.valueOf(true);
    }
}
