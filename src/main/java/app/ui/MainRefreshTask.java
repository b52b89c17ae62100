/*
 * Timer task that reloads the main screen's data through getDataInfo; it runs on the Timer's
 * background thread.
 */
package app.ui;

import com.zenberex.www.tianpower.MainActivity;

import java.util.TimerTask;

public class MainRefreshTask extends TimerTask{

	public final MainActivity activity;

	public MainRefreshTask(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run()
	{
		activity.getDataInfo();
	}
}
