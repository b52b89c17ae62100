/*
 * Hosts the main tabbed screen. Five fragments sit in a custom pager, five tab buttons choose a
 * page, and selectTab restyles the buttons and shows or hides the edit button for a given index. A
 * Timer started in onCreate runs a task every 3 s after a 2 s delay, and onDestroy cancels and
 * clears both the timer and the task. getDataInfo sends the selected device a fixed series of
 * requests through the shared protocol and BLE helper singletons. Listener classes receive this
 * activity and act through its public fields and methods.
 */
package com.zenberex.www.tianpower;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import app.ble.util.BleHelper;
import ble.protocol.BleProtocol;
import app.ui.EditActivityClickListener;
import app.ui.FinishClickListener;
import app.ui.MainOpenPwdListener;
import app.ui.MainRefreshTask;
import app.ui.MainStatusTask;
import app.ui.SelectFourthTabClickListener;
import app.ui.SelectFifthTabClickListener;
import app.ui.SelectFirstTabClickListener;
import app.ui.SelectSecondTabClickListener;
import app.ui.SelectThirdTabClickListener;
import app.ui.TabPageChangeListener;
import app.ui.TabPagerAdapter;
import app.device.settings.DeviceSettingsFragment;
import app.device.settings.EmptyMarker;
import app.device.settings.BatteryStatusFragment;
import app.device.settings.PowerFragment;
import app.device.settings.CellDataFragment;
import app.device.settings.SettingsFragment;

