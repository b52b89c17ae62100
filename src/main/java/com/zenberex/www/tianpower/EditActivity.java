/*
 * Lets the user view and edit a device serial, location and owner. On creation the serial field is
 * filled from the shared parsed battery info, and the location and owner fields start empty. A
 * swipe refresh asks the selected device for its location and owner through the shared protocol
 * singleton, then posts EditRefreshTask half a second later. The back button and the three save
 * buttons each get a listener built with this activity, and those listeners work through its
 * public view fields.
 */
package com.zenberex.www.tianpower;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import ble.protocol.BleProtocol;
import app.ui.EditCancelListener;
import app.ui.EditHandler;
import app.ui.EditSnSaveListener;
import app.ui.EditOwnerSaveListener;
import app.ui.EditRefreshTask;
import app.ui.EditLocationSaveListener;

import com.jizhi.www.nadu.power.R;

public class EditActivity extends Activity implements SwipeRefreshLayout.OnRefreshListener {


    /**
     * Public so that the listener and task classes given this activity can reach these views; each
     * one is null until onCreate assigns it.
     */
    public Button backButton;
    public EditText snEdit;
    public EditText localEdit;
    public EditText owerEdit;
    public Button okButton1;
    public Button okButton2;

    public Button okButton3;
    public SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Runs when the activity is instantiated, before onCreate, so no view exists yet; the
     * EditHandler built here is not kept in any field of this class.
     */
    public EditActivity() {
        new EditHandler(this);
    }

    @Override
    public void onRefresh() {
        // The refresh task is posted whether or not a device is selected, so EditRefreshTask runs
        // 500 ms later in both cases.
        if (MyApplication.curSelectedDevice == null) {
            Toast.makeText(MyApplication.appContext,  MyApplication.appContext.getResources().getString(R.string.common_1), Toast.LENGTH_SHORT).show();
        } else {
            BleProtocol.INSTANCE.requestLocal();
            BleProtocol.INSTANCE.requestOwner();
        }
        new Handler().postDelayed(new EditRefreshTask(this), 500);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.edit_layout);

        MyApplication.sharedPrefs.edit();

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);

        // first get reference to button
        backButton = (Button) findViewById(R.id.button_back);
        backButton.setOnClickListener(new EditCancelListener(this));
        snEdit = (EditText)findViewById(R.id.edit_sn);

        localEdit = (EditText)findViewById(R.id.edit_local);
        owerEdit = (EditText)findViewById(R.id.edit_ower);

        if(MyApplication.frameParser != null && MyApplication.frameParser.batteryInfo != null) {
            String sn = MyApplication.frameParser.batteryInfo.deviceName;
            // A null, empty or unprefixed name leaves the field as the layout set it. Three
            // characters are dropped whatever the prefix length: with prefix "ND", "ND-0042" shows
            // "0042", while a name of three characters or fewer, such as "ND1", is shown whole.
            if (sn == null || sn.equals("")) {

            } else if (sn.startsWith(MyApplication.devicePrefix)) {
                String pureSn = "";
                if (sn.length() > 3) {
                    pureSn = sn.substring(3);
                } else {
                    pureSn = sn;
                }
                snEdit.setText(pureSn);
            }
        }else {
            // Reached only when frameParser or its batteryInfo is null.
            snEdit.setText("");
        }

        localEdit.setText("");
        owerEdit.setText("");


        okButton1 = (Button) findViewById(R.id.ok_1);
        okButton2 = (Button) findViewById(R.id.ok_2);
        okButton3 = (Button) findViewById(R.id.ok_3);

       okButton1.setOnClickListener(new EditSnSaveListener(this));
       okButton2.setOnClickListener(new EditLocationSaveListener(this));
       okButton3.setOnClickListener(new EditOwnerSaveListener(this));

    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.e("TAG",">>>>>>>>>>>>>>>>>>>>onPause");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.e("TAG",">>>>>>>>>>>>>>>>>>>>onStop");

    }




}
