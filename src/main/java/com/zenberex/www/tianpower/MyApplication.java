/*
 * Holds application-wide state in static fields: the context, the device list and selected device,
 * the DeviceState that incoming frames are parsed into, the preferences and the OtaBridge
 * instance. onCreate stores the context, obtains the bridge and registers itself as its data
 * listener, then fills the shared config pair and opens the preferences. Each received packet is
 * logged as hex and passed with frameParser to the protocol handler, so the activities read device
 * data from that one shared object.
 */
package com.zenberex.www.tianpower;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import ble.protocol.BleProtocol;
import device.status.DeviceState;
import device.status.PairText;
import device.status.StatusFormatter;
import bluetooth.ota.BluetoothDevice2;
import bluetooth.ota.OtaBridge;

import java.util.ArrayList;

public class MyApplication extends Application implements OtaBridge.OnDataListener {
    static public Context appContext;


    public static ArrayList<BluetoothDevice2> deviceList = new ArrayList<BluetoothDevice2>();
    public static BluetoothDevice2 curSelectedDevice = null;
    public static DeviceState frameParser = new DeviceState();
    public static StatusFormatter statusFormatter = new StatusFormatter();
    public static PairText config = new PairText();

    static public SharedPreferences sharedPrefs;

    public static OtaBridge deviceManager;


    public static Boolean isReady = false;

    public static String devicePrefix = "ND";

    /**
     * Each pair of characters becomes one byte: the first digit's index in "0123456789ABCDEF"
     * times 16, plus the second digit's index, masked to 8 bits. For example, "4F" gives 4*16+15 =
     * 79. Only uppercase digits are matched. With an odd length the last character is ignored, so
     * "4F1" decodes like "4F". The bytes are turned into text with the platform default charset.
     */
    public static String hexToString(String hexString) {
        char[] hexChars = hexString.toCharArray();
        int length = hexString.length() / 2;
        byte[] d = new byte[length];
        for (int i = 0; i < length; i++) {
            int pos = i * 2;
            int high = "0123456789ABCDEF".indexOf(hexChars[pos]) * 16;
            d[i] = (byte) ("0123456789ABCDEF".indexOf(hexChars[pos + 1]) + high & 0xff);
        }
        return new String(d);
    }

    /**
     * Each byte is masked to 0 to 255 and padded to two digits. A trailing space is removed by
     * trim, so {0x0A, 0xFF} with spaces gives "0A FF". A null array gives "".
     */
    public static String bytesToHex(byte[] bytes, boolean hasSpace) {
        StringBuilder buf = new StringBuilder("");
        if (bytes != null) {
            String hex;
            for (int i = 0; i < bytes.length; i++) {
                hex = Integer.toHexString(bytes[i] & 0xff);
                if (hex.length() == 1) {
                    hex = "0" + hex;
                }

               buf.append(hex);
                if (hasSpace) {
                    buf.append(" ");
                }
            }
        }

        return buf.toString().toUpperCase().trim();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        appContext = this;

        deviceManager = OtaBridge.getInstance(this);
        deviceManager.setListener(this);
        initModules();

        config.key = "TP";
        config.value = "123456";


            sharedPrefs = MyApplication.appContext.getSharedPreferences("share_date",
                    Context.MODE_PRIVATE);

    }

    public void initModules() {

    }

    @Override
    public void onDataReceived(BluetoothDevice2 device, byte[] data, int length) {
        // Copies the first length bytes so that the log shows only the received part.
        byte[] finalData = new byte[length];
        System.arraycopy(data, 0, finalData, 0, length);
        Log.e("TAG", "isHex>>>>>>>>result=" + bytesToHex(finalData, false));

        // Parses the response into the shared frameParser that EditActivity reads battery info
        // from.
        BleProtocol.INSTANCE.handleResponse(frameParser, data);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }
}
