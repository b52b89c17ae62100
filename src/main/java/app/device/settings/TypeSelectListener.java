/*
 * Spinner listener that records the chosen type position in the app-wide sensor settings.
 */
package app.device.settings;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.zenberex.www.tianpower.MyApplication;

import util.log.LogUtil;

public class TypeSelectListener implements AdapterView.OnItemSelectedListener {
    private final SettingsFragment owner;

    public TypeSelectListener(SettingsFragment owner) {
        this.owner = owner;
    }

    /**
     * Stores the spinner position into typeIndex, not the item text. typeAdapter's item is read
     * only for logging, so positions must keep its order.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // An out-of-range position throws in this lookup before typeIndex changes; LogUtil only
        // builds the log text.
        Log.e("TAG", LogUtil.startBuilder(">>>>>>>>>>>>>>>").append(owner.typeAdapter.items.get(position)).toString());
        MyApplication.frameParser.sensorSettings.typeIndex = position;
    }
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // typeIndex keeps its last value.
        Log.e("TAG",">>>>>>>>>>>>>>>onNothingSelected");
    }
}
