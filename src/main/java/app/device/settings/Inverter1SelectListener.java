/*
 * Spinner listener that records the first inverter type choice in app-wide sensor settings; this
 * class itself sends nothing to a device.
 */
package app.device.settings;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.zenberex.www.tianpower.MyApplication;

/**
 * Stores the chosen spinner position in MyApplication.frameParser.sensorSettings.inverterType1, which is
 * shared app-wide state, not fragment state.
 */
public class Inverter1SelectListener implements AdapterView.OnItemSelectedListener {
    /**
     * Read only to look up the adapter's item for the log line.
     */
    public final SettingsFragment fragment;

    public Inverter1SelectListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Position is used directly as an index into inverter1Adapter.items, so the spinner must
        // be backed by that same list.
        Log.e("TAG", ">>>>>>>>>>>>>>>" + this.fragment.inverter1Adapter.items.get(position));
        // The list lookup in the log line above throws on an out-of-range position before this
        // assignment runs, so only positions that exist in the adapter are ever stored. Each new
        // selection overwrites the previous one.
        MyApplication.frameParser.sensorSettings.inverterType1 = position;

    }

    /**
     * Leaves inverterType1 at its previous value.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        Log.e("TAG", ">>>>>>>>>>>>>>>onNothingSelected");
    }

}
