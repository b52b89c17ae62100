package app.ui;

import android.util.Log;

import com.zenberex.www.tianpower.MainActivity;

public class TabPageChangeListener implements b.q.a.f.f_2 {
	private final MainActivity activity;

	public TabPageChangeListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void a(int state) {
	}

	@Override
	public void a(int position, float positionOffset, int positionOffsetPixels) {
	}

	/**
	 * Only this callback reacts. It forwards the selected position so MainActivity's tab state
	 * follows swipes.
	 */
	@Override
	public void b(int position) {

		Log.e("TAG",">>>>>>>>>>>>>>>>>>positon="+position);
		activity.selectTab(position);
	}
}
