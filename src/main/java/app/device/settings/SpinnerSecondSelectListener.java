package app.device.settings;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.zenberex.www.tianpower.MyApplication;

import util.log.LogUtil;

public class SpinnerSecondSelectListener implements AdapterView.OnItemSelectedListener {
    private final SettingsFragment owner;

    public SpinnerSecondSelectListener(SettingsFragment owner) {
        this.owner = owner;
    }

    /**
     * Stores the spinner position into typeIndex, not the item text. typeAdapter's item is read
     * only for logging, so positions must keep its order.
     */
    @Override
    public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        Log.e("TAG", LogUtil.startBuilder(">>>>>>>>>>>>>>>").append((Object) owner.typeAdapter.items.get(arg2)).toString());
        MyApplication.frameParser.counters.typeIndex = arg2;
    }
    @Override
    public void onNothingSelected(AdapterView<?> arg0) {
        Log.e("TAG",">>>>>>>>>>>>>>>onNothingSelected");
    }
}
