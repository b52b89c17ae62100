/*
 * Shows per-cell voltages and temperature readings for the selected device and redraws them
 * whenever the frame parser reports a state change. Each onStateChanged call sends message 200 to
 * cellDataHandler. CellDataHandler then calls refreshFromHandler and updateCellViews on that
 * handler's looper. updateCellViews reads every value directly from
 * MyApplication.frameParser.electricalData, or writes "--" when no device is selected. An expand
 * button shows or hides the dianxinLayout section through DianxinToggleListener, and a pull to
 * refresh only clears its spinner after 500 ms. The view fields are null until onCreateView has
 * run.
 */
package app.device.settings;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.ble.listener.ListenerHolder;
import app.ble.listener.StateListener;
import com.zenberex.www.tianpower.MyApplication;
import com.jizhi.www.nadu.power.R;
import device.status.DeviceState;
import device.status.ElectricalData;
import util.log.LogUtil;

import java.text.DecimalFormat;

public class CellDataFragment extends Fragment
        implements SwipeRefreshLayout.OnRefreshListener, StateListener {

    /**
     * Section that expandButton shows or hides through DianxinToggleListener.
     */
    public LinearLayout dianxinLayout;
    public Button expandButton;
    public ElectricalData detailInfo;
    public SwipeRefreshLayout refreshLayout;

    /**
     * Highest cell voltage, lowest cell voltage and their difference, each printed with three
     * decimals and no unit.
     */
    public TextView maxVoltText;
    public TextView minVoltText;
    public TextView maxVoltDiffText;
    /**
     * cellVoltageN shows cellArray[N-1], so these sixteen views cover indices 0 through 15.
     */
    public TextView cellVoltage1;
    public TextView cellVoltage2;
    public TextView cellVoltage3;
    public TextView cellVoltage4;
    public TextView cellVoltage5;
    public TextView cellVoltage6;
    public TextView cellVoltage7;
    public TextView cellVoltage8;
    public TextView cellVoltage9;
    public TextView cellVoltage10;
    public TextView cellVoltage11;
    public TextView cellVoltage12;
    public TextView cellVoltage13;
    public TextView cellVoltage14;
    public TextView cellVoltage15;
    public TextView cellVoltage16;

    /**
     * Temperature views; updateCellViews writes their raw values with no formatting or unit,
     * unlike the voltage views.
     */
    public TextView envTempText;
    public TextView mosTempText;
    public TextView tempMaxText;
    public TextView tempMinText;
    public TextView tempDiffText;
    public TextView temp1Text;
    public TextView temp2Text;
    public TextView temp3Text;
    public TextView temp4Text;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers for state callbacks; the registration is removed again in onDetach().
        MyApplication.frameParser.addObserver(this);
        Log.e("TAG", "*******************************onCreate");
        if (getArguments() != null) {
            String mParam1 = getArguments().getString("param1");
            String mParam2 = getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_2, container, false);
        refreshLayout = (SwipeRefreshLayout) view
                .findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setOnRefreshListener(this);
        expandButton = (Button) view.findViewById(R.id.dianxin_btn);
        dianxinLayout = (LinearLayout) view.findViewById(R.id.dianxin_layout);

        // The listener reads dianxinLayout on each click, so that field must already be assigned,
        // as on the line above, before any click can arrive.
        expandButton.setOnClickListener(new DianxinToggleListener(this));

        maxVoltText = (TextView) view.findViewById(R.id.max_volt);
        minVoltText = (TextView) view.findViewById(R.id.min_volt);
        maxVoltDiffText = (TextView) view.findViewById(R.id.max_volt_diff);

        cellVoltage1 = (TextView) view.findViewById(R.id.bettery_1);
        cellVoltage2 = (TextView) view.findViewById(R.id.bettery_2);
        cellVoltage3 = (TextView) view.findViewById(R.id.bettery_3);
        cellVoltage4 = (TextView) view.findViewById(R.id.bettery_4);
        cellVoltage5 = (TextView) view.findViewById(R.id.bettery_5);
        cellVoltage6 = (TextView) view.findViewById(R.id.bettery_6);
        cellVoltage7 = (TextView) view.findViewById(R.id.bettery_7);
        cellVoltage8 = (TextView) view.findViewById(R.id.bettery_8);
        cellVoltage9 = (TextView) view.findViewById(R.id.bettery_9);
        cellVoltage10 = (TextView) view.findViewById(R.id.bettery_10);
        cellVoltage11 = (TextView) view.findViewById(R.id.bettery_11);
        cellVoltage12 = (TextView) view.findViewById(R.id.bettery_12);
        cellVoltage13 = (TextView) view.findViewById(R.id.bettery_13);
        cellVoltage14 = (TextView) view.findViewById(R.id.bettery_14);
        cellVoltage15 = (TextView) view.findViewById(R.id.bettery_15);
        cellVoltage16 = (TextView) view.findViewById(R.id.bettery_16);

        envTempText = (TextView) view.findViewById(R.id.temp_huanjing);
        mosTempText = (TextView) view.findViewById(R.id.temp_mos);
        tempMaxText = (TextView) view.findViewById(R.id.temp_max);
        tempMinText = (TextView) view.findViewById(R.id.temp_min);
        tempDiffText = (TextView) view.findViewById(R.id.temp_diff);
        temp1Text = (TextView) view.findViewById(R.id.temp_1);
        temp2Text = (TextView) view.findViewById(R.id.temp_2);
        temp3Text = (TextView) view.findViewById(R.id.temp_3);
        temp4Text = (TextView) view.findViewById(R.id.temp_4);

        return view;

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the empty CellDataListener interface, otherwise attaching fails
        // with a RuntimeException.
        if (!(context instanceof CellDataListener)) {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Marker interface with no methods; onAttach only checks that the host implements it.
     */
    public interface CellDataListener {
    }

    @Override
    public void onRefresh() {

        // Unlike BatteryStatusFragment.onRefresh, no request is sent in either case; a toast
        // appears only when no device is selected.
        if (MyApplication.curSelectedDevice == null) {
            Toast toast = Toast
                    .makeText(MyApplication.appContext, "请先要连接设备", Toast.LENGTH_SHORT);
            toast.show();
        }

        // Posted in every case, so CellRefreshStopRunnable turns off the refreshLayout spinner 500
        // ms after each pull.
        new Handler().postDelayed(new CellRefreshStopRunnable(this), 500);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        MyApplication.frameParser.removeObserver(this);
    }

    /**
     * Created during field initialization, so it is bound to the looper of the thread that
     * constructs the fragment; message 200 makes it call refreshFromHandler.
     */
    public Handler cellDataHandler = new CellDataHandler(this);

    @Override
    public void onStateChanged(ListenerHolder holder) {
        if (detailInfo != null) {
            final DeviceState deviceState = (DeviceState) holder;
            detailInfo = deviceState.electricalData;
        }

        // Sent on every call, so each state change schedules a full redraw from the parser's
        // shared data.
        cellDataHandler.sendEmptyMessage(200);

    }

    /**
     * Static entry point that CellDataHandler calls for message 200.
     */
    public static void refreshFromHandler(CellDataFragment fragment) {
        fragment.updateCellViews();
    }

    /**
     * With a device selected, voltage views are filled only when cellArray is non-null and
     * non-empty and otherwise keep their previous text; temperature views are filled in either
     * case. Without a device, every view shows "--".
     */
    public final void updateCellViews() {
        if (MyApplication.curSelectedDevice != null) {
            // Once this check passes, indices 0 through 15 are read unconditionally, so the array
            // must hold at least 16 entries.
            if (MyApplication.frameParser.electricalData.cellArray != null && MyApplication.frameParser.electricalData.cellArray.length > 0) {
                // Three fixed decimals, so 3.25 shows as 3.250 and 0.0123 as 0.012.
                DecimalFormat df = new DecimalFormat("#0.000");
                maxVoltText.setText(LogUtil.startBuilder("")
                        .append(df.format(MyApplication.frameParser.electricalData.maxCellVoltage))
                        .toString());
                minVoltText.setText(LogUtil.startBuilder("")
                        .append(df.format(MyApplication.frameParser.electricalData.minCellVoltage))
                        .toString());
                // cellVoltageDiff is shown as the parser holds it rather than computed here from
                // max minus min.
                maxVoltDiffText.setText(LogUtil.startBuilder("")
                        .append(df.format(MyApplication.frameParser.electricalData.cellVoltageDiff)).toString());

                cellVoltage1.setText(LogUtil.startBuilder("")
                        .append(df.format(MyApplication.frameParser.electricalData.cellArray[0].value))
                        .toString());
                cellVoltage2.setText(LogUtil.startBuilder("")
                        .append(df.format(MyApplication.frameParser.electricalData.cellArray[1].value))
                        .toString());
                cellVoltage3.setText(LogUtil.startBuilder("")
                        .append(df.format(MyApplication.frameParser.electricalData.cellArray[2].value))
                        .toString());
                cellVoltage4.setText(LogUtil.startBuilder("")
                        .append(df.format(MyApplication.frameParser.electricalData.cellArray[3].value))
                        .toString());
                cellVoltage5.setText(LogUtil.startBuilder("")
                        .append(df.format(MyApplication.frameParser.electricalData.cellArray[4].value))
                        .toString());
                cellVoltage6.setText(LogUtil.startBuilder("")
                        .append(df.format(MyApplication.frameParser.electricalData.cellArray[5].value))
                        .toString());
                cellVoltage7.setText(LogUtil.startBuilder("")
                        .append(df.format(MyApplication.frameParser.electricalData.cellArray[6].value))
                        .toString());
                cellVoltage8.setText(LogUtil.startBuilder("")
                        .append(df.format(MyApplication.frameParser.electricalData.cellArray[7].value))
                        .toString());
                cellVoltage9.setText(LogUtil.startBuilder("")
                        .append(df.format(MyApplication.frameParser.electricalData.cellArray[8].value))
                        .toString());
                cellVoltage10.setText(LogUtil.startBuilder("")
                        .append(df.format(MyApplication.frameParser.electricalData.cellArray[9].value))
                        .toString());
                cellVoltage11.setText(LogUtil.startBuilder("")
                        .append(df.format(MyApplication.frameParser.electricalData.cellArray[10].value))
                        .toString());
                cellVoltage12.setText(LogUtil.startBuilder("")
                        .append(df.format(MyApplication.frameParser.electricalData.cellArray[11].value))
                        .toString());
                cellVoltage13.setText(LogUtil.startBuilder("")
                        .append(df.format(MyApplication.frameParser.electricalData.cellArray[12].value))
                        .toString());
                cellVoltage14.setText(LogUtil.startBuilder("")
                        .append(df.format(MyApplication.frameParser.electricalData.cellArray[13].value))
                        .toString());
                cellVoltage15.setText(LogUtil.startBuilder("")
                        .append(df.format(MyApplication.frameParser.electricalData.cellArray[14].value))
                        .toString());
                cellVoltage16.setText(LogUtil.startBuilder("")
                        .append(df.format(MyApplication.frameParser.electricalData.cellArray[15].value))
                        .toString());


            }
            // Outside the cellArray check, so temperatures update even when no cell voltages have
            // arrived.
            envTempText.setText(LogUtil.startBuilder("")
                    .append(MyApplication.frameParser.electricalData.ambientTemperature)
                    .toString());
            mosTempText.setText(LogUtil.startBuilder("")
                    .append(MyApplication.frameParser.electricalData.mosTemperature).toString());
            tempMaxText.setText(LogUtil.startBuilder("")
                    .append(MyApplication.frameParser.electricalData.maxTemperature).toString());
            tempMinText.setText(LogUtil.startBuilder("")
                    .append(MyApplication.frameParser.electricalData.minTemperature).toString());
            tempDiffText.setText(LogUtil.startBuilder("")
                    .append(MyApplication.frameParser.electricalData.temperatureDiff).toString());

            temp1Text.setText(LogUtil.startBuilder("")
                    .append(MyApplication.frameParser.electricalData.temperature1).toString());
            temp2Text.setText(LogUtil.startBuilder("")
                    .append(MyApplication.frameParser.electricalData.temperature2).toString());
            temp3Text.setText(LogUtil.startBuilder("")
                    .append(MyApplication.frameParser.electricalData.temperature3)
                    .toString());
            temp4Text.setText(LogUtil.startBuilder("")
                    .append(MyApplication.frameParser.electricalData.temperature4).toString());

        } else {
            // Every text view, voltages and temperatures alike, is reset to "--".
            maxVoltText.setText("--");
            minVoltText.setText("--");
            maxVoltDiffText.setText("--");

            cellVoltage1.setText("--");
            cellVoltage2.setText("--");
            cellVoltage3.setText("--");
            cellVoltage4.setText("--");
            cellVoltage5.setText("--");
            cellVoltage6.setText("--");
            cellVoltage7.setText("--");
            cellVoltage8.setText("--");
            cellVoltage9.setText("--");
            cellVoltage10.setText("--");
            cellVoltage11.setText("--");
            cellVoltage12.setText("--");
            cellVoltage13.setText("--");
            cellVoltage14.setText("--");
            cellVoltage15.setText("--");
            cellVoltage16.setText("--");

            envTempText.setText("--");
            mosTempText.setText("--");
            tempMaxText.setText("--");
            tempMinText.setText("--");
            tempDiffText.setText("--");

            temp1Text.setText("--");
            temp2Text.setText("--");
            temp3Text.setText("--");
            temp4Text.setText("--");
        }

    }

}
