/*
 * Serial number save handler for the edit screen. It sends the snEdit text over BLE as two
 * zero-padded 16-byte blocks through setSn1 and then setSn2, with no device or verification check.
 * Empty text, or more than 32 bytes, shows a toast and sends nothing.
 */
package app.ui;

import android.view.View;
import android.widget.Toast;

import ble.protocol.BleProtocol;

import com.zenberex.www.tianpower.EditActivity;
import com.zenberex.www.tianpower.MyApplication;
import com.jizhi.www.nadu.power.R;

public class EditSnSaveListener implements View.OnClickListener {

	public final EditActivity activity;

    public EditSnSaveListener(EditActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		String key = activity.snEdit.getText().toString();
        if (key == null||key.equals("")) {
            Toast.makeText(
                    activity,
                    MyApplication.appContext.getResources().getString(R.string.common_sn_tip),
                    Toast.LENGTH_SHORT).show();// 吐槽
            return;
        }

        // Both 16-byte halves start zero-filled, so unused bytes are sent as 0.
        byte[] content = new byte[16];
        byte[] content2 = new byte[16];
        // Bytes use the platform default charset; e.g. 20 bytes put 16 in content and 4 in
        // content2.
        byte[] data = activity.snEdit.getText().toString().getBytes();
        if (data.length < 16) {
            // 将data的值赋给content
            for (int i = 0; i < data.length; i++) {
                content[i] = data[i];
            }
        } else if (data.length >= 16 && data.length <= 32) {

            for (int i = 0; i < 16; i++) {
                content[i] = data[i];
            }

            // 将data剩余的值赋给content2
            for (int i = 16; i < data.length; i++) {
                content2[i - 16] = data[i];
            }
        } else {
            Toast.makeText(
                    activity,
                    MyApplication.appContext.getResources().getString(R.string.common_2),
                    Toast.LENGTH_SHORT).show();
            return;
        }

        // 发送BLE
        BleProtocol.INSTANCE.setSn1(content);
        BleProtocol.INSTANCE.setSn2(content2);
	}

}
