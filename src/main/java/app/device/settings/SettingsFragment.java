/*
 * Builds and runs a device settings screen. onCreateView inflates the layout, fills three spinners
 * through the inner SpinnerAdapter, and gives every button and spinner a listener object that
 * holds this fragment. User actions reach applyCoordinates, applyInverterType1 or
 * applyInverterType2. Each of these opens PwdActivity while MyApplication.isReady is false, and
 * otherwise sends values through BleProtocol.INSTANCE. Pull-to-refresh sends two request frames
 * with BleHelper and schedules RefreshTask. Device updates arrive in onStateChanged, which only
 * posts message 200 to handler, and the static loadSettings copies MyApplication.frameParser's
 * state into the views.
 */
package app.device.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import ble.protocol.BleProtocol;
import app.ble.util.BleHelper;
import app.ble.listener.ListenerHolder;
import app.ble.listener.StateListener;
import device.status.BatteryInfo;
import device.status.DeviceState;
import device.status.SensorSettings;

import com.zenberex.www.tianpower.MyApplication;
import com.zenberex.www.tianpower.PwdActivity;
import com.jizhi.www.nadu.power.R;

import java.util.ArrayList;

/**
 * View fields are public because the listener objects and the static loadSettings reach into this
 * fragment directly. They are null until onCreateView has run.
 */
public class SettingsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, StateListener {
    public Button setXButton,setYButton,setZButton,setTypeButton;
    public Button ok1Button,ok2Button,ok3Button,ok4Button,ok5Button;
    public Spinner typeSpinner;
    /**
     * Holds two entries, and their positions matter: loadSettings selects 0 for sensor type 0 and
     * 1 for any other type.
     */
    public ArrayList<String> typeList;
    public SpinnerAdapter typeAdapter;
    public EditText valueXEdit;
    public EditText valueZEdit;
    public EditText snEdit;
    public EditText localEdit;
    public EditText owerEdit;
    public EditText wifiNameEdit;
    public EditText wifiPasswordEdit;
    public Button setInverter1Button,setInverter2Button;
    public Spinner inverter1Spinner;
    public ArrayList<String> inverter1Types;
    public SpinnerAdapter inverter1Adapter;
    public Spinner inverter2Spinner;
    public ArrayList<String> inverter2Types;
    public SpinnerAdapter inverter2Adapter;
    public EditText domainNameEdit,portEdit;
    public SwipeRefreshLayout refreshLayout;
    /**
     * Written by applyCoordinates just before it sends message 102 to handler. It starts empty.
     */
    public String statusText="";

    public SettingsFragment() {
        // Required empty public constructor
        super();
    }

    @Override
    public void onDetach () {
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("TAG","*******************************onCreate");
        if (getArguments() != null) {
            String mParam1 = getArguments().getString("param1");
            String mParam2 = getArguments().getString("param2");
        }
    }
    /**
     * Adapts a list of display strings for a Spinner. The item id is the position itself.
     * BaseAdapter's default drop-down view also comes from getView, so the closed spinner and its
     * open list rows use the same layout.
     */
    class SpinnerAdapter extends BaseAdapter {

        public LayoutInflater inflater;

