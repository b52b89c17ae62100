/*
 * Spinner listener that records the second inverter type choice in the app-wide sensor settings
 * held by MyApplication.frameParser.
 */
package app.device.settings;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.zenberex.www.tianpower.MyApplication;

public class Inverter2SelectListener implements AdapterView.OnItemSelectedListener {
    /**
     * Read only to look up the adapter item for logging.
     */
    private final SettingsFragment owner;

    public Inverter2SelectListener(SettingsFragment owner) {
        this.owner = owner;
    }

    /**
     * Stores the spinner position into inverterType2, not the item text. The text is read only for
     * logging, so positions must follow inverter2Adapter's order.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        Log.e("TAG", ">>>>>>>>>>>>>>>" + position);
        // String.valueOf turns a null item into "null" instead of throwing, but an out-of-range
        // position still throws here, before inverterType2 is changed.
        String s = String.valueOf(owner.inverter2Adapter.items.get(position));
        Log.e("TAG", ">>>>>>>>>>>>>>>" + s);
        MyApplication.frameParser.sensorSettings.inverterType2 = position;
    }
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
       Log.e("TAG",">>>>>>>>>>>>>>>onNothingSelected");
    }
}
