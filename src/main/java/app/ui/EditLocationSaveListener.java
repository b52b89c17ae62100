/*
 * Location save handler for the edit screen. It reads localEdit, encodes it as UTF-16 and sends it
 * over BLE as two zero-padded 16-byte blocks, first through setLocation and then through
 * confirmLocation. Unlike the settings-screen handler, it checks neither a selected device nor
 * verification, so it sends whenever the text is non-empty and fits in 32 bytes.
 */
package app.ui;

import android.util.Log;
import android.view.View;
import android.widget.Toast;

import ble.protocol.BleProtocol;

import com.zenberex.www.tianpower.EditActivity;
import com.zenberex.www.tianpower.MyApplication;
import com.jizhi.www.nadu.power.R;

import java.io.UnsupportedEncodingException;

public class EditLocationSaveListener implements View.OnClickListener {

    public final EditActivity activity;

    public EditLocationSaveListener(EditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        String str = activity.localEdit.getText().toString();
        Log.e("TAG",">>>>>>>>>>>>>>>>>>>>>>>>>str"+str);
        if (str == null || str.equals("")) {
            Toast.makeText(
                    activity,
                    MyApplication.appContext.getResources().getString(R.string.common_local_tip),
                    Toast.LENGTH_SHORT).show();// 吐槽
            return;
        }

        // Both 16-byte halves start zero-filled, so unused bytes are sent as 0.
        byte[] content = new byte[16];
        byte[] content2 = new byte[16];
        byte[] data;
        try {
            // Java's UTF-16 encoder adds a 2-byte byte-order mark, so 6 basic characters give 14
            // bytes, 7 give 16, and 15 give the maximum of 32.
            data = str.getBytes("UTF-16");
            // data2 is data decoded and then encoded again, and it is data2 that is measured and
            // copied below.
            byte[] data2 = new String(data, "UTF-16").getBytes("UTF-16");
            Log.e("TAG",">>>>>>>>>>>>>>>>data.length=="+data2.length);
            // Under 16 bytes goes only into content; 16 to 32 bytes fill content and put the rest
            // in content2.
            if (data2.length < 16) {
                // 将data的值赋给content
                for (int i = 0; i < data2.length; i++) {
                    content[i] = data2[i];
                }
                Log.e("TAG",">>>>>>>>>>>>>>>>data.length < 16");
            } else if (data2.length >= 16 && data2.length <= 32) {
                Log.e("TAG",">>>>>>>>>>>>>>>>ddata.length >= 16&&data.length <= 32");
                for (int i = 0; i < 16; i++) {
                    content[i] = data2[i];
                }

                // 将data剩余的值赋给content2
                for (int i = 16; i < data2.length; i++) {
                    content2[i - 16] = data2[i];
                }
            } else {
                // For example, 16 chars give 2 + 32 = 34 bytes, so only this toast appears and
                // neither block is sent.
                Toast.makeText(
                        activity,
                        MyApplication.appContext.getResources().getString(R.string.common_2),
                        Toast.LENGTH_SHORT).show();// 吐槽
                return;
            }
            // 发送蓝牙
            BleProtocol.INSTANCE.setLocation(content);
            BleProtocol.INSTANCE.confirmLocation(content2);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

}
