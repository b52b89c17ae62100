/*
 * Handles the tap that saves the owner text to the selected device. It first requires a selected
 * device and MyApplication.isReady, then reads the owner's owerEdit field. The text is encoded as
 * UTF-16 and split into two zero-padded 16-byte blocks. The top block goes to setOwnerLocation and
 * the bottom block to confirmOwner, in that order, on the shared BleProtocol instance.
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

public class OwerSaveClickListener implements View.OnClickListener {
	/**
	 * Supplies the owerEdit field that is read, and starts the password activity when the device
	 * is not yet verified.
	 */
	private final SettingsFragment owner;

	public OwerSaveClickListener(SettingsFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		if (MyApplication.curSelectedDevice != null) {
			if(!MyApplication.isReady){//未验证时，要求先登录
				Intent intent = new Intent(MyApplication.appContext, PwdActivity.class);
				// Nothing is sent on this path, so the user must tap save again after verifying.
				owner.startActivity(intent);
			}else{
				String str1 = owner.owerEdit.getText().toString();
				if(str1 == null||str1.equals("")){
					Toast.makeText(MyApplication.appContext, MyApplication.appContext.getResources().getString(R.string.common_ower_tip),Toast.LENGTH_SHORT).show();
				}else{
					// New byte arrays start zeroed, so unused tail bytes go out as zeros and a
					// short name leaves the bottom block all zero.
					byte[] utf_top_A=new byte[16];
					byte[] utf_bottom_A=new byte[16];
					try {
						byte[] name_utf = str1.getBytes("UTF-16");

						String name_utf16 = new String(name_utf, "UTF-16");
						Log.e("TAG", ">>>>>>>>>>>>>>>>name_utf16 ="+name_utf16);
						Log.e("TAG", ">>>>>>>>>>>>>>>>name_utf16.length ="+name_utf16.length());

						// Java's UTF-16 encoder writes a two-byte byte-order mark and then
						// big-endian units, so data holds 2 + 2 bytes per character; "abc" gives 8
						// bytes.
						byte[] data = name_utf16.getBytes("UTF-16");

						Log.e("TAG", ">>>>>>>>>>>>>>>>data.length=="+data.length);
						// Up to 6 characters (at most 14 bytes) fit in the top block; 7 characters
						// give exactly 16 bytes and take the next branch.
						if(data.length<16){
							Log.e("TAG", ">>>>>>>>>>>>>>>>data.length < 16==="+data.length);
							for(int i=0;i<data.length;i++){
								utf_top_A[i]=data[i];
							}
						}else if(data.length>=16&&data.length<=32){
							Log.e("TAG", ">>>>>>>>>>>>>>>>ddata.length >= 16&&data.length <= 32");
							for(int i=0;i<16;i++){
								utf_top_A[i]=data[i];
							}
							for (int i=16;i<data.length;i++){
								utf_bottom_A[i-16]=data[i];
							}

						}else{
							// Over 32 bytes, only this toast is shown and nothing is sent.
							Toast.makeText(MyApplication.appContext, MyApplication.appContext.getResources().getString(R.string.common_2),Toast.LENGTH_SHORT).show();
							return;
						}
						String send1 = MyApplication.bytesToHex(utf_top_A, false);
						String send2 = MyApplication.bytesToHex(utf_bottom_A, false);
						Log.e("TAG", ">>>>>>>>>>ower send 1 =" + send1);
						Log.e("TAG", ">>>>>>>>>>ower send 2 =" + send2);

						BleProtocol.INSTANCE.setOwnerLocation(utf_top_A);
						BleProtocol.INSTANCE.confirmOwner(utf_bottom_A);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
			}
		} else { Toast.makeText(MyApplication.appContext, "请先要连接设备", Toast.LENGTH_SHORT).show();}
	}
}