        public ArrayList<String> items;

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public SpinnerAdapter(ArrayList<String> items){
            // Keeps the caller's list reference rather than a copy, so later changes to the
            // fragment's list show up here too.
            this.items=items;
            // Inflates with the application context, not the fragment's, so rows are built without
            // the activity's context.
            this.inflater=LayoutInflater.from(MyApplication.appContext);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is never reused. The row is
            // inflated with no parent.
            View view = inflater.inflate(R.layout.spinner_list_item_layout, null);
            TextView typeNameText= view.findViewById(R.id.typeName);
            // With a null or empty list, the row keeps the layout's default text.
            if (items!=null) {
                if (items.size()>0) {
                    String name=items.get(position);
                    typeNameText.setText(name);
                }
            }
            return view;
        }
    }
    /**
     * Finds every view first and then attaches listeners, so no listener can run before the fields
     * it reads have been assigned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.e("TAG","*******************************onCreateView");
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_5, container, false);
        refreshLayout = root.findViewById(R.id.swipeRefreshLayout);
        // Pulling down calls onRefresh on this fragment.
        refreshLayout.setOnRefreshListener(this);

        snEdit = root.findViewById(R.id.edit_sn);
        localEdit = root.findViewById(R.id.edit_local);
        owerEdit = root.findViewById(R.id.edit_ower);
        wifiNameEdit = root.findViewById(R.id.edit_wifi_name);
        wifiPasswordEdit = root.findViewById(R.id.edit_wifi_password);
        domainNameEdit = root.findViewById(R.id.edit_domain_name);
        portEdit = root.findViewById(R.id.edit_port);

        valueXEdit = root.findViewById(R.id.value_X);
        TextView valueYText = root.findViewById(R.id.value_Y);
        valueZEdit = root.findViewById(R.id.value_Z);
        EditText typeEdit = root.findViewById(R.id.value_type);
        setTypeButton = root.findViewById(R.id.set_type);
        setXButton = root.findViewById(R.id.set_x);
        setYButton = root.findViewById(R.id.set_y);
        setZButton = root.findViewById(R.id.set_z);
        typeSpinner = root.findViewById(R.id.typeSpinner);
        typeList = new ArrayList<>();
        // Strings are read from app resources in a fixed order. The order defines the positions
        // loadSettings selects.
        typeList.add(MyApplication.appContext.getResources().getString(R.string.type_V));
        typeList.add(MyApplication.appContext.getResources().getString(R.string.type_H));

        typeAdapter = new SpinnerAdapter(typeList);
        typeSpinner.setAdapter(typeAdapter);
        // Selection handling is left to TypeSelectListener, which gets this fragment so it can
        // read the public fields.
        typeSpinner.setOnItemSelectedListener(new TypeSelectListener(SettingsFragment.this));


        setTypeButton.setOnClickListener(new SetTypeClickListener(SettingsFragment.this));
        setXButton.setOnClickListener(new SetXClickListener(SettingsFragment.this));
        setYButton.setOnClickListener(new SetYClickListener(SettingsFragment.this));
        setZButton.setOnClickListener(new SetZClickListener(SettingsFragment.this));

        DeviceState frameParser = MyApplication.frameParser;
        BatteryInfo batteryInfo;
        // The assignment inside the condition runs only when frameParser is non-null. Either one
        // being null clears the serial field.
        if (frameParser != null && (batteryInfo = frameParser.batteryInfo) != null) {
            String deviceName = batteryInfo.deviceName;
            // A name that is empty or lacks MyApplication.devicePrefix leaves snEdit with the
            // layout's default text.
            if (deviceName != null && !deviceName.equals("") && deviceName.startsWith(MyApplication.devicePrefix)) {
                // Drops exactly three leading characters whatever the prefix length. A 7-character
                // matching name keeps its last 4 characters, while a name of 3 characters or fewer
                // is shown whole.
                if (deviceName.length() > 3) {
                    deviceName = deviceName.substring(3);
                }
                snEdit.setText(deviceName);
            }
        } else {
            snEdit.setText("");
        }

        // These fields start blank on each view creation. loadSettings later fills the location
        // and owner fields from batteryInfo.
        localEdit.setText("");
        owerEdit.setText("");
        wifiNameEdit.setText("");
        wifiPasswordEdit.setText("");
        domainNameEdit.setText("");
        portEdit.setText("");
        ok1Button=root.findViewById(R.id.ok_1);
        ok2Button=root.findViewById(R.id.ok_2);
        ok3Button=root.findViewById(R.id.ok_3);
        ok4Button=root.findViewById(R.id.ok_4);
        ok5Button=root.findViewById(R.id.ok_5);
        // Each of the five OK buttons gets its own save listener, which holds this fragment.
        ok1Button.setOnClickListener(new SnSaveClickListener(SettingsFragment.this));
        ok2Button.setOnClickListener(new LocationSaveClickListener(SettingsFragment.this));
        ok3Button.setOnClickListener(new OwerSaveClickListener(SettingsFragment.this));
        ok4Button.setOnClickListener(new WifiSaveListener(SettingsFragment.this));
        ok5Button.setOnClickListener(new ServerSaveListener(SettingsFragment.this));
        EditText inverter1TypeEdit = root.findViewById(R.id.inverter_1_type);
        setInverter1Button = root.findViewById(R.id.set_inverter_1_type);

        EditText inverter2TypeEdit = root.findViewById(R.id.inverter_2_type);
        setInverter2Button = root.findViewById(R.id.set_inverter_2_type);

        inverter1Spinner = root.findViewById(R.id.typeInverter1Spinner);
        inverter1Types = new ArrayList<>();
        // Seven entries. A device value sent to inverter1Spinner.setSelection must lie in 0..6 to
        // match one of them.
        inverter1Types.add(MyApplication.appContext.getResources().getString(R.string.type_inverter_1_v_1));
        inverter1Types.add(MyApplication.appContext.getResources().getString(R.string.type_inverter_1_v_2));
        inverter1Types.add(MyApplication.appContext.getResources().getString(R.string.type_inverter_1_v_3));
        inverter1Types.add(MyApplication.appContext.getResources().getString(R.string.type_inverter_1_v_4));
        inverter1Types.add(MyApplication.appContext.getResources().getString(R.string.type_inverter_1_v_5));
        inverter1Types.add(MyApplication.appContext.getResources().getString(R.string.type_inverter_1_v_6));
        inverter1Types.add(MyApplication.appContext.getResources().getString(R.string.type_inverter_1_v_7));

        inverter1Adapter = new SpinnerAdapter(inverter1Types);
        inverter1Spinner.setAdapter(inverter1Adapter);
        inverter1Spinner.setOnItemSelectedListener(new Inverter1SelectListener(SettingsFragment.this));
        // The set button goes through SetInverter1ClickListener, which holds this fragment.
        setInverter1Button.setOnClickListener(new SetInverter1ClickListener(SettingsFragment.this));

        inverter2Spinner = root.findViewById(R.id.typeInverter2Spinner);
        inverter2Types = new ArrayList<>();
        // Thirteen entries, indexed 0..12. They pair with the device's second inverter type in the
        // same way as the first list.
        inverter2Types.add(MyApplication.appContext.getResources().getString(R.string.type_inverter_2_v_1));
        inverter2Types.add(MyApplication.appContext.getResources().getString(R.string.type_inverter_2_v_2));
        inverter2Types.add(MyApplication.appContext.getResources().getString(R.string.type_inverter_2_v_3));
        inverter2Types.add(MyApplication.appContext.getResources().getString(R.string.type_inverter_2_v_4));
        inverter2Types.add(MyApplication.appContext.getResources().getString(R.string.type_inverter_2_v_5));
        inverter2Types.add(MyApplication.appContext.getResources().getString(R.string.type_inverter_2_v_6));
        inverter2Types.add(MyApplication.appContext.getResources().getString(R.string.type_inverter_2_v_7));
        inverter2Types.add(MyApplication.appContext.getResources().getString(R.string.type_inverter_2_v_8));
        inverter2Types.add(MyApplication.appContext.getResources().getString(R.string.type_inverter_2_v_9));
        inverter2Types.add(MyApplication.appContext.getResources().getString(R.string.type_inverter_2_v_10));
        inverter2Types.add(MyApplication.appContext.getResources().getString(R.string.type_inverter_2_v_11));
        inverter2Types.add(MyApplication.appContext.getResources().getString(R.string.type_inverter_2_v_12));
        inverter2Types.add(MyApplication.appContext.getResources().getString(R.string.type_inverter_2_v_13));

        inverter2Adapter = new SpinnerAdapter(inverter2Types);
        inverter2Spinner.setAdapter(inverter2Adapter);
        inverter2Spinner.setOnItemSelectedListener(new Inverter2SelectListener(SettingsFragment.this));
        setInverter2Button.setOnClickListener(new SetInverter2ClickListener(SettingsFragment.this));
        return root;
    }

    /**
     * With a selected device, two four-byte request frames are sent. Without one, only a short
     * toast appears. In both cases RefreshTask is posted 500 ms later.
     */
    @Override
    public void onRefresh() {
        if (MyApplication.curSelectedDevice != null) {
            // Send two request frames to the connected device
            BleProtocol.INSTANCE.clearFrame();
            byte[] frame = BleProtocol.INSTANCE.frame;
            frame[0] = 0x55;
            frame[1] = (byte) 0x04;
            frame[2] = (byte) 0x86;
            frame[3] = (byte) 0xaa;
            // The two sends run back to back on the calling thread, first the 0x86 request and
            // then the 0xa0 request.
            BleHelper.INSTANCE.sendData(frame);
            BleProtocol.INSTANCE.clearFrame();
            frame = BleProtocol.INSTANCE.frame;
            frame[0] = 0x55;
            frame[1] = (byte) 0x04;
            frame[2] = (byte) 0xa0;
            frame[3] = (byte) 0xaa;
            BleHelper.INSTANCE.sendData(frame);
        } else {
            Toast.makeText(MyApplication.appContext,"请先要连接设备",Toast.LENGTH_SHORT).show();
        }
        // A Handler made with no arguments binds to the calling thread's looper.
        // SwipeRefreshLayout calls onRefresh on the UI thread.
        new Handler().postDelayed(new RefreshTask(SettingsFragment.this), 500);
    }

