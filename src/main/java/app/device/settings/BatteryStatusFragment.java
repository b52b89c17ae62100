/*
 * Shows a battery summary for the selected device and keeps it current from state callbacks. Each
 * onStateChanged call stores the device's BatteryInfo in shouyeBean and sends message 200 to
 * statusHandler, so redrawing happens on that handler's looper rather than inside the callback.
 * updateViews fills the text views from that snapshot, from the cell voltage extremes in
 * MyApplication.frameParser and from the status bit texts in MyApplication.statusFormatter. When
 * no device is selected, it writes "--" placeholders instead. A pull to refresh asks the device
 * for its software version and schedules RefreshStopTask after 500 ms. The view fields are null
 * until onCreateView runs, so updateViews and setProgress depend on it having run first.
 */
package app.device.settings;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import ble.protocol.BleProtocol;
import app.ble.listener.ListenerHolder;
import app.ble.listener.StateListener;
import com.zenberex.www.tianpower.MyApplication;
import com.jizhi.www.nadu.power.R;
import device.status.BatteryInfo;
import device.status.DeviceState;
import util.log.LogUtil;

import java.text.DecimalFormat;

public class BatteryStatusFragment extends Fragment
        implements SwipeRefreshLayout.OnRefreshListener, StateListener {
    public TextView m_txt_sn;
    public TextView m_txt_state_charge;
    public TextView m_txt_state_discharge;
    public TextView m_txt_ChargeLimitCurrent;
    public TextView m_txt_Charge_MOSFET;
    public TextView m_txt_disCharge_MOSFET;
    public TextView m_txt_GyroSensor;
    public TextView m_txt_dianya;
    public TextView m_txt_dianliu;
    public TextView m_txt_max;
    public TextView m_txt_min;
    /**
     * Shows batteryTemperature with a °C suffix, as set in updateViews.
     */
    public TextView m_txt_average;
    public TextView m_txt_soc;
    public TextView rongliang;
    public TextView m_txt_software_version;
    public TextView m_txt_hardware_version;
    public TextView m_txt_state;
    public SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Bar whose width setProgress scales; its parent must be a RelativeLayout because setProgress
     * casts its layout params to RelativeLayout.LayoutParams.
     */
    public ImageView bettery_process;

    public TextView m_txt_ower;
    public TextView m_txt_location;

    /**
     * Latest snapshot stored by onStateChanged; it is null until the first callback, and while it
     * stays null updateViews returns without drawing even with a device selected.
     */
    public BatteryInfo shouyeBean=null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers for state callbacks. The matching removal is in onDetach(), so callbacks can
        // arrive at any time between the two.
        MyApplication.frameParser.addObserver(this);
        if (getArguments() != null) {
            String mParam1 = getArguments().getString("param1");
            String mParam2 = getArguments().getString("param2");
        }
    }

    @Override
    public void onRefresh() {

        // Without a selected device no request is sent and only a short toast appears.
        if (MyApplication.curSelectedDevice == null) {
            Toast toast = Toast.makeText(MyApplication.appContext,
                    "请先要连接设备", Toast.LENGTH_SHORT);
            toast.show();
        }else{
            // The reply is not awaited here.
            BleProtocol.INSTANCE.requestSoftVersion();
        }

        // Runs in both branches, so the spinner is scheduled to stop 500 ms later whether or not a
        // request went out; the new Handler uses the calling thread's looper.
        new Handler().postDelayed(new RefreshStopTask(this), 500);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_1, container, false);

        // Must be assigned before setProgress(1.0f) below, which reads this view's layout params.
        bettery_process = view.findViewById(R.id.bettery_process);

        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);

        m_txt_soc = view.findViewById(R.id.soc);
        m_txt_sn = view.findViewById(R.id.txt_sn);
        m_txt_state_charge = view.findViewById(R.id.txt_state_charge);
        m_txt_state_discharge = view.findViewById(R.id.txt_state_discharge);
        m_txt_Charge_MOSFET = view.findViewById(R.id.txt_Charge_MOSFET);
        m_txt_disCharge_MOSFET = view.findViewById(R.id.txt_disCharge_MOSFET);

        m_txt_ChargeLimitCurrent = view.findViewById(R.id.txt_ChargeLimitCurrent);
        m_txt_GyroSensor = view.findViewById(R.id.txt_GyroSensor);
        m_txt_dianya = view.findViewById(R.id.txt_dianya);
        m_txt_dianliu = view.findViewById(R.id.txt_dianliu);

        m_txt_max = view.findViewById(R.id.txt_highest);
        m_txt_min = view.findViewById(R.id.txt_lowest);
        m_txt_average = view.findViewById(R.id.txt_average);

        rongliang = view.findViewById(R.id.rongliang);
        m_txt_software_version = view.findViewById(R.id.txt_software_version);
        m_txt_hardware_version = view.findViewById(R.id.txt_hardware_version);

        m_txt_state = view.findViewById(R.id.txt_state);
        m_txt_ower = view.findViewById(R.id.txt_ower);
        m_txt_location = view.findViewById(R.id.txt_location);

        // Starts the bar at full width until a real SOC arrives.
        setProgress(1.0f);

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the empty BatteryStatusListener interface, otherwise attaching
        // fails with a RuntimeException.
        if (!(context instanceof BatteryStatusListener)) {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        MyApplication.frameParser.removeObserver(this);
    }

    /**
     * Marker interface with no methods; onAttach only checks that the host implements it.
     */
    public interface BatteryStatusListener {
    }

    /**
     * Sets the bar width to percent of 136 dp converted to pixels, with the pixel value truncated
     * to int before scaling. At density 2.0, 136 dp is 272 px, so 0.8 gives (int) 217.6 = 217 px
     * and 0.0 gives 0. Values outside 0 to 1 are not clamped.
     */
    public void setProgress(float percent) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bettery_process
                .getLayoutParams();
        params.width = (int) (percent * ((int) (TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 136, MyApplication.appContext
                        .getResources().getDisplayMetrics()))));
        bettery_process.setLayoutParams(params);
    }

    /**
     * Created during field initialization with this fragment; onStateChanged sends it message 200
     * so redraws run on its looper.
     */
    public Handler statusHandler = new BatteryStatusHandler(this);

    /**
     * Has three outcomes. With no selected device it writes placeholders and an empty bar. With a
     * device but no snapshot yet it returns and leaves the views as they were. Otherwise it fills
     * every view.
     */
    public final void updateViews() {
        if (MyApplication.curSelectedDevice != null) {
            if (shouyeBean == null){
                Log.e("TAG", ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>shouyeBean==null");
                return;
            }
            // df keeps at least one integer digit and exactly three decimals, so 3.2 prints as
            // 3.200; df2 rounds to a whole number, so 79.6 prints as 80.
            DecimalFormat df = new DecimalFormat("#0.000");
            DecimalFormat df2 = new DecimalFormat("#0");
            Log.e("TAG", ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>shouyeBean!=null");
            m_txt_soc.setText(LogUtil.startBuilder("SOC:")
                    .append(df2.format(shouyeBean.soc)).append("%").toString());
            // soc is a percentage, so 80 becomes 0.8 of the bar width.
            setProgress(shouyeBean.soc / 100.0f);
            m_txt_sn.setText(LogUtil.startBuilder("")
                    .append(shouyeBean.deviceName).toString());
            m_txt_ower.setText(LogUtil.startBuilder("")
                    .append(shouyeBean.owner).toString());
            m_txt_location.setText(LogUtil.startBuilder("")
                    .append(shouyeBean.location).toString());
            m_txt_state_charge.setText(LogUtil.startBuilder("")
                    .append(shouyeBean.chargeState).toString());
            m_txt_state_discharge.setText(LogUtil.startBuilder("")
                    .append(shouyeBean.dischargeState).toString());
            m_txt_Charge_MOSFET.setText(LogUtil.startBuilder("")
                    .append(shouyeBean.chargeMosState).toString());
            m_txt_disCharge_MOSFET.setText(LogUtil.startBuilder("")
                    .append(shouyeBean.dischargeMosState).toString());
            m_txt_ChargeLimitCurrent.setText(LogUtil.startBuilder("")
                    .append(shouyeBean.chargeLimitState).toString());

            // Only the value 1 shows the enable string; 0 or any other value shows disable.
            if (shouyeBean.gyroAntiTheftState == 1) {
                m_txt_GyroSensor.setText(MyApplication.appContext
                        .getResources().getString(R.string.enable));
            } else {
                m_txt_GyroSensor.setText(MyApplication.appContext
                        .getResources().getString(R.string.disable));
            }

            m_txt_dianya.setText(LogUtil.startBuilder("")
                    .append(shouyeBean.totalVoltage).append("V").toString());
            // batteryCurrent is divided by 100, so a raw 1250 is shown as 12.5A.
            m_txt_dianliu.setText(LogUtil.startBuilder("")
                    .append(shouyeBean.batteryCurrent / 100.0f).append("A").toString());
            // Max and min cell voltages come from the parser's shared electricalData rather than
            // from shouyeBean.
            m_txt_max.setText(LogUtil.startBuilder("")
                    .append(df.format(MyApplication.frameParser.electricalData.maxCellVoltage))
                    .append("V").toString());
            m_txt_min.setText(LogUtil.startBuilder("")
                    .append(df.format(MyApplication.frameParser.electricalData.minCellVoltage))
                    .append("V").toString());
            m_txt_average.setText(LogUtil.startBuilder("")
                    .append(shouyeBean.batteryTemperature).append("°C").toString());
            // fullCapacity is rounded to whole amp-hours by df2.
            rongliang.setText(LogUtil.startBuilder("")
                    .append(df2.format(shouyeBean.fullCapacity)).append("Ah").toString());
            m_txt_software_version.setText(LogUtil.startBuilder("")
                    .append(shouyeBean.softwareVersion).toString());
            m_txt_hardware_version.setText(LogUtil.startBuilder("")
                    .append(shouyeBean.hardwareVersion).toString());

            // Builds five status lines in a fixed order: voltage, current, temperature, alarm,
            // then FET status. The text is stored back on the snapshot before it is shown.
            shouyeBean.note = MyApplication.statusFormatter.buildVoltageText(
                    MyApplication.statusFormatter.voltageStatus.bitValues)
                    + "\n"
                    + MyApplication.statusFormatter.buildChargeText(
                    MyApplication.statusFormatter.currentStatus.bitValues)
                    + "\n"
                    + MyApplication.statusFormatter.buildTemperatureText(
                    MyApplication.statusFormatter.temperatureStatus.bitValues)
                    + "\n"
                    + MyApplication.statusFormatter.buildAlarmText(
                    MyApplication.statusFormatter.alarmStatus.bitValues)
                    + "\n"
                    + MyApplication.statusFormatter.buildSwitchText(
                    MyApplication.statusFormatter.fetStatus.bitValues);

            m_txt_state.setText(LogUtil.startBuilder("").append(shouyeBean.note)
                    .toString());
        } else {
            // Placeholder branch: every text view shows "--" with its unit, and the bar width
            // drops to zero.
            Log.e("TAG", ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>MyApplication.curSelectedDevice==null");
            m_txt_soc.setText("SOC:--%");
            setProgress(0.0f);
            m_txt_sn.setText("--");
            m_txt_ower.setText("--");
            m_txt_location.setText("--");
            m_txt_state_charge.setText("--");
            m_txt_state_discharge.setText("--");
            m_txt_Charge_MOSFET.setText("--");
            m_txt_disCharge_MOSFET.setText("--");
            m_txt_ChargeLimitCurrent.setText("--");
            m_txt_GyroSensor.setText("--");
            m_txt_dianya.setText("--V");
            m_txt_dianliu.setText("--A");
            m_txt_max.setText("--V");
            m_txt_min.setText("--V");
            m_txt_average.setText("--°C");
            rongliang.setText("--Ah");
            m_txt_software_version.setText("--");
            m_txt_hardware_version.setText("--");
            // Only the note is cleared, and only when a snapshot exists; the snapshot itself is
            // kept.
            if (shouyeBean != null) shouyeBean.note="";
            m_txt_state.setText("--");
        }

    }

    /**
     * Static wrapper that forwards to updateViews, matching the one CellDataHandler uses for
     * CellDataFragment.
     */
    public static void refreshFromHandler(BatteryStatusFragment fragment) {
        fragment.updateViews();
    }

    @Override
    public void onStateChanged(ListenerHolder holder) {
        // The holder must be a DeviceState; any other ListenerHolder makes this cast throw
        // ClassCastException.
        DeviceState deviceState = (DeviceState) holder;
        // Only the reference is stored here; the views change later, when statusHandler processes
        // message 200.
        this.shouyeBean = deviceState.batteryInfo;
        statusHandler.sendEmptyMessage(200);
    }



}
