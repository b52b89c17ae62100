/*
 * Turns a server domain name and port typed on a SettingsFragment into one 38-byte frame and hands
 * it to BleProtocol.INSTANCE.setDomainNamePort. A click is checked in this order: a selected
 * device, MyApplication.isReady, a non-empty domain, a non-empty port, then the byte length of
 * each. The first check that fails shows a toast or opens PwdActivity, and nothing is sent.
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

/**
 * Holds the fragment whose domainNameEdit, portEdit and startActivity it uses; that fragment's
 * views must be bound before a click arrives.
 */
public class ServerSaveListener implements View.OnClickListener {
    public final SettingsFragment fragment;

    public ServerSaveListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        String domain_name = "";
        String port = "";
        int s;
        // A new zero-filled array on each click, 32 bytes for the domain plus 6 for the port, so
        // every byte not overwritten below is sent as 0.
        byte[] dataFinal_1 = new byte[38];
        byte[] domain_name_new;
        byte[] port_new;


        // The device check comes first; with no device selected only the connect toast shows, and
        // the password screen is never opened.
        if (MyApplication.curSelectedDevice != null) {
            if (!MyApplication.isReady) {
                Intent pwdintent = new Intent(MyApplication.appContext,
                        PwdActivity.class);
                fragment.startActivity(pwdintent);
                return;
            }

            domain_name = this.fragment.domainNameEdit.getText().toString();
            port = this.fragment.portEdit.getText().toString();
            // Only the empty string is rejected; text of spaces alone passes and is sent.
            if (domain_name != null && !(domain_name.equals(""))) {
                if (port != null && !(port.equals(""))) {
                    // Domain name starts at byte 0, port at byte 32
                    domain_name = BleHelper.toHex(domain_name, false);
                    Log.e("TAG", ">>>>>>>>>>>>>wifi_name_new<<<<<<<<<<<" + domain_name);
                    domain_name_new = BleHelper.fromHex(domain_name);

                    // A domain longer than 32 bytes would run into the port area, so only the
                    // too-long toast is shown and nothing is sent.
                    if (domain_name_new.length > 32) {
                        Toast.makeText(MyApplication.appContext, MyApplication.appContext.getResources().getString(R.string.common_2), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // For example, a 10-byte domain fills indices 0–9 and leaves 10–31 at 0, while
                    // a 32-byte domain fills the block with no zero byte after it.
                    for (s = 0; s < domain_name_new.length; ++s) {
                        dataFinal_1[s] = domain_name_new[s];
                    }
                    Log.e("TAG", ">>>>>>>>>>>>>dataFinal_1_length<<<<<<<<<<<" + dataFinal_1.length);
                    port = BleHelper.toHex(port, false);
                    port_new = BleHelper.fromHex(port);
                    // The port has only indices 32–37 (6 bytes). For example, 4 port bytes fill
                    // 32–35 and leave 36–37 zero; more than 6 bytes gets the too-long toast.
                    if (port_new.length > 6) {
                        Toast.makeText(MyApplication.appContext, MyApplication.appContext.getResources().getString(R.string.common_2), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    for (s = 0; s < port_new.length; ++s) {
                        dataFinal_1[s + 32] = port_new[s];
                    }

                    // Reached only when both lengths fit, so the domain and the port always go out
                    // together in a single call.
                    BleProtocol.INSTANCE.setDomainNamePort(dataFinal_1);
                } else {
                    Toast.makeText(MyApplication.appContext, MyApplication.appContext.getResources().getString(R.string.common_port), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(MyApplication.appContext, MyApplication.appContext.getResources().getString(R.string.common_domain_name), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(MyApplication.appContext, "请先要连接设备", Toast.LENGTH_SHORT).show();
        }

    }
}
