/*
 * Shows a pull-to-refresh list of nearby Bluetooth devices and reacts to scan, connection and
 * setting-result events. onCreate wires the views, registers this activity as a callback on
 * MyApplication.deviceManager and a receiver for setting-result broadcasts, then checks
 * permissions and Bluetooth state. Device callbacks add entries to the shared
 * MyApplication.deviceList, which DeviceListAdapter reads directly, so each change there is
 * followed by notifyDataSetChanged. UI follow-ups go through BleScanHandler as numbered messages,
 * and tipText is set just before every send of message 102. onDestroy undoes the callback and
 * receiver registrations made in onCreate.
 */
package com.zenberex.www.tianpower;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.ble.util.BleHelper;
import app.ui.BleScanHandler;
import app.ui.DeviceItemClickListener;
import app.ui.EnableBluetoothListener;
import app.ui.ScanOpenMainListener;
import app.ui.ScanRefreshTask;
import app.ui.ScanRestartListener;
import bluetooth.ota.BluetoothDevice2;
import bluetooth.ota.OtaBridge;
import util.log.LogUtil;

import com.jizhi.www.nadu.power.R;

import java.util.ArrayList;

public class BleScanActivity extends Activity implements SwipeRefreshLayout.OnRefreshListener, OtaBridge.DeviceCallback {
    public SwipeRefreshLayout refreshLayout;
    public ListView          deviceList;
    public Button            searchButton;
    public ImageView         homeButton;
    public ProgressDialog    progressDialog;
    public  ProgressBar      loadingBar;
    /**
     * Text read for message 102; it is overwritten just before each send of 102, so the handler
     * always sees the latest tip. Starts empty.
     */
    public  String           tipText = "";
    public  DeviceListAdapter adapter;
    /**
     * Built with this activity so BleScanHandler can reach its fields; messages 101, 102, 103 and
     * 105 sent below are interpreted there.
     */
    public  Handler            handler = new BleScanHandler(this);

