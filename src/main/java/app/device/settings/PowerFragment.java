/*
 * Builds a settings panel from R.layout.fragment_3 with five sections of disabled EditText fields
 * and buttons (6, 8, 8, 12 and 8 of each), plus five title views that each get their own toggle
 * listener. The fragment registers with MyApplication.frameParser in onCreate and unregisters in
 * onDetach, and turns each state callback into message 200 on messageHandler instead of touching
 * views directly. A pull to refresh posts a runnable 500 ms later. All section buttons share one
 * onClick, which first sends the user to PwdActivity while MyApplication.isReady is false.
 * Attaching requires the host context to implement the empty OnFragmentInteractionListener
 * interface.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zenberex.www.tianpower.MyApplication;
import com.zenberex.www.tianpower.PwdActivity;
import com.jizhi.www.nadu.power.R;
import app.ble.listener.ListenerHolder;
import app.ble.listener.StateListener;
import device.status.ChannelData;
import device.status.DeviceState;

/**
 * Serves as three listeners at once: the refresh listener of swipeRefreshLayout, the click
 * listener of all 42 section buttons, and a StateListener observer of MyApplication.frameParser.
 */
public class PowerFragment extends Fragment implements
        SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener,
        StateListener {

    /**
     * Created with the fragment instance, so it is non-null before onCreate registers for updates,
     * which onStateChanged relies on. Message code 200 is the only code this class sends to it.
     */
    public Handler messageHandler = new PanelHandler(this);

    /**
     * Button fields are assigned in onCreateView and are null before it has run.
     */
    public Button dantiButton1;
    public Button dantiButton2;
    public Button dantiButton3;
    public Button dantiButton4;
    public Button dantiButton5;
    public Button dantiButton6;
    public Button zongtiButton1;
    public Button zongtiButton2;
    public Button zongtiButton3;
    public Button zongtiButton4;
    public Button zongtiButton5;
    public Button zongtiButton6;
    public Button zongtiButton7;
    public Button zongtiButton8;
    public Button dianliuButton1;
    public Button dianliuButton2;
    public Button dianliuButton3;
    public Button dianliuButton4;
    public Button dianliuButton5;
    public Button dianliuButton6;
    public Button dianliuButton7;
    public Button dianliuButton8;
    public Button wenduButton1;
    public Button wenduButton2;
    public Button wenduButton3;
    public Button wenduButton4;
    public Button wenduButton5;
    public Button wenduButton6;
    public Button wenduButton7;
    public Button wenduButton8;
    public Button wenduButton9;
    public Button wenduButton10;
    public Button wenduButton11;
    public Button wenduButton12;
    public Button otherButton1;
    public Button otherButton2;
    public Button otherButton3;
    public Button otherButton4;
    public Button otherButton5;
    public Button otherButton6;
    public Button otherButton7;
    public Button otherButton8;
    /**
     * Looked up in onCreateView, which also sets this fragment as its refresh listener, so a pull
     * gesture calls onRefresh.
     */
    public SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Each title view is given a separate toggle listener in onCreateView, so title clicks never
     * reach this fragment's onClick.
     */
    public TextView titleView1;
    public TextView titleView2;
    public TextView titleView3;
    public TextView titleView4;
    public TextView titleView5;
    /**
     * Section containers; this class looks them up but never changes their visibility itself.
     */
    public LinearLayout dantiLayout;
    public LinearLayout zongtiLayout;
    public LinearLayout dianliuLayout;
    public LinearLayout wenduLayout;
    public LinearLayout qitaLayout;
    /**
     * All 42 input fields are disabled right after lookup so the user cannot type into them;
     * nothing in this class enables them again.
     */
    public EditText dantiInput1;
    public EditText dantiInput2;
    public EditText dantiInput3;
    public EditText dantiInput4;
    public EditText dantiInput5;
    public EditText dantiInput6;
    public EditText zongtiInput1;
    public EditText zongtiInput2;
    public EditText zongtiInput3;
    public EditText zongtiInput4;
    public EditText zongtiInput5;
    public EditText zongtiInput6;
    public EditText zongtiInput7;
    public EditText zongtiInput8;
    public EditText dianliuInput1;
    public EditText dianliuInput2;
    public EditText dianliuInput3;
    public EditText dianliuInput4;
    public EditText dianliuInput5;
    public EditText dianliuInput6;
    public EditText dianliuInput7;
    public EditText dianliuInput8;
    public EditText wenduInput1;
    public EditText wenduInput2;
    public EditText wenduInput3;
    public EditText wenduInput4;
    public EditText wenduInput5;
    public EditText wenduInput6;
    public EditText wenduInput7;
    public EditText wenduInput8;
    public EditText wenduInput9;
    public EditText wenduInput10;
    public EditText wenduInput11;
    public EditText wenduInput12;
    public EditText otherInput1;
    public EditText otherInput2;
    public EditText otherInput3;
    public EditText otherInput4;
    public EditText otherInput5;
    public EditText otherInput6;
    public EditText otherInput7;
    public EditText otherInput8;

    // Fragment creation: registers this fragment for state updates
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Fragment throws SuperNotCalledException if an override skips the super call.
        super.onCreate(savedInstanceState);
        // Registration lasts until onDetach. Because onCreate runs after onAttach, a host that
        // fails the interface check in onAttach never gets here. Callbacks may arrive before
        // onCreateView or after the view is destroyed; onStateChanged itself reads no view field.
        MyApplication.frameParser.addObserver(this);

        // Lifecycle trace at error level under tag TAG, matching the ones in onCreateView and
        // onAttach.
        Log.e("TAG", "*******************************onCreate");
        // getArguments() may be null, so it is read only when present.
        if (getArguments() != null) {
            String param1 = getArguments().getString("param1");
            String param2 = getArguments().getString("param2");
        }
    }

    // Unregisters this fragment from state updates
    @Override
    public void onDetach() {
        // super.onDetach() runs before the listener is removed, keeping the order of the two steps.
        super.onDetach();
        // Pairs with addObserver in onCreate; onDetach is the last lifecycle callback, so the
        // fragment stays registered through onDestroyView and onDestroy.
        MyApplication.frameParser.removeObserver(this);
    }

    /**
     * Inflates with attachToRoot false because the Fragment framework adds the returned view to
     * container itself. It then caches every view in the public fields, wires listeners and
     * disables every input. No lookup is null-checked: a missing id makes the later
     * setOnClickListener or setEnabled call throw NullPointerException, and an id bound to another
     * view type throws ClassCastException at the cast.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        Log.e("TAG", "*******************************onCreateView");

        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_3, container, false);

        swipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);

        // Title lookups must come before the listener wiring further down, which dereferences
        // them.
        titleView1 = (TextView) v.findViewById(R.id.title_1);
        titleView2 = (TextView) v.findViewById(R.id.title_2);
        titleView3 = (TextView) v.findViewById(R.id.title_3);
        titleView4 = (TextView) v.findViewById(R.id.title_4);
        titleView5 = (TextView) v.findViewById(R.id.title_5);

        // Each section follows the same order: its container, its inputs numbered from 1, then its
        // buttons numbered from 1. Adding a row takes a field, a lookup here, a setOnClickListener
        // call, a setEnabled(false) call and a case label in onClick.
        dantiLayout = (LinearLayout) v.findViewById(R.id.danti_layout);
        dantiInput1 = (EditText) v.findViewById(R.id.danti_1);
        dantiInput2 = (EditText) v.findViewById(R.id.danti_2);
        dantiInput3 = (EditText) v.findViewById(R.id.danti_3);
        dantiInput4 = (EditText) v.findViewById(R.id.danti_4);
        dantiInput5 = (EditText) v.findViewById(R.id.danti_5);
        dantiInput6 = (EditText) v.findViewById(R.id.danti_6);
        dantiButton1 = (Button) v.findViewById(R.id.danti_btn_1);
        dantiButton2 = (Button) v.findViewById(R.id.danti_btn_2);
        dantiButton3 = (Button) v.findViewById(R.id.danti_btn_3);
        dantiButton4 = (Button) v.findViewById(R.id.danti_btn_4);
        dantiButton5 = (Button) v.findViewById(R.id.danti_btn_5);
        dantiButton6 = (Button) v.findViewById(R.id.danti_btn_6);

        zongtiLayout = (LinearLayout) v.findViewById(R.id.zongti_layout);
        zongtiInput1 = (EditText) v.findViewById(R.id.zongti_1);
        zongtiInput2 = (EditText) v.findViewById(R.id.zongti_2);
        zongtiInput3 = (EditText) v.findViewById(R.id.zongti_3);
        zongtiInput4 = (EditText) v.findViewById(R.id.zongti_4);
        zongtiInput5 = (EditText) v.findViewById(R.id.zongti_5);
        zongtiInput6 = (EditText) v.findViewById(R.id.zongti_6);
        zongtiInput7 = (EditText) v.findViewById(R.id.zongti_7);
        zongtiInput8 = (EditText) v.findViewById(R.id.zongti_8);
        zongtiButton1 = (Button) v.findViewById(R.id.zongti_btn_1);
        zongtiButton2 = (Button) v.findViewById(R.id.zongti_btn_2);
        zongtiButton3 = (Button) v.findViewById(R.id.zongti_btn_3);
        zongtiButton4 = (Button) v.findViewById(R.id.zongti_btn_4);
        zongtiButton5 = (Button) v.findViewById(R.id.zongti_btn_5);
        zongtiButton6 = (Button) v.findViewById(R.id.zongti_btn_6);
        zongtiButton7 = (Button) v.findViewById(R.id.zongti_btn_7);
        zongtiButton8 = (Button) v.findViewById(R.id.zongti_btn_8);

        dianliuLayout = (LinearLayout) v.findViewById(R.id.dianliu_layout);
        dianliuInput1 = (EditText) v.findViewById(R.id.dianliu_1);
        dianliuInput2 = (EditText) v.findViewById(R.id.dianliu_2);
        dianliuInput3 = (EditText) v.findViewById(R.id.dianliu_3);
        dianliuInput4 = (EditText) v.findViewById(R.id.dianliu_4);
        dianliuInput5 = (EditText) v.findViewById(R.id.dianliu_5);
        dianliuInput6 = (EditText) v.findViewById(R.id.dianliu_6);
        dianliuInput7 = (EditText) v.findViewById(R.id.dianliu_7);
        dianliuInput8 = (EditText) v.findViewById(R.id.dianliu_8);
        dianliuButton1 = (Button) v.findViewById(R.id.dianliu_btn_1);
        dianliuButton2 = (Button) v.findViewById(R.id.dianliu_btn_2);
        dianliuButton3 = (Button) v.findViewById(R.id.dianliu_btn_3);
        dianliuButton4 = (Button) v.findViewById(R.id.dianliu_btn_4);
        dianliuButton5 = (Button) v.findViewById(R.id.dianliu_btn_5);
        dianliuButton6 = (Button) v.findViewById(R.id.dianliu_btn_6);
        dianliuButton7 = (Button) v.findViewById(R.id.dianliu_btn_7);
        dianliuButton8 = (Button) v.findViewById(R.id.dianliu_btn_8);

        // The largest section, with 12 inputs and 12 buttons against 8 in the others and 6 in
        // danti.
        wenduLayout = (LinearLayout) v.findViewById(R.id.wendu_layout);
        wenduInput1 = (EditText) v.findViewById(R.id.wendu_1);
        wenduInput2 = (EditText) v.findViewById(R.id.wendu_2);
        wenduInput3 = (EditText) v.findViewById(R.id.wendu_3);
        wenduInput4 = (EditText) v.findViewById(R.id.wendu_4);
        wenduInput5 = (EditText) v.findViewById(R.id.wendu_5);
        wenduInput6 = (EditText) v.findViewById(R.id.wendu_6);
        wenduInput7 = (EditText) v.findViewById(R.id.wendu_7);
        wenduInput8 = (EditText) v.findViewById(R.id.wendu_8);
        wenduInput9 = (EditText) v.findViewById(R.id.wendu_9);
        wenduInput10 = (EditText) v.findViewById(R.id.wendu_10);
        wenduInput11 = (EditText) v.findViewById(R.id.wendu_11);
        wenduInput12 = (EditText) v.findViewById(R.id.wendu_12);
        wenduButton1 = (Button) v.findViewById(R.id.wendu_btn_1);
        wenduButton2 = (Button) v.findViewById(R.id.wendu_btn_2);
        wenduButton3 = (Button) v.findViewById(R.id.wendu_btn_3);
        wenduButton4 = (Button) v.findViewById(R.id.wendu_btn_4);
        wenduButton5 = (Button) v.findViewById(R.id.wendu_btn_5);
        wenduButton6 = (Button) v.findViewById(R.id.wendu_btn_6);
        wenduButton7 = (Button) v.findViewById(R.id.wendu_btn_7);
        wenduButton8 = (Button) v.findViewById(R.id.wendu_btn_8);
        wenduButton9 = (Button) v.findViewById(R.id.wendu_btn_9);
        wenduButton10 = (Button) v.findViewById(R.id.wendu_btn_10);
        wenduButton11 = (Button) v.findViewById(R.id.wendu_btn_11);
        wenduButton12 = (Button) v.findViewById(R.id.wendu_btn_12);

        qitaLayout = (LinearLayout) v.findViewById(R.id.qita_layout);
        otherInput1 = (EditText) v.findViewById(R.id.other_1);
        otherInput2 = (EditText) v.findViewById(R.id.other_2);
        otherInput3 = (EditText) v.findViewById(R.id.other_3);
        otherInput4 = (EditText) v.findViewById(R.id.other_4);
        otherInput5 = (EditText) v.findViewById(R.id.other_5);
        otherInput6 = (EditText) v.findViewById(R.id.other_6);
        otherInput7 = (EditText) v.findViewById(R.id.other_7);
        otherInput8 = (EditText) v.findViewById(R.id.other_8);
        otherButton1 = (Button) v.findViewById(R.id.other_btn_1);
        otherButton2 = (Button) v.findViewById(R.id.other_btn_2);
        otherButton3 = (Button) v.findViewById(R.id.other_btn_3);
        otherButton4 = (Button) v.findViewById(R.id.other_btn_4);
        otherButton5 = (Button) v.findViewById(R.id.other_btn_5);
        otherButton6 = (Button) v.findViewById(R.id.other_btn_6);
        otherButton7 = (Button) v.findViewById(R.id.other_btn_7);
        otherButton8 = (Button) v.findViewById(R.id.other_btn_8);

        // Each toggle listener gets this fragment; clicks on the titles bypass the isReady check
        // in onClick, so sections open and close before a password is entered.
        titleView1.setOnClickListener(new FirstPanelToggleListener(this));
        titleView2.setOnClickListener(new SecondPanelToggleListener(this));
        titleView3.setOnClickListener(new ThirdPanelToggleListener(this));
        titleView4.setOnClickListener(new FourthPanelToggleListener(this));
        titleView5.setOnClickListener(new FifthPanelToggleListener(this));

        // All 42 section buttons share this fragment as listener, and onClick tells them apart by
        // view id.
        dantiButton1.setOnClickListener(this);
        dantiButton2.setOnClickListener(this);
        dantiButton3.setOnClickListener(this);
        dantiButton4.setOnClickListener(this);
        dantiButton5.setOnClickListener(this);
        dantiButton6.setOnClickListener(this);
        zongtiButton1.setOnClickListener(this);
        zongtiButton2.setOnClickListener(this);
        zongtiButton3.setOnClickListener(this);
        zongtiButton4.setOnClickListener(this);
        zongtiButton5.setOnClickListener(this);
        zongtiButton6.setOnClickListener(this);
        zongtiButton7.setOnClickListener(this);
        zongtiButton8.setOnClickListener(this);
        dianliuButton1.setOnClickListener(this);
        dianliuButton2.setOnClickListener(this);
        dianliuButton3.setOnClickListener(this);
        dianliuButton4.setOnClickListener(this);
        dianliuButton5.setOnClickListener(this);
        dianliuButton6.setOnClickListener(this);
        dianliuButton7.setOnClickListener(this);
        dianliuButton8.setOnClickListener(this);
        wenduButton1.setOnClickListener(this);
        wenduButton2.setOnClickListener(this);
        wenduButton3.setOnClickListener(this);
        wenduButton4.setOnClickListener(this);
        wenduButton5.setOnClickListener(this);
        wenduButton6.setOnClickListener(this);
        wenduButton7.setOnClickListener(this);
        wenduButton8.setOnClickListener(this);
        wenduButton9.setOnClickListener(this);
        wenduButton10.setOnClickListener(this);
        wenduButton11.setOnClickListener(this);
        wenduButton12.setOnClickListener(this);
        otherButton1.setOnClickListener(this);
        otherButton2.setOnClickListener(this);
        otherButton3.setOnClickListener(this);
        otherButton4.setOnClickListener(this);
        otherButton5.setOnClickListener(this);
        otherButton6.setOnClickListener(this);
        otherButton7.setOnClickListener(this);
        otherButton8.setOnClickListener(this);

        // onCreateView runs again whenever the view is recreated, for example on return from the
        // back stack, so the fields come back disabled each time.
        dantiInput1.setEnabled(false);
        dantiInput2.setEnabled(false);
        dantiInput3.setEnabled(false);
        dantiInput4.setEnabled(false);
        dantiInput5.setEnabled(false);
        dantiInput6.setEnabled(false);
        zongtiInput1.setEnabled(false);
        zongtiInput2.setEnabled(false);
        zongtiInput3.setEnabled(false);
        zongtiInput4.setEnabled(false);
        zongtiInput5.setEnabled(false);
        zongtiInput6.setEnabled(false);
        zongtiInput7.setEnabled(false);
        zongtiInput8.setEnabled(false);
        dianliuInput1.setEnabled(false);
        dianliuInput2.setEnabled(false);
        dianliuInput3.setEnabled(false);
        dianliuInput4.setEnabled(false);
        dianliuInput5.setEnabled(false);
        dianliuInput6.setEnabled(false);
        dianliuInput7.setEnabled(false);
        dianliuInput8.setEnabled(false);
        wenduInput1.setEnabled(false);
        wenduInput2.setEnabled(false);
        wenduInput3.setEnabled(false);
        wenduInput4.setEnabled(false);
        wenduInput5.setEnabled(false);
        wenduInput6.setEnabled(false);
        wenduInput7.setEnabled(false);
        wenduInput8.setEnabled(false);
        wenduInput9.setEnabled(false);
        wenduInput10.setEnabled(false);
        wenduInput11.setEnabled(false);
        wenduInput12.setEnabled(false);
        otherInput1.setEnabled(false);
        otherInput2.setEnabled(false);
        otherInput3.setEnabled(false);
        otherInput4.setEnabled(false);
        otherInput5.setEnabled(false);
        otherInput6.setEnabled(false);
        otherInput7.setEnabled(false);
        otherInput8.setEnabled(false);

        return v;
    }

    /**
     * Observer callback from the registration in onCreate. The state passed in must be a
     * DeviceState, or the cast throws ClassCastException before any message is sent.
     */
    @Override
    public void onStateChanged(ListenerHolder state) {
        ChannelData channelInfo = ((DeviceState)state).channelInfo;

        // The message is handled on the Looper that messageHandler is bound to, whatever thread
        // called onStateChanged.
        messageHandler.sendEmptyMessage(200);
    }

    /**
     * onAttach runs before onCreate, so throwing here stops the fragment before it ever registers
     * with frameParser.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // OnFragmentInteractionListener declares no methods, so a host activity passes this check
        // just by naming it in its implements clause.
        if (context instanceof OnFragmentInteractionListener) {
            OnFragmentInteractionListener listener = (OnFragmentInteractionListener) context;
        }
        else {
            // The message includes context.toString(), which for an activity without its own
            // toString is its class name followed by a hash, e.g. MainActivity@1a2b3c.
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }

        // Reached only when the interface check passed.
        Log.e("TAG", "*******************************onAttach");
    }

    /**
     * Called when the user pulls swipeRefreshLayout; this fragment was set as its listener in
     * onCreateView.
     */
    @Override
    public void onRefresh() {
        // new Handler() with no arguments binds to the calling thread's Looper, here the UI thread
        // that delivers the gesture, so PanelRefreshStopRunnable runs there about 500 ms later.
        // Each pull posts its own runnable, and the boolean returned by postDelayed is ignored.
        new Handler().postDelayed(new PanelRefreshStopRunnable(this), 500);
    }

    /**
     * Shared click handler for all 42 section buttons.
     */
    @Override
    public void onClick(View view) {
        // MyApplication.isReady is read on every click, so the gate follows whatever value the
        // flag holds at that moment.
        if (!MyApplication.isReady)
        {
            // The toast prompts for the password and uses the application context, so it does not
            // depend on this fragment's view.
            Toast.makeText(MyApplication.appContext, "请先输入密码", Toast.LENGTH_SHORT).show();

            // The Intent is built with the application context but launched through the fragment's
            // startActivity, which goes through the host activity, so no FLAG_ACTIVITY_NEW_TASK is
            // needed. A click can only come from the attached fragment's view, so a host is
            // present.
            Intent intentPwd = new Intent(MyApplication.appContext, PwdActivity.class);
            // The PwdActivity intent is passed to startActivity. Execution still continues into the
            // switch afterwards.
            startActivity(intentPwd);
        }

        switch (view.getId())
        {
            case R.id.danti_btn_1:
            case R.id.danti_btn_2:
            case R.id.danti_btn_3:
            case R.id.danti_btn_4:
            case R.id.danti_btn_5:
            case R.id.danti_btn_6:

            case R.id.zongti_btn_1:
            case R.id.zongti_btn_2:
            case R.id.zongti_btn_3:
            case R.id.zongti_btn_4:
            case R.id.zongti_btn_5:
            case R.id.zongti_btn_6:
            case R.id.zongti_btn_7:
            case R.id.zongti_btn_8:

            case R.id.dianliu_btn_1:
            case R.id.dianliu_btn_2:
            case R.id.dianliu_btn_3:
            case R.id.dianliu_btn_4:
            case R.id.dianliu_btn_5:
            case R.id.dianliu_btn_6:
            case R.id.dianliu_btn_7:
            case R.id.dianliu_btn_8:

            case R.id.wendu_btn_1:
            case R.id.wendu_btn_2:
            case R.id.wendu_btn_3:
            case R.id.wendu_btn_4:
            case R.id.wendu_btn_5:
            case R.id.wendu_btn_6:
            case R.id.wendu_btn_7:
            case R.id.wendu_btn_8:
            case R.id.wendu_btn_9:
            case R.id.wendu_btn_10:
            case R.id.wendu_btn_11:
            case R.id.wendu_btn_12:

            case R.id.other_btn_1:
            case R.id.other_btn_2:
            case R.id.other_btn_3:
            case R.id.other_btn_4:
            case R.id.other_btn_5:
            case R.id.other_btn_6:
            case R.id.other_btn_7:
            case R.id.other_btn_8:
            default:
        }
    }

    /**
     * Must be implemented by the activity this fragment is attached to.
     */
    public interface OnFragmentInteractionListener {

    }
}
