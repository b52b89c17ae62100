/*
 * Sends Wi-Fi credentials typed on a SettingsFragment to the device as two 32-byte blocks: the
 * name through BleProtocol.INSTANCE.setWifiName and the password through setWifiPassword. A click
 * must pass, in order, a selected device, MyApplication.isReady, a non-empty name, a non-empty
 * password and a length check on each. Otherwise it shows a toast or opens PwdActivity and returns
 * without sending.
 */
package app.device.settings;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import app.ble.util.BleHelper;
import ble.protocol.BleProtocol;
import com.zenberex.www.tianpower.MyApplication;
import com.zenberex.www.tianpower.PwdActivity;
import com.jizhi.www.nadu.power.R;

public class WifiSaveListener implements View.OnClickListener {
    public final SettingsFragment fragment;

    public WifiSaveListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        String wifi_name = "";
        String wifi_password = "";
        int s;
        // Fresh zero-filled blocks on each click, so bytes past the copied text go out as 0 and
        // nothing carries over from an earlier save.
        byte[] dataFinal_1 = new byte[32];
        byte[] dataFinal_2 = new byte[32];
        byte[] wifi_name_new;
        byte[] wifi_password_new;

        // The device check comes first; with no device selected only the connect toast shows, even
        // when no password has been entered yet.
        if (MyApplication.curSelectedDevice != null) {
            if (!MyApplication.isReady) {
                Intent pwdintent = new Intent(MyApplication.appContext,
                        PwdActivity.class);
                fragment.startActivity(pwdintent);
                return;
            }

            wifi_name = this.fragment.wifiNameEdit.getText().toString();
            wifi_password = this.fragment.wifiPasswordEdit.getText().toString();
            // Only an empty string is rejected, so a name or password of spaces alone passes; an
            // empty name is reported before the password is looked at.
            if (wifi_name != null && !(wifi_name.equals(""))) {
                if (wifi_password != null && !(wifi_password.equals(""))) {
                    // Name and password each go into their own 32-byte block
                    wifi_name = BleHelper.toHex(wifi_name, false);
                    Log.e("TAG", ">>>>>>>>>>>>>wifi_name_new<<<<<<<<<<<" + wifi_name);
                    wifi_name_new = BleHelper.fromHex(wifi_name);

                    // Bytes from fromHex fill the block from index 0 and the rest keep Java's
                    // default 0. For example, 5 bytes fill indices 0–4 and leave 5–31 zero. More
                    // than 32 bytes, in the name or the password, gets the too-long toast and
                    // nothing is sent.
                    if (wifi_name_new.length > 32) {
                        Toast.makeText(MyApplication.appContext, MyApplication.appContext.getResources().getString(R.string.common_2), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    for (s = 0; s < wifi_name_new.length; ++s) {
                        dataFinal_1[s] = wifi_name_new[s];
                    }
                    Log.e("TAG", ">>>>>>>>>>>>>dataFinal_1_length<<<<<<<<<<<" + dataFinal_1.length);
                    // The password is converted only after the name has been copied, but a
                    // too-long password still returns before either send call, so a pair with one
                    // bad half is never sent.
                    wifi_password = BleHelper.toHex(wifi_password, false);
                    wifi_password_new = BleHelper.fromHex(wifi_password);
                    if (wifi_password_new.length > 32) {
                        Toast.makeText(MyApplication.appContext, MyApplication.appContext.getResources().getString(R.string.common_2), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    for (s = 0; s < wifi_password_new.length; ++s) {
                        dataFinal_2[s] = wifi_password_new[s];
                    }
                    Log.e("TAG", ">>>>>>>>>>>>>dataFinal_2_length<<<<<<<<<<<" + dataFinal_2.length);
                    // Both sends run back to back, name first and then password, and only after
                    // both blocks are filled.
                    BleProtocol.INSTANCE.setWifiName(dataFinal_1);
                    BleProtocol.INSTANCE.setWifiPassword(dataFinal_2);
                } else {
                    Toast.makeText(MyApplication.appContext, MyApplication.appContext.getResources().getString(R.string.common_wifi_password), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(MyApplication.appContext, MyApplication.appContext.getResources().getString(R.string.common_wifi_name), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(MyApplication.appContext, "请先要连接设备", Toast.LENGTH_SHORT).show();
        }

    }
}