import com.zenberex.www.view.MyViewPager;
import com.jizhi.www.nadu.power.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends AppCompatActivity implements
        BatteryStatusFragment.BatteryStatusListener,
        CellDataFragment.CellDataListener,
        PowerFragment.OnFragmentInteractionListener,
        DeviceSettingsFragment.OnFragmentInteractionListener,
        SettingsFragment.OnFragmentInteractionListener, EmptyMarker {


    public Button setButton;
    public Button backButton;
    public Button editButton;

    public MyViewPager viewPager;

    /**
     * Filled in onCreate in tab order 0 to 4, the same order used for tabButtons.
     */
    public List<Fragment> pages = new ArrayList<>();

    public Button button1;
    public Button button2;
    public Button button3;
    public Button button4;
    public Button button5;
    public List<Button> tabButtons = new ArrayList<Button>();

    /**
     * Both are created at field initialisation, so the first startTimer schedules MainRefreshTask.
     * startTimer builds a new Timer and a MainStatusTask only after stopTimer has set these fields
     * to null.
     */
    public Timer timer = new Timer();
    public TimerTask timerTask = new MainRefreshTask(this);

    /**
     * Does nothing except log when no device is selected. Otherwise it sends a version request,
     * then eight four-byte frames, then location and owner requests. The frames all go through one
     * shared buffer in BleProtocol, so each one follows the same order: clearFrame, write bytes 0
     * to 3, sendData. sendData receives the same array every time.
     */
    public  void getDataInfo() {
        Log.d("TAG","**************getDataInfo***************");
        if(MyApplication.curSelectedDevice != null) {
            Log.d("TAG", ">>>>>>>>>>>>>>>>>>>>>>name=" + MyApplication.curSelectedDevice.getDeviceName());
            BleProtocol.INSTANCE.requestSoftVersion();
            BleProtocol.INSTANCE.clearFrame();
            // Only the third byte differs between the eight frames; bytes 0, 1 and 3 hold the same
            // values in each.
            BleProtocol.INSTANCE.frame[0] = (byte)0x55;
            BleProtocol.INSTANCE.frame[1] = (byte)0x04;
            BleProtocol.INSTANCE.frame[2] = (byte)0x82;
            BleProtocol.INSTANCE.frame[3] = (byte)0xaa;
            BleHelper.INSTANCE.sendData(BleProtocol.INSTANCE.frame);
            BleProtocol.INSTANCE.clearFrame();
            BleProtocol.INSTANCE.frame[0] = (byte)0x55;
            BleProtocol.INSTANCE.frame[1] = (byte)0x04;
            BleProtocol.INSTANCE.frame[2] = (byte)0x83;
            BleProtocol.INSTANCE.frame[3] = (byte)0xaa;
            BleHelper.INSTANCE.sendData(BleProtocol.INSTANCE.frame);

            BleProtocol.INSTANCE.clearFrame();
            BleProtocol.INSTANCE.frame[0] = (byte)0x55;
            BleProtocol.INSTANCE.frame[1] = (byte)0x04;
            BleProtocol.INSTANCE.frame[2] = (byte)0x84;
            BleProtocol.INSTANCE.frame[3] = (byte)0xaa;
            BleHelper.INSTANCE.sendData(BleProtocol.INSTANCE.frame);

            BleProtocol.INSTANCE.clearFrame();
            BleProtocol.INSTANCE.frame[0] = (byte)0x55;
            BleProtocol.INSTANCE.frame[1] = (byte)0x04;
            BleProtocol.INSTANCE.frame[2] = (byte)0x85;
            BleProtocol.INSTANCE.frame[3] = (byte)0xaa;
            BleHelper.INSTANCE.sendData(BleProtocol.INSTANCE.frame);

            BleProtocol.INSTANCE.clearFrame();
            BleProtocol.INSTANCE.frame[0] = (byte)0x55;
            BleProtocol.INSTANCE.frame[1] = (byte)0x04;
            BleProtocol.INSTANCE.frame[2] = (byte)0x88;
            BleProtocol.INSTANCE.frame[3] = (byte)0xaa;
            BleHelper.INSTANCE.sendData(BleProtocol.INSTANCE.frame);

            BleProtocol.INSTANCE.clearFrame();
            BleProtocol.INSTANCE.frame[0] = (byte)0x55;
            BleProtocol.INSTANCE.frame[1] = (byte)0x04;
            BleProtocol.INSTANCE.frame[2] = (byte)0x89;
            BleProtocol.INSTANCE.frame[3] = (byte)0xaa;
            BleHelper.INSTANCE.sendData(BleProtocol.INSTANCE.frame);

            BleProtocol.INSTANCE.clearFrame();
            BleProtocol.INSTANCE.frame[0] = (byte)0x55;
            BleProtocol.INSTANCE.frame[1] = (byte)0x04;
            BleProtocol.INSTANCE.frame[2] = (byte)0x8a;
            BleProtocol.INSTANCE.frame[3] = (byte)0xaa;
            BleHelper.INSTANCE.sendData(BleProtocol.INSTANCE.frame);

            BleProtocol.INSTANCE.clearFrame();
            BleProtocol.INSTANCE.frame[0] = (byte)0x55;
            BleProtocol.INSTANCE.frame[1] = (byte)0x04;
            // The 0x87 frame is sent last, after 0x8a, so the requests are not in numeric order.
            BleProtocol.INSTANCE.frame[2] = (byte)0x87;
            BleProtocol.INSTANCE.frame[3] = (byte)0xaa;
            BleHelper.INSTANCE.sendData(BleProtocol.INSTANCE.frame);

            // Location and owner are requested after all eight frames, the same two requests that
            // EditActivity's refresh sends.
            BleProtocol.INSTANCE.requestLocal();
            BleProtocol.INSTANCE.requestOwner();
        } else {
            Log.d("TAG","**************MyApplication.curSelectedDevice == null");
        }

    }

    /**
     * Indices 0 to 4 give the matching button white text on a blue background (ARGB 255, 53, 194,
     * 255) and give the other four black text on white. Index 5 puts all five buttons in the
     * unselected style. Any other index changes nothing. The edit button is hidden for 0 and 1 and
     * shown for 2 through 5, and the set button is made invisible in every handled case.
     */
    public void selectTab(int idx) {

        switch (idx) {
            case 0:
                button1.setTextColor(Color.WHITE);
                button1.setBackgroundColor(Color.argb(255, 53, 194, 255));

                button2.setTextColor(Color.BLACK);
                button2.setBackgroundColor(Color.WHITE);
                button3.setTextColor(Color.BLACK);
                button3.setBackgroundColor(Color.WHITE);
                button4.setTextColor(Color.BLACK);
                button4.setBackgroundColor(Color.WHITE);
                button5.setTextColor(Color.BLACK);
                button5.setBackgroundColor(Color.WHITE);
                editButton.setVisibility(View.INVISIBLE);
                setButton.setVisibility(View.INVISIBLE);
                break;
            case 1:
                button1.setTextColor(Color.BLACK);
                button1.setBackgroundColor(Color.WHITE);

                button2.setTextColor(Color.WHITE);
                button2.setBackgroundColor(Color.argb(255, 53, 194, 255));
                button3.setTextColor(Color.BLACK);
                button3.setBackgroundColor(Color.WHITE);
                button4.setTextColor(Color.BLACK);
                button4.setBackgroundColor(Color.WHITE);
                button5.setTextColor(Color.BLACK);
                button5.setBackgroundColor(Color.WHITE);
                editButton.setVisibility(View.INVISIBLE);
                setButton.setVisibility(View.INVISIBLE);
                break;
            case 2:
                button1.setTextColor(Color.BLACK);
                button1.setBackgroundColor(Color.WHITE);

                button2.setTextColor(Color.BLACK);
                button2.setBackgroundColor(Color.WHITE);
                button3.setTextColor(Color.WHITE);
                button3.setBackgroundColor(Color.argb(255, 53, 194, 255));
                button4.setTextColor(Color.BLACK);
                button4.setBackgroundColor(Color.WHITE);
                button5.setTextColor(Color.BLACK);
                button5.setBackgroundColor(Color.WHITE);
                // From index 2 onward the edit button is visible.
                editButton.setVisibility(View.VISIBLE);
                setButton.setVisibility(View.INVISIBLE);
                break;
            case 3:

                button1.setTextColor(Color.BLACK);
                button1.setBackgroundColor(Color.WHITE);

                button2.setTextColor(Color.BLACK);
                button2.setBackgroundColor(Color.WHITE);
                button3.setTextColor(Color.BLACK);
                button3.setBackgroundColor(Color.WHITE);
                button4.setTextColor(Color.WHITE);
                button4.setBackgroundColor(Color.argb(255, 53, 194, 255));
                button5.setTextColor(Color.BLACK);
                button5.setBackgroundColor(Color.WHITE);

                editButton.setVisibility(View.VISIBLE);
                setButton.setVisibility(View.INVISIBLE);
                break;
            case 4:

                button1.setTextColor(Color.BLACK);
                button1.setBackgroundColor(Color.WHITE);

                button2.setTextColor(Color.BLACK);
                button2.setBackgroundColor(Color.WHITE);
                button3.setTextColor(Color.BLACK);
                button3.setBackgroundColor(Color.WHITE);
                button4.setTextColor(Color.BLACK);
                button4.setBackgroundColor(Color.WHITE);
                button5.setTextColor(Color.WHITE);
                button5.setBackgroundColor(Color.argb(255, 53, 194, 255));

                editButton.setVisibility(View.VISIBLE);
                setButton.setVisibility(View.INVISIBLE);
                break;
            // No tab button is highlighted for this index, but the edit button still becomes
            // visible.
            case 5:
                button1.setTextColor(Color.BLACK);
                button1.setBackgroundColor(Color.WHITE);

                button2.setTextColor(Color.BLACK);
                button2.setBackgroundColor(Color.WHITE);
                button3.setTextColor(Color.BLACK);
                button3.setBackgroundColor(Color.WHITE);
                button4.setTextColor(Color.BLACK);
                button4.setBackgroundColor(Color.WHITE);
                button5.setTextColor(Color.BLACK);
                button5.setBackgroundColor(Color.WHITE);

                editButton.setVisibility(View.VISIBLE);
                setButton.setVisibility(View.INVISIBLE);
                break;
            // Negative or larger indices leave every view as it was.
            default:
                break;
        }
        return ;
    }
    /**
     * The null checks only rebuild a timer or task after stopTimer has cleared them.
     * Timer.schedule throws IllegalStateException if the task was already scheduled or the timer
     * was cancelled. A second call without stopTimer in between therefore fails.
     */
    public void startTimer(){
        if(timer == null){
            timer = new Timer();
        }
        if(timerTask == null){
            timerTask = new MainStatusTask(this);
        }
        // The first run comes after 2000 ms and then repeats every 3000 ms, on the Timer's own
        // background thread rather than the UI thread.
        if(timer != null && timerTask != null )
            timer.schedule(timerTask, 2000L, 3000L);

    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);

        // The timer starts before any view is looked up; its first run is still 2 s away.
        startTimer();

        // first get reference to button
        backButton = (Button) findViewById(R.id.button_back);
        backButton.setOnClickListener(new FinishClickListener(this));

        setButton = (Button) findViewById(R.id.button_set);

        button1 = (Button) findViewById(R.id.button_1);
        button2 = (Button) findViewById(R.id.button_2);
        button3 = (Button) findViewById(R.id.button_3);
        button4 = (Button) findViewById(R.id.button_4);
        button5 = (Button) findViewById(R.id.button_5);
        editButton = (Button) findViewById(R.id.button_edit);
        tabButtons.add(button1);
        tabButtons.add(button2);
        tabButtons.add(button3);
        tabButtons.add(button4);
        tabButtons.add(button5);
        // One fragment is created for each tab button; their order in pages sets the page index.
        BatteryStatusFragment fragment1 = new BatteryStatusFragment();
        CellDataFragment fragment2 = new CellDataFragment();
        PowerFragment fragment3 = new PowerFragment();
        DeviceSettingsFragment fragment4 = new DeviceSettingsFragment();
        SettingsFragment fragment5 = new SettingsFragment();

        pages.add(fragment1);
        pages.add(fragment2);
        pages.add(fragment3);
        pages.add(fragment4);
        pages.add(fragment5);

        setButton.setOnClickListener(new EditActivityClickListener(this));
        viewPager = (MyViewPager) findViewById(R.id.viewPager);
        // With a limit of 5, every other page lies within range of the current one, so the pager
        // keeps all five fragments alive.
        viewPager.setOffscreenPageLimit(5);
        viewPager.setSlide(false);
        // The adapter is built with this activity rather than with the pages list.
        viewPager.setAdapter(new TabPagerAdapter(MainActivity.this, getSupportFragmentManager()));
        viewPager.setOnPageChangeListener(new TabPageChangeListener(this));
        viewPager.setCurrentItem(0);
        // Styles the tab buttons to match the first page at start-up.
        selectTab(0);
        button1.setOnClickListener(new SelectFirstTabClickListener(this));
        button2.setOnClickListener(new SelectSecondTabClickListener(this));
        button3.setOnClickListener(new SelectThirdTabClickListener(this));
        button4.setOnClickListener(new SelectFourthTabClickListener(this));
        button5.setOnClickListener(new SelectFifthTabClickListener(this));
        // The edit button is hidden on tabs 0 and 1, so this listener can only be clicked while a
        // later tab is selected.
        editButton.setOnClickListener(new MainOpenPwdListener(this));

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the periodic task so it no longer runs once the activity is gone.
        stopTimer();
    }
    /**
     * Cancels the task, then cancels and purges the timer, and nulls both so startTimer can build
     * new ones. A second call does nothing because both fields are already null.
     */
    public void stopTimer(){
        if(timerTask != null){
            timerTask.cancel();
            timerTask = null;
        }
        if(timer != null){
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }


}
