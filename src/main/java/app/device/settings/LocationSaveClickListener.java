/*
 * Handles the location save button. With a device selected and verified, it encodes the localEdit
 * text as UTF-16 and sends it over BLE in two 16-byte blocks. Without a selected device it shows a
 * toast, and without verification it opens the password screen instead of sending. Empty text, or
 * text over 32 encoded bytes, shows a toast and sends nothing.
 */
package app.device.settings;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.zenberex.www.tianpower.MyApplication;
import com.zenberex.www.tianpower.PwdActivity;
import com.jizhi.www.nadu.power.R;

import java.io.UnsupportedEncodingException;

import ble.protocol.BleProtocol;

public class LocationSaveClickListener implements View.OnClickListener {
	private final SettingsFragment owner;

	public LocationSaveClickListener(SettingsFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		if (MyApplication.curSelectedDevice != null) {
			if (!MyApplication.isReady) {//未验证时，要求先登录
				Intent intent = new Intent(MyApplication.appContext, PwdActivity.class);
				owner.startActivity(intent);
			} else {
				String str = owner.localEdit.getText().toString();
				Log.e("TAG", ">>>>>>>>>>>>>>>>>>>>>>>>>str" + str);
				if (str == null || str.equals("")) {
					Toast.makeText(MyApplication.appContext, MyApplication.appContext.getResources().getString(R.string.common_local_tip), Toast.LENGTH_SHORT).show();
				} else {
					// The name is sent as two zero-padded 16-byte blocks: setLocation takes the
					// first and confirmLocation the second.
					byte[] utf_top_N = new byte[16];
					byte[] utf_bottom_N = new byte[16];
					try {
						// Java's UTF-16 encoder writes a 2-byte byte order mark first, then 2
						// bytes per char.
						byte[] name_utf = str.getBytes("UTF-16");

						// The bytes are decoded and then encoded again, and that second encoding,
						// data, is what gets measured and copied below.
						String name_utf16 = new String(name_utf, "UTF-16");

						byte[] data = name_utf16.getBytes("UTF-16");
						Log.e("TAG", ">>>>>>>>>>>>>>>>data.length =" + data.length);
						// For example, 7 chars give 2 + 14 = 16 bytes, all in the first block. 15
						// chars give 32, the most that fits.
						if (data.length < 16) {
							// Bytes past data.length stay zero in both blocks.
							for (int i = 0; i < data.length; i++) {
								utf_top_N[i] = data[i];
							}
							Log.e("TAG", ">>>>>>>>>>>>>>>>data.length < 16");
						} else if (data.length >= 16 && data.length <= 32) {
							Log.e("TAG", ">>>>>>>>>>>>>>>>ddata.length >= 16&&data.length <= 32");

							for (int i = 0; i < 16; i++) {
								utf_top_N[i] = data[i];
							}
							for (int i = 16; i < data.length; i++) {
								utf_bottom_N[i - 16] = data[i];
							}
						} else {
							// Over 32 bytes, only this toast is shown and nothing is sent.
							Toast.makeText(MyApplication.appContext, MyApplication.appContext.getResources().getString(R.string.common_2), Toast.LENGTH_SHORT).show();
							return;
						}
						// setLocation always runs before confirmLocation, and both get a full
						// 16-byte block. For example, a 5-char name (2 + 10 = 12 bytes) sends 12
						// bytes plus four zeros, then a block of 16 zeros.
						BleProtocol.INSTANCE.setLocation(utf_top_N);
						BleProtocol.INSTANCE.confirmLocation(utf_bottom_N);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}

				}
			}
		} else { Toast.makeText(MyApplication.appContext, "请先要连接设备", Toast.LENGTH_SHORT).show();}
	}
}