    /**
     * If coarse location is already granted, message 101 goes out at once; otherwise the request
     * is made with code 1, and message 101 then comes only from onRequestPermissionsResult when
     * the first result is granted.
     */
    public void checkPermissions() {

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            handler.sendEmptyMessage(101);
        } else {

            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.BLUETOOTH,
                            Manifest.permission.ACCESS_BACKGROUND_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION,Manifest.permission.ACCESS_FINE_LOCATION}
                    , 1);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 1, the one used by checkPermissions, is handled. Only grantResults[0]
        // decides the outcome; the other entries are logged but cannot block message 101. An empty
        // result array falls through to the denial toast.
        if (requestCode == 1) {

            // Id is equal to the requestCode used on request method

            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.e("TAG", "onRequestPermissionsResult: 定位权限申请成功");
                for (int i : grantResults) {
                    Log.e("TAG", "onRequestPermissionsResult: " + i);

                }
                handler.sendEmptyMessage(101);

            } else {

                Toast.makeText(this, "You denied the permission", Toast.LENGTH_SHORT).show();


            }
        }
    }
    /**
     * Kept as a field so onDestroy unregisters the same instance that onCreate registered.
     */
    public  BleStateReceiver stateReceiver;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, or the platform rejects the
        // feature request.
        this.requestWindowFeature (Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ble_scan_layout);
        progressDialog= new ProgressDialog( this );
        progressDialog.setCanceledOnTouchOutside(false);
        loadingBar=  (ProgressBar)findViewById(R.id.loadingBar);
        adapter  = new DeviceListAdapter(this);
        homeButton =(ImageView) findViewById(R.id.home);
        // From here on scan and connection callbacks can reach this activity; the matching
        // removeCallback is in onDestroy.
        MyApplication.deviceManager.addCallback(this);
        homeButton.setOnClickListener(new ScanOpenMainListener(this));

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        deviceList = (ListView) findViewById(R.id.listView);
        searchButton = (Button) findViewById(R.id.searchBtn);
        searchButton.setOnClickListener(new ScanRestartListener(this));
        deviceList.setAdapter(adapter);
        deviceList.setOnItemClickListener(new DeviceItemClickListener(this));
        refreshLayout.setOnRefreshListener(this);
        // Prunes the shared list to connected devices before any new scan results arrive, so the
        // adapter attached above starts from only those entries.
        refreshDeviceList();
        checkPermissions();
        checkBluetoothEnabled();
        stateReceiver = new BleStateReceiver();
        // The fourteen actions listed here must match the branches in BleStateReceiver; an action
        // added only here reaches the receiver's final else and is ignored.
        IntentFilter filter = new IntentFilter();
        filter.addAction("SET_SN_SUCCESS");
        filter.addAction("SET_SN_FAILED");
        filter.addAction("SET_LOCAL_SUCCESS");
        filter.addAction("SET_LOCAL_FAILED");
        filter.addAction("SET_OWER_SUCCESS");
        filter.addAction("SET_OWER_FAILED");
        filter.addAction("SET_WIFI_SUCCESS");
        filter.addAction("SET_WIFI_FAILED");
        filter.addAction("SET_DOMAIN_NAME_PORT_SUCCESS");
        filter.addAction("SET_DOMAIN_NAME_PORT_FAILED");
        filter.addAction("SET_INVERTER_TYPE_1_SUCCESS");
        filter.addAction("SET_INVERTER_TYPE_1_FAILED");
        filter.addAction("SET_INVERTER_TYPE_2_SUCCESS");
        filter.addAction("SET_INVERTER_TYPE_2_FAILED");
        registerReceiver(stateReceiver, filter);
    }



    /**
     * Maps each setting-result action to its localized string in tipText, then sends message 102.
     * Unknown actions return before the send, so 102 is never posted with the previous tipText.
     */
    class BleStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.e("TAG", LogUtil.startBuilder(">>>>>>>>>>>>>action<<<<<<<<<<<").append(action.toString()).toString());
            Log.e("TAG", ">>>>>>>>>>>>>actiontttt<<<<<<<<<<<1111");
            if (action.equals("SET_SN_SUCCESS")) {

                tipText = MyApplication.appContext.getResources().getString(R.string.set_sn_success);
            } else if (action.equals("SET_SN_FAILED")) {

                tipText = MyApplication.appContext.getResources().getString(R.string.set_sn_failed);
            }else if (action.equals("SET_LOCAL_SUCCESS")) {

                tipText = MyApplication.appContext.getResources().getString(R.string.set_local_success);
            }else if (action.equals("SET_LOCAL_FAILED")) {

                tipText = MyApplication.appContext.getResources().getString(R.string.set_local_failed);
            }else if (action.equals("SET_OWER_SUCCESS")) {

                tipText = MyApplication.appContext.getResources().getString(R.string.set_ower_success);
            }else if (action.equals("SET_OWER_FAILED")) {

                tipText = MyApplication.appContext.getResources().getString(R.string.set_ower_failed);
            }else if (action.equals("SET_WIFI_SUCCESS")) {

                tipText = MyApplication.appContext.getResources().getString(R.string.set_wifi_success);
            }else if (action.equals("SET_WIFI_FAILED")) {

                tipText = MyApplication.appContext.getResources().getString(R.string.set_wifi_failed);
            }else if (action.equals("SET_DOMAIN_NAME_PORT_SUCCESS")) {

                tipText = MyApplication.appContext.getResources().getString(R.string.set_domain_name_port_success);
            }else if (action.equals("SET_DOMAIN_NAME_PORT_FAILED")) {

                tipText = MyApplication.appContext.getResources().getString(R.string.set_domain_name_port_failed);
            }
            else if(action.equals("SET_INVERTER_TYPE_1_SUCCESS")){
                tipText  =MyApplication.appContext.getResources().getString(R.string.set_inverter_type_1_success);
            }else if(action.equals("SET_INVERTER_TYPE_1_FAILED")){
                tipText  =MyApplication.appContext.getResources().getString(R.string.set_inverter_type_1_failed);
            }else if(action.equals("SET_INVERTER_TYPE_2_SUCCESS")){
                tipText  =MyApplication.appContext.getResources().getString(R.string.set_inverter_type_2_success);
            }else if(action.equals("SET_INVERTER_TYPE_2_FAILED")){
                tipText  =MyApplication.appContext.getResources().getString(R.string.set_inverter_type_2_failed);
            }else{
                return ;
            }
            handler.sendEmptyMessage(102);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the device manager from calling into this activity after it is destroyed.
        MyApplication.deviceManager.removeCallback(this);
        // Guards against onDestroy running when onCreate did not reach the registration.
        if (stateReceiver != null) {
            unregisterReceiver(stateReceiver);
        }
    }

    /**
     * Time of the last back press that showed the quit hint; starting at 0 means the first press
     * always shows the hint.
     */
    public  long exitTime = 0;
    @Override
    public void onBackPressed() {

        long currentTime   =  System.currentTimeMillis();
        // Example: a press at 10000 ms shows the hint and stores 10000; a press at 11500 ms is
        // within 2000 ms, so the activity finishes and the process exits; a press at 12500 ms
        // instead shows the hint again and restarts the window.
        if(currentTime-exitTime>2000){
            Toast.makeText(this, this.getResources().getString(R.string.quit_hint),Toast.LENGTH_SHORT).show();
            exitTime=currentTime;
        }else{
            finish();
            System.exit(1);
        }

    }

    @Override
    public void onLeServiceDiscovered(BluetoothDevice2 device, String status) {
        Log.e("TAG", LogUtil.startBuilder("onLeServiceDiscovered:").append(device.address).toString());
    }

    @Override
    public void onBluetoothOn() {
        Log.e("TAG", "**********onBluetoothOn*******");
    }

    @Override
    public void onBluetoothOff() {

        Log.e("TAG", "**********onBluetoothOff*******");
    }

    @Override
    public void onDeviceFound(BluetoothDevice2 device) {
        Log.e("TAG", LogUtil.startBuilder(">>>>>>>>>>>>>>onDeviceFound:").append(device.address).toString());
        // Duplicates are matched by address. Only devices with a non-empty name are listed,
        // so an unnamed device is skipped and can be reported again later.
        if (!containsDevice(device)) {
            // The name check and the add run inside the lock on the shared list, so they do not
            // interleave with the add in onDeviceConnected.
            synchronized (MyApplication.deviceList) {
                if (device.getDeviceName() != null && !device.getDeviceName().equals("")) {
                    Log.e("TAG", "device.getDeviceName:" + device.getDeviceName());
                    device.getDeviceName();
                    MyApplication.deviceList.add(device);
                    // The adapter keeps no copy of the data, so it has to be told after every
                    // change to the shared list.
                    adapter.notifyDataSetChanged();
                }
                Log.e("TAG", "mDevices：add:" + device.address);
            }
        }
        Log.e("TAG", LogUtil.startBuilder("mDevices.size:").append(MyApplication.deviceList.size()).toString());
    }

    @Override
    public void onDeviceBonding(BluetoothDevice2 device) {
        Log.e("TAG", "**********onDeviceBonding*******");
    }

    @Override
    public void onDeviceBonded(BluetoothDevice2 device) {
        Log.e("TAG", "**********onDeviceBonded*******");
    }

    @Override
    public void onDeviceBondNone(BluetoothDevice2 device) {
        Log.e("TAG", "**********onDeviceBondNone*******");
    }

    /**
     * Records the device as current, shows tip_3 via message 102, and makes sure the device is in
     * the list even if onDeviceFound skipped it, for example because it has no name. For BLE
     * devices it then sets up the first of two known service and characteristic UUID sets that the
     * device offers; a device offering neither gets no service setup. Message 103 follows 500 ms
     * later.
     */
    @Override
    public void onDeviceConnected(BluetoothDevice2 device) {
        // Closes the progress dialog on success, as onDeviceConnectFailed does on failure.
        progressDialog.dismiss();
        Log.e("TAG", "************onDeviceConnected***************");
        MyApplication.curSelectedDevice = device;
        tipText = MyApplication.appContext.getResources().getString(R.string.tip_3);
        handler.sendEmptyMessage(102);
        MyApplication.frameParser.batteryInfo.deviceName = device.getDeviceName();
        if (!containsDevice(device)) {
            synchronized (MyApplication.deviceList) {
                MyApplication.deviceList.add(device);
            }
        }
        adapter.notifyDataSetChanged();
        if (MyApplication.curSelectedDevice != null && MyApplication.curSelectedDevice.kind == BluetoothDevice2.TYPE_BLE) {
            // pick the UUID set matching the service the device offers
            if (BleHelper.INSTANCE.hasService(MyApplication.curSelectedDevice, "0000ff00-0000-1000-8000-00805f9b34fb")) {
                // When a device offers both services, this first set wins, because the second is
                // only checked in the else branch.
                MyApplication.deviceManager.setupService(MyApplication.curSelectedDevice, "0000ff00-0000-1000-8000-00805f9b34fb",
                        "0000ff01-0000-1000-8000-00805f9b34fb", "0000ff02-0000-1000-8000-00805f9b34fb");
            } else if (BleHelper.INSTANCE.hasService(MyApplication.curSelectedDevice, "49535343-FE7D-4AE5-8FA9-9FAFD205E455")) {
                MyApplication.deviceManager.setupService(MyApplication.curSelectedDevice, "49535343-FE7D-4AE5-8FA9-9FAFD205E455",
                        "49535343-1E4D-4BD9-BA61-23C647249616", "49535343-8841-43F4-A8D4-ECBE34729BB3");

            }
        }
        handler.sendEmptyMessageDelayed(103,500);
    }


    @Override
    public void onDeviceConnectFailed(BluetoothDevice2 device, String failedAddress) {
        Log.e("TAG", "************onDeviceConnectFailed***************");
        Toast.makeText(MyApplication.appContext, MyApplication.appContext.getResources().getString(R.string.tip_7), Toast.LENGTH_SHORT).show();
        // Dismissing here keeps the progress dialog from staying up after a failed attempt.
        progressDialog.dismiss();
    }

    /**
     * Clears the current device, redraws the list and notifies frameParser observers. The device
     * itself stays in the list; its row highlight comes from dev.connected as read in getView.
     */
    @Override
    public void onDeviceDisconnected(BluetoothDevice2 device, String failedAddress) {
        Toast.makeText(MyApplication.appContext,MyApplication.appContext.getResources().getString(R.string.tip_6), Toast.LENGTH_SHORT).show();
        MyApplication.curSelectedDevice = null;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (MyApplication.frameParser != null) {
            MyApplication.frameParser.notifyObservers();
        }
    }

    @Override
    public void onDiscoveryFinished() {
        // Message 105 is also sent by checkBluetoothEnabled when Bluetooth is missing or turned
        // off.
        handler.sendEmptyMessage(105);
        Log.e("TAG", "************onDiscoveryFinished***************");
    }

    @Override
    public void onWriteFailed(BluetoothDevice2 device, String address) {
        Log.e("TAG", "************onWriteFailed***************");
    }

    @Override
    public void onNotificationAction(String sender, byte actionId) {
        Log.e("TAG", LogUtil.startBuilder("onNotificationAction:").append(sender).toString());
    }

    /**
     * With no adapter an error dialog is shown; with Bluetooth off the user is asked and the OK
     * button is handed to EnableBluetoothListener. In both of those cases message 105 follows
     * right away. When Bluetooth is on the method returns early and sends nothing.
     */
    public void checkBluetoothEnabled() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("错误");
            builder.setMessage("你的设备不具备蓝牙功能!");
            builder.show();
        } else if (!bluetoothAdapter.isEnabled()) {
            // 弹出对话框提示用户是后打开
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(MyApplication.appContext.getResources().getString(R.string.tip_5));
            builder.setMessage(MyApplication.appContext.getResources().getString(R.string.tip_4));
            builder.setPositiveButton(MyApplication.appContext.getResources().getString(R.string.ok), new EnableBluetoothListener(this));
            builder.show();
        } else {
            return;
        }
        handler.sendEmptyMessage(105);
    }

    /**
     * Compares by address only, walking the shared list in order. A null device returns false, so
     * callers treat it as new; null entries in the list are skipped.
     */
    public final boolean containsDevice(BluetoothDevice2 device) {
        if (device == null) {
            return false;
        }

        for (BluetoothDevice2 dev : MyApplication.deviceList) {
            if (dev != null && dev.address.equals(device.address)) {
                return true;
            }
        }
        return false;
    }



    /**
     * Keeps only connected devices by building a new list and pointing MyApplication.deviceList at
     * it; code still holding the old list sees no change. Example: [A connected, B not connected,
     * null] becomes [A]. A null shared list is left as it is.
     */
    public final void refreshDeviceList() {
        if (MyApplication.deviceList != null) {
            ArrayList<BluetoothDevice2> tempList = new ArrayList<BluetoothDevice2>();
            for (BluetoothDevice2 dev : MyApplication.deviceList) {
                if (dev != null && dev.connected) {
                    tempList.add(dev);
                }
            }
            synchronized (MyApplication.deviceList) {
                MyApplication.deviceList = tempList;
            }
        }
    }

    @Override
    public void onRefresh() {
        // Defers ScanRefreshTask by 500 ms on a Handler bound to the calling thread's looper;
        // onRefresh arrives on the UI thread, so the task runs there too.
        new Handler().postDelayed(new ScanRefreshTask(this), 500L);
    }




    /**
     * Holds no list of its own: every method reads MyApplication.deviceList, so a swap in
     * refreshDeviceList shows up on the next notify or redraw.
     */
    public class DeviceListAdapter extends BaseAdapter {

        public LayoutInflater inflater;

        public DeviceListAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // A null shared list reports zero rows, so the ListView draws nothing instead of
            // failing.
            if(MyApplication.deviceList!=null){
                Log.e("TAG",LogUtil.startBuilder("************************MyApplication.mDevices.size()=").append(MyApplication.deviceList.size()).toString());
                return MyApplication.deviceList.size();
            }else{
                Log.e("TAG", "************************MyApplication.mDevices.size()==null");
                return 0;
            }
        }

        @Override
        public Object getItem(int position) {
            return MyApplication.deviceList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the id, so ids shift whenever entries are added or
            // removed.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Log.e("TAG","************************getView************************");
            View view = inflater.inflate(R.layout.ble_list_item_layout, parent, false);
            // Only a LinearLayout root gets filled in; any other view is returned exactly as
            // inflated.
            if (view == null || !(view instanceof LinearLayout)) {
                return view;
            }
            TextView nameText = (TextView) view.findViewById(R.id.name);
            TextView address = (TextView) view.findViewById(R.id.address);
            BluetoothDevice2 dev = MyApplication.deviceList.get(position);
            String name = dev.getDeviceName();
            String addr = dev.address;

            // Null or empty names are shown as unknown.
            if (name == null || name.length() <= 0) {
                name = "unknown";
            }
            nameText.setText(name);
            // Classic devices are drawn in black and every other kind in blue.
            int newColor = dev.kind == BluetoothDevice2.TYPE_CLASSIC ? Color.BLACK : Color.BLUE;
            nameText.setTextColor(newColor);
            address.setText(addr);
            boolean selected = dev.connected;
            // Connected devices get an opaque light-blue background; all others get one with alpha
            // 10 of 255, which is almost transparent.
            view.setBackgroundColor(selected ? Color.argb(255, 51, 181, 229) : Color.argb(10,10,10,10));

            return view;
        }

    }

    /**
     * Static accessors give code outside the activity access to its progress dialog, list pruning
     * and refresh layout.
     */
    public static ProgressDialog getProgressDialog(BleScanActivity bleScanActivity) {
        return bleScanActivity.progressDialog;
    }

    public static void refreshDeviceList(BleScanActivity bleScanActivity) {
        bleScanActivity.refreshDeviceList();
    }

    public static SwipeRefreshLayout getRefreshLayout(BleScanActivity bleScanActivity) {
        return bleScanActivity.refreshLayout;
    }
}