    /**
     * Built once while the fragment is constructed and shared by every method that sends 102 or
     * 200.
     */
    public Handler handler = new SettingsHandler(SettingsFragment.this);

    /**
     * Reads X and Z from their fields, checks their ranges, and sends them with the current sensor
     * type. The Y text view is not read, and the third value sent is always 0.
     */
    public void applyCoordinates() {
        // When isReady is false, nothing is checked or sent; the password screen opens instead.
        if (!MyApplication.isReady) {
            Intent i = new Intent(MyApplication.appContext, PwdActivity.class);
            startActivity(i);
        } else {
            int X;
            // An empty field counts as 0. Text that is not an integer shows tip_2 like a value
            // out of range.
            if (valueXEdit.getText() == null || valueXEdit.getText().toString().equals("")) {
                X = 0;
            } else {
                try {
                    X = Integer.parseInt(valueXEdit.getText().toString());
                } catch (NumberFormatException e) {
                    X = -1;
                }
                // Valid X is 0..180 inclusive. Input "181", "-5" or "abc" shows tip_2 and stops
                // before anything is sent.
                if (X < 0 || X > 180) {
                    Toast.makeText(MyApplication.appContext, MyApplication.appContext.getResources().getString(R.string.tip_2), Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            int Z;
            if (valueZEdit.getText() == null || valueZEdit.getText().toString().equals("")) {
                Z = 0;
            } else {
                try {
                    Z = Integer.parseInt(valueZEdit.getText().toString());
                } catch (NumberFormatException e) {
                    Z = Integer.MIN_VALUE;
                }
                // Valid Z is -180..180. Non-integer text becomes Integer.MIN_VALUE, so it always
                // fails this check.
                if (Z < -180 || Z > 180) {
                    Toast.makeText(MyApplication.appContext, MyApplication.appContext.getResources().getString(R.string.tip_2), Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            // Reads frameParser without a null check, so a device state must already exist here.
            int sensorId = MyApplication.frameParser.sensorSettings.typeIndex;
            // X travels with an offset of 180: input 30 is sent as 210, and an empty field is sent
            // as 180. Z is sent unchanged.
            BleProtocol.INSTANCE.setSensor(sensorId, X + 180,0,Z);

            // setSensor has already been called at this point. Only the status message depends on
            // whether a device is selected.
            if (MyApplication.curSelectedDevice != null) {
                statusText = MyApplication.appContext.getResources().getString(R.string.tip_set_ok);
            } else {
                statusText = MyApplication.appContext.getResources().getString(R.string.tip_1);
            }
            // statusText is assigned before message 102 is posted, so it is already set when the
            // handler processes 102.
            handler.sendEmptyMessage(102);
        }
    }
    /**
     * Sends inverter 1's stored type, or opens the password screen while isReady is false.
     * frameParser must be non-null.
     */
    public void applyInverterType1() {
        if (!MyApplication.isReady) {
            Intent i = new Intent(MyApplication.appContext, PwdActivity.class);
            startActivity(i);
        } else {
            // Sends inverter 1's spinner position, kept in sensorSettings.inverterType1.
            int type = MyApplication.frameParser.sensorSettings.inverterType1;
            BleProtocol.INSTANCE.setInverterType1(type);
        }
    }
    /**
     * Mirrors applyInverterType1 for the second inverter, with the same isReady gate and the same
     * need for frameParser.
     */
    public void applyInverterType2() {
        if (!MyApplication.isReady) {
            Intent i = new Intent(MyApplication.appContext, PwdActivity.class);
            startActivity(i);
        } else {
            // Uses sensorSettings.inverterType2, the same way applyInverterType1 uses type 1.
            int type = MyApplication.frameParser.sensorSettings.inverterType2;
            BleProtocol.INSTANCE.setInverterType2(type);
        }
    }
    /**
     * Copies the latest parsed device state into the fragment's fields. Reads frameParser and
     * batteryInfo without null checks, so both must be set before this runs.
     */
    public static void loadSettings(SettingsFragment fragment) {
        // Reverses the 180 offset from applyCoordinates: a stored sensorX of 210 shows as 30.
        fragment.valueXEdit.setText(new StringBuilder("").append(MyApplication.frameParser.sensorSettings.sensorX-180).toString());
        // Sensor type 0 selects the first type entry. Any other value selects the second.
        if (MyApplication.frameParser.sensorSettings.getSensorType() == 0) {
            fragment.typeSpinner.setSelection(0);
        } else {
            fragment.typeSpinner.setSelection(1);
        }
        DeviceState frameParser = MyApplication.frameParser;
        BatteryInfo batteryInfo;
        if (frameParser != null && (batteryInfo = frameParser.batteryInfo) != null) {
            String deviceName = batteryInfo.deviceName;
            // Uses the same prefix and three-character rule as onCreateView, so both paths show
            // the same serial text.
            if (deviceName != null && !deviceName.equals("") && deviceName.startsWith(MyApplication.devicePrefix)) {
                if (deviceName.length() > 3) {
                    deviceName = deviceName.substring(3);
                }
                fragment.snEdit.setText(deviceName);
            }
        } else {
            fragment.snEdit.setText("");
        }
        // Location and owner overwrite whatever the user has typed into those fields.
        fragment.localEdit.setText(MyApplication.frameParser.batteryInfo.getLocation());
        fragment.owerEdit.setText(MyApplication.frameParser.batteryInfo.getOwner());
        // The device's inverter types are used as list positions. They index inverter1Types (7
        // entries) and inverter2Types (13 entries).
        fragment.inverter1Spinner.setSelection(MyApplication.frameParser.sensorSettings.getDeviceInverterType1());
        fragment.inverter2Spinner.setSelection(MyApplication.frameParser.sensorSettings.getDeviceInverterType2());
    }
    /**
     * Any state that is not a DeviceState throws ClassCastException on the cast.
     */
    @Override
    public void onStateChanged(ListenerHolder state) {
        SensorSettings sensorSettings = ((DeviceState)state).sensorSettings;
        // Views are not touched here. All updates are left to handler through message 200.
        handler.sendEmptyMessage(200);
    }
    /**
     * The host activity must implement this interface, or onAttach throws.
     */
    public interface OnFragmentInteractionListener {}
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            final OnFragmentInteractionListener listener = (OnFragmentInteractionListener) context;
            Log.e("TAG","*******************************onAttach");
        } else {
            // Attaching to a context that lacks OnFragmentInteractionListener fails at once with a
            // RuntimeException naming that context.
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }
}
