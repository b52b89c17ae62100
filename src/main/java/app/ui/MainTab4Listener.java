package app.ui;

import android.view.View;

import com.zenberex.www.tianpower.MainActivity;

public class MainTab4Listener implements View.OnClickListener {

    public final MainActivity activity;

    public MainTab4Listener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Page indexes start at 0, so 4 is the fifth page.
        activity.viewPager.setCurrentItem(4);// tab切换
        Boolean.valueOf(true);
    }
}
