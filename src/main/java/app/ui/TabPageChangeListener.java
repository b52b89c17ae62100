/*
 * Logs each page a ViewPager selects and passes that zero-based index to MainActivity.selectTab,
 * ignoring scroll-progress and scroll-state callbacks.
 */
package app.ui;

import android.util.Log;

import androidx.viewpager.widget.ViewPager;

import com.zenberex.www.tianpower.MainActivity;

public class TabPageChangeListener implements ViewPager.OnPageChangeListener {
	private final MainActivity activity;

	public TabPageChangeListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {

		Log.e("TAG",">>>>>>>>>>>>>>>>>>positon="+position);
		// ViewPager fires this for swipes and for setCurrentItem calls, such as the tab click
		// listeners', whenever the page actually changes.
		activity.selectTab(position);
	}
}
