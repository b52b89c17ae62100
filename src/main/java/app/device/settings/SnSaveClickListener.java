/*
 * Handles the serial number save button. With a device selected and verified, it sends the snEdit
 * text over BLE split into two 16-byte blocks. Otherwise it shows a toast or opens the password
 * screen. Empty text, or text over 32 encoded bytes, shows a toast and sends nothing.
 */
package app.device.settings;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.zenberex.www.tianpower.MyApplication;
import com.zenberex.www.tianpower.PwdActivity;
import com.jizhi.www.nadu.power.R;

import ble.protocol.BleProtocol;

public class SnSaveClickListener implements View.OnClickListener {
	private final SettingsFragment owner;

	public SnSaveClickListener(SettingsFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		if (MyApplication.curSelectedDevice != null) {
			if (!MyApplication.isReady) {//未验证时，要求先登录
				Intent intent = new Intent(MyApplication.appContext, PwdActivity.class);
				owner.startActivity(intent);
			} else {
				String strN = owner.snEdit.getText().toString();
				if (strN == null || strN.equals("")) {
					Toast.makeText(MyApplication.appContext, MyApplication.appContext.getResources().getString(R.string.common_sn_tip), Toast.LENGTH_SHORT).show();
				} else {
					// The serial goes out as two zero-padded 16-byte blocks, so at most 32 bytes
					// are carried.
					byte[] sn_top_send = new byte[16];
					byte[] sn_bottom_send = new byte[16];

					// The field is read a second time, so the bytes sent come from its text at
					// this point, not from strN.
					String sn = owner.snEdit.getText().toString();
					// Uses the platform default charset, UTF-8 on Android, so non-ASCII characters
					// take several bytes each.
					byte[] data = sn.getBytes();

					// Under 16 bytes only the first block is filled, so a short serial is followed
					// by a second block of 16 zeros.
					if (data.length < 16) {
						for (int i = 0; i < data.length; i++) {
							sn_top_send[i] = data[i];
						}
					} else if (data.length >= 16 && data.length <= 32) {
						// For example, a 20-byte serial puts bytes 0-15 in the first block and
						// bytes 16-19 at the start of the second.
						for (int i = 0; i < 16; i++) {
							sn_top_send[i] = data[i];
						}
						for (int i = 16; i < data.length; i++) {
							sn_bottom_send[i - 16] = data[i];
						}
					} else {
						// Over 32 bytes, only this toast is shown and nothing is sent.
						Toast.makeText(MyApplication.appContext, MyApplication.appContext.getResources().getString(R.string.common_2), Toast.LENGTH_SHORT).show();
						return;
					}
					// setSn1 always runs before setSn2, each with exactly 16 bytes; a 32-byte
					// serial fills both blocks with no padding left.
					BleProtocol.INSTANCE.setSn1(sn_top_send);
					BleProtocol.INSTANCE.setSn2(sn_bottom_send);
				}
			}
		} else { Toast.makeText(MyApplication.appContext, "请先要连接设备", Toast.LENGTH_SHORT).show();}
	}
}
