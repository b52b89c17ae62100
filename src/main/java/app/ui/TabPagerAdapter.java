/*
 * Feeds ViewPager pages straight from MainActivity's pages list: the count is the list size and
 * each position returns the fragment stored at that index.
 */
package app.ui;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.zenberex.www.tianpower.MainActivity;

public class TabPagerAdapter extends FragmentPagerAdapter {
    private final MainActivity activity;

    public TabPagerAdapter(MainActivity activity, FragmentManager fm) {
        super(fm);
        this.activity = activity;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when it first needs a fragment for a position, so
        // the list must hold one at every index below getCount.
        return activity.pages.get(position);
    }

    @Override
    public int getCount() {
        return activity.pages.size();
    }
}
