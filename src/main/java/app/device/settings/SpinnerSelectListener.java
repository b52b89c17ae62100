package app.device.settings;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.zenberex.www.tianpower.MyApplication;

public class SpinnerSelectListener implements AdapterView.OnItemSelectedListener {
    private final SettingsFragment owner;

    public SpinnerSelectListener(SettingsFragment owner) {
        this.owner = owner;
    }

    /**
     * Stores the spinner position into inverterType2, not the item text. The text is read only for
     * logging, so positions must follow inverter2Adapter's order.
     */
    @Override
    public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        Log.e("TAG673", ">>>>>>>>>>>>>>>" + arg2);
        String s = String.valueOf(owner.inverter2Adapter.items.get(arg2));
        Log.e("TAG674", ">>>>>>>>>>>>>>>" + s);
        MyApplication.frameParser.counters.inverterType2 = arg2;
    }
    @Override
    public void onNothingSelected(AdapterView<?> arg0) {
       Log.e("TAG",">>>>>>>>>>>>>>>onNothingSelected");
    }
}
