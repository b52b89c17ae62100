package app.device.settings;

import com.zenberex.www.tianpower.MyApplication;

import device.status.SensorSettings;

public class RefreshTask implements Runnable {
	private final SettingsFragment owner;
	public RefreshTask(SettingsFragment owner) {
		this.owner = owner;
	}
	@Override
	public void run() {
		if(MyApplication.curSelectedDevice != null) {
			SensorSettings sensorSettings = MyApplication.frameParser.sensorSettings;
		}
		// Code 200 must match SettingsHandler's case that reloads settings. The refresh spinner is
		// cleared right after posting.
		owner.handler.sendEmptyMessage(200);
		owner.refreshLayout.setRefreshing(false);
	}
}
