package app.ui;

import b.h.a.m;
import b.h.a.z;

import com.zenberex.www.tianpower.MainActivity;

public class TabPagerAdapter extends z {
    private final MainActivity activity;

    public TabPagerAdapter(MainActivity activity, m fm) {
        super(fm);
        this.activity = activity;
    }

    /**
     * Page count is read live from activity.pages on every call.
     */
    @Override
    public int a() {
        return activity.pages.size();
    }
}
