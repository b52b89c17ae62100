/*
 * Shows device settings as five sections named danti, zongti, dianliu, temperature and other, each
 * holding disabled text inputs with one button per input, inside a swipe-to-refresh layout. From
 * onCreate to onDetach the fragment observes MyApplication.frameParser, and each state change
 * becomes message 200 on handler. onCreateView inflates the layout, stores every view in a public
 * field, gives each title label its own toggle listener and routes all buttons to onClick, which
 * checks MyApplication.isReady before reading the button id. A pull to refresh only schedules
 * RefreshStopper 500 ms later, and onAttach rejects hosts lacking OnFragmentInteractionListener.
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

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.ble.listener.ListenerHolder;
import app.ble.listener.StateListener;
import androidx.fragment.app.Fragment;
import com.zenberex.www.tianpower.MyApplication;
import com.zenberex.www.tianpower.PwdActivity;
import com.jizhi.www.nadu.power.R;
import device.status.DeviceState;
import device.status.PairText;

/**
 * Serves as click listener, swipe-refresh listener and frameParser observer at once. Android calls
 * onAttach, onCreate, onCreateView and finally onDetach in that order, so the observer is
 * registered before any view exists and stays registered until the fragment leaves its host.
 */
public class DeviceSettingsFragment extends Fragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, StateListener {
    /**
     * Public view references filled in by onCreateView from R.layout.fragment_4; each is null
     * before that call, so any code that reads them must run after the view is created. The five
     * title labels head the five sections and are the only views given the toggle listeners.
     */
    public TextView titleLabel1;
    public TextView titleLabel2;
    public TextView titleLabel3;
    public TextView titleLabel4;
    public TextView titleLabel5;
    /**
     * Each section is a container, its inputs and a matching button per input, numbered from 1 in
     * step; danti, zongti and dianliu have six of each, temperature fifteen and other four.
     */
    public LinearLayout dantiLayout;
    public EditText dantiInput1;
    public EditText dantiInput2;
    public EditText dantiInput3;
    public EditText dantiInput4;
    public EditText dantiInput5;
    public EditText dantiInput6;
    public Button dantiButton1;
    public Button dantiButton2;
    public Button dantiButton3;
    public Button dantiButton4;
    public Button dantiButton5;
    public Button dantiButton6;
    public LinearLayout zongtiLayout;
    public EditText zongtiInput1;
    public EditText zongtiInput2;
    public EditText zongtiInput3;
    public EditText zongtiInput4;
    public EditText zongtiInput5;
    public EditText zongtiInput6;
    public Button zongtiButton1;
    public Button zongtiButton2;
    public Button zongtiButton3;
    public Button zongtiButton4;
    public Button zongtiButton5;
    public Button zongtiButton6;
    public LinearLayout dianliuLayout;
    public EditText dianliuInput1;
    public EditText dianliuInput2;
    public EditText dianliuInput3;
    public EditText dianliuInput4;
    public EditText dianliuInput5;
    public EditText dianliuInput6;
    public Button dianliuButton1;
    public Button dianliuButton2;
    public Button dianliuButton3;
    public Button dianliuButton4;
    public Button dianliuButton5;
    public Button dianliuButton6;
    /**
     * The temperature fields are bound to ids with the wendu_ prefix, and the other section's
     * container to qita_layout while its inputs and buttons use other_ ids, so look them up in the
     * layout by those ids, not by the field names.
     */
    public LinearLayout temperatureLayout;
    public EditText temperatureInput1;
    public EditText temperatureInput2;
    public EditText temperatureInput3;
    public EditText temperatureInput4;
    public EditText temperatureInput5;
    public EditText temperatureInput6;
    public EditText temperatureInput7;
    public EditText temperatureInput8;
    public EditText temperatureInput9;
    public EditText temperatureInput10;
    public EditText temperatureInput11;
    public EditText temperatureInput12;
    public EditText temperatureInput13;
    public EditText temperatureInput14;
    public EditText temperatureInput15;
    public Button temperatureButton1;
    public Button temperatureButton2;
    public Button temperatureButton3;
    public Button temperatureButton4;
    public Button temperatureButton5;
    public Button temperatureButton6;
    public Button temperatureButton7;
    public Button temperatureButton8;
    public Button temperatureButton9;
    public Button temperatureButton10;
    public Button temperatureButton11;
    public Button temperatureButton12;
    public Button temperatureButton13;
    public Button temperatureButton14;
    public Button temperatureButton15;
    public LinearLayout otherLayout;
    public EditText otherInput1;
    public EditText otherInput2;
    public EditText otherInput3;
    public EditText otherInput4;
    public Button otherButton1;
    public Button otherButton2;
    public Button otherButton3;
    public Button otherButton4;
    /**
     * Swipe container bound in onCreateView and null until then.
     */
    public SwipeRefreshLayout refreshLayout;
    /**
     * Built when the fragment object is constructed. onStateChanged only posts message 200 here,
     * so any view updates for a state change happen in RefreshHandler rather than in the
     * observer callback.
     */
    public Handler handler = new RefreshHandler(this);

    /**
     * Registers this fragment with the shared frameParser so state changes reach onStateChanged.
     * The registration is undone in onDetach(); keep the two paired, or frameParser keeps a
     * reference to this fragment and calls it after it is gone.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.frameParser.addObserver(this);
        Log.e("TAG", "*******************************onCreate");
        // getArguments() is null when the fragment was created without a Bundle, so the reads
        // under "param1" and "param2" happen only when arguments were set; a missing key gives
        // null from getString.
        if (getArguments() != null) {
            String param1 = getArguments().getString("param1");
            String param2 = getArguments().getString("param2");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Must mirror addObserver in onCreate; without it, onStateChanged would keep firing and
        // posting to handler for a fragment no longer in use.
        MyApplication.frameParser.removeObserver(this);
    }

    /**
     * Builds the view tree in three passes that must stay in this order: bind every field by id,
     * then attach listeners, then disable the inputs. A listener set before its field is bound, or
     * an id absent from fragment_4, leaves a null field and throws NullPointerException at its
     * first use here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e("TAG", "*******************************onCreateView");
        // attachToRoot is false because the fragment framework adds the returned view to container
        // itself; attaching here as well would add it twice.
        View view = inflater.inflate(R.layout.fragment_4, container, false);

        refreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        // The swipe listener is this fragment, so each pull calls onRefresh below.
        refreshLayout.setOnRefreshListener(this);

        // Each cast must match the widget type in fragment_4; an id that points at a view of
        // another class fails here with ClassCastException.
        titleLabel1 = (TextView) view.findViewById(R.id.title_1);
        titleLabel2 = (TextView) view.findViewById(R.id.title_2);
        titleLabel3 = (TextView) view.findViewById(R.id.title_3);
        titleLabel4 = (TextView) view.findViewById(R.id.title_4);
        titleLabel5 = (TextView) view.findViewById(R.id.title_5);
        dantiLayout = (LinearLayout) view.findViewById(R.id.danti_layout);
        dantiInput1 = (EditText) view.findViewById(R.id.danti_1);
        dantiInput2 = (EditText) view.findViewById(R.id.danti_2);
        dantiInput3 = (EditText) view.findViewById(R.id.danti_3);
        dantiInput4 = (EditText) view.findViewById(R.id.danti_4);
        dantiInput5 = (EditText) view.findViewById(R.id.danti_5);
        dantiInput6 = (EditText) view.findViewById(R.id.danti_6);
        dantiButton1 = (Button) view.findViewById(R.id.danti_btn_1);
        dantiButton2 = (Button) view.findViewById(R.id.danti_btn_2);
        dantiButton3 = (Button) view.findViewById(R.id.danti_btn_3);
        dantiButton4 = (Button) view.findViewById(R.id.danti_btn_4);
        dantiButton5 = (Button) view.findViewById(R.id.danti_btn_5);
        dantiButton6 = (Button) view.findViewById(R.id.danti_btn_6);
        zongtiLayout = (LinearLayout) view.findViewById(R.id.zongti_layout);
        zongtiInput1 = (EditText) view.findViewById(R.id.zongti_1);
        zongtiInput2 = (EditText) view.findViewById(R.id.zongti_2);
        zongtiInput3 = (EditText) view.findViewById(R.id.zongti_3);
        zongtiInput4 = (EditText) view.findViewById(R.id.zongti_4);
        zongtiInput5 = (EditText) view.findViewById(R.id.zongti_5);
        zongtiInput6 = (EditText) view.findViewById(R.id.zongti_6);
        zongtiButton1 = (Button) view.findViewById(R.id.zongti_btn_1);
        zongtiButton2 = (Button) view.findViewById(R.id.zongti_btn_2);
        zongtiButton3 = (Button) view.findViewById(R.id.zongti_btn_3);
        zongtiButton4 = (Button) view.findViewById(R.id.zongti_btn_4);
        zongtiButton5 = (Button) view.findViewById(R.id.zongti_btn_5);
        zongtiButton6 = (Button) view.findViewById(R.id.zongti_btn_6);
        dianliuLayout = (LinearLayout) view.findViewById(R.id.dianliu_layout);
        dianliuInput1 = (EditText) view.findViewById(R.id.dianliu_1);
        dianliuInput2 = (EditText) view.findViewById(R.id.dianliu_2);
        dianliuInput3 = (EditText) view.findViewById(R.id.dianliu_3);
        dianliuInput4 = (EditText) view.findViewById(R.id.dianliu_4);
        dianliuInput5 = (EditText) view.findViewById(R.id.dianliu_5);
        dianliuInput6 = (EditText) view.findViewById(R.id.dianliu_6);
        dianliuButton1 = (Button) view.findViewById(R.id.dianliu_btn_1);
        dianliuButton2 = (Button) view.findViewById(R.id.dianliu_btn_2);
        dianliuButton3 = (Button) view.findViewById(R.id.dianliu_btn_3);
        dianliuButton4 = (Button) view.findViewById(R.id.dianliu_btn_4);
        dianliuButton5 = (Button) view.findViewById(R.id.dianliu_btn_5);
        dianliuButton6 = (Button) view.findViewById(R.id.dianliu_btn_6);
        temperatureLayout = (LinearLayout) view.findViewById(R.id.wendu_layout);
        temperatureInput1 = (EditText) view.findViewById(R.id.wendu_1);
        temperatureInput2 = (EditText) view.findViewById(R.id.wendu_2);
        temperatureInput3 = (EditText) view.findViewById(R.id.wendu_3);
        temperatureInput4 = (EditText) view.findViewById(R.id.wendu_4);
        temperatureInput5 = (EditText) view.findViewById(R.id.wendu_5);
        temperatureInput6 = (EditText) view.findViewById(R.id.wendu_6);
        temperatureInput7 = (EditText) view.findViewById(R.id.wendu_7);
        temperatureInput8 = (EditText) view.findViewById(R.id.wendu_8);
        temperatureInput9 = (EditText) view.findViewById(R.id.wendu_9);
        temperatureInput10 = (EditText) view.findViewById(R.id.wendu_10);
        temperatureInput11 = (EditText) view.findViewById(R.id.wendu_11);
        temperatureInput12 = (EditText) view.findViewById(R.id.wendu_12);
        temperatureInput13 = (EditText) view.findViewById(R.id.wendu_13);
        temperatureInput14 = (EditText) view.findViewById(R.id.wendu_14);
        temperatureInput15 = (EditText) view.findViewById(R.id.wendu_15);
        temperatureButton1 = (Button) view.findViewById(R.id.wendu_btn_1);
        temperatureButton2 = (Button) view.findViewById(R.id.wendu_btn_2);
        temperatureButton3 = (Button) view.findViewById(R.id.wendu_btn_3);
        temperatureButton4 = (Button) view.findViewById(R.id.wendu_btn_4);
        temperatureButton5 = (Button) view.findViewById(R.id.wendu_btn_5);
        temperatureButton6 = (Button) view.findViewById(R.id.wendu_btn_6);
        temperatureButton7 = (Button) view.findViewById(R.id.wendu_btn_7);
        temperatureButton8 = (Button) view.findViewById(R.id.wendu_btn_8);
        temperatureButton9 = (Button) view.findViewById(R.id.wendu_btn_9);
        temperatureButton10 = (Button) view.findViewById(R.id.wendu_btn_10);
        temperatureButton11 = (Button) view.findViewById(R.id.wendu_btn_11);
        temperatureButton12 = (Button) view.findViewById(R.id.wendu_btn_12);
        temperatureButton13 = (Button) view.findViewById(R.id.wendu_btn_13);
        temperatureButton14 = (Button) view.findViewById(R.id.wendu_btn_14);
        temperatureButton15 = (Button) view.findViewById(R.id.wendu_btn_15);
        otherLayout = (LinearLayout) view.findViewById(R.id.qita_layout);
        otherInput1 = (EditText) view.findViewById(R.id.other_1);
        otherInput2 = (EditText) view.findViewById(R.id.other_2);
        otherInput3 = (EditText) view.findViewById(R.id.other_3);
        otherInput4 = (EditText) view.findViewById(R.id.other_4);
        otherButton1 = (Button) view.findViewById(R.id.other_btn_1);
        otherButton2 = (Button) view.findViewById(R.id.other_btn_2);
        otherButton3 = (Button) view.findViewById(R.id.other_btn_3);
        otherButton4 = (Button) view.findViewById(R.id.other_btn_4);

        // Each title label gets its own listener instance holding this fragment, not this fragment
        // itself, so title clicks never pass through onClick and its isReady check.
        titleLabel1.setOnClickListener(new DantiToggleListener(this));
        titleLabel2.setOnClickListener(new ZongtiToggleListener(this));
        titleLabel3.setOnClickListener(new DianliuToggleListener(this));
        titleLabel4.setOnClickListener(new WenduToggleListener(this));
        titleLabel5.setOnClickListener(new QitaToggleListener(this));
        // All 37 buttons share this fragment as their listener, and onClick tells them apart only
        // by view id, so a new button needs both a call here and a case in onClick.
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
        dianliuButton1.setOnClickListener(this);
        dianliuButton2.setOnClickListener(this);
        dianliuButton3.setOnClickListener(this);
        dianliuButton4.setOnClickListener(this);
        dianliuButton5.setOnClickListener(this);
        dianliuButton6.setOnClickListener(this);
        temperatureButton1.setOnClickListener(this);
        temperatureButton2.setOnClickListener(this);
        temperatureButton3.setOnClickListener(this);
        temperatureButton4.setOnClickListener(this);
        temperatureButton5.setOnClickListener(this);
        temperatureButton6.setOnClickListener(this);
        temperatureButton7.setOnClickListener(this);
        temperatureButton8.setOnClickListener(this);
        temperatureButton9.setOnClickListener(this);
        temperatureButton10.setOnClickListener(this);
        temperatureButton11.setOnClickListener(this);
        temperatureButton12.setOnClickListener(this);
        temperatureButton13.setOnClickListener(this);
        temperatureButton14.setOnClickListener(this);
        temperatureButton15.setOnClickListener(this);
        otherButton1.setOnClickListener(this);
        otherButton2.setOnClickListener(this);
        otherButton3.setOnClickListener(this);
        otherButton4.setOnClickListener(this);

        // All 37 inputs start disabled, so the user cannot type into them; any text they show
        // comes from the layout or from code.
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
        dianliuInput1.setEnabled(false);
        dianliuInput2.setEnabled(false);
        dianliuInput3.setEnabled(false);
        dianliuInput4.setEnabled(false);
        dianliuInput5.setEnabled(false);
        dianliuInput6.setEnabled(false);
        temperatureInput1.setEnabled(false);
        temperatureInput2.setEnabled(false);
        temperatureInput3.setEnabled(false);
        temperatureInput4.setEnabled(false);
        temperatureInput5.setEnabled(false);
        temperatureInput6.setEnabled(false);
        temperatureInput7.setEnabled(false);
        temperatureInput8.setEnabled(false);
        temperatureInput9.setEnabled(false);
        temperatureInput10.setEnabled(false);
        temperatureInput11.setEnabled(false);
        temperatureInput12.setEnabled(false);
        temperatureInput13.setEnabled(false);
        temperatureInput14.setEnabled(false);
        temperatureInput15.setEnabled(false);
        otherInput1.setEnabled(false);
        otherInput2.setEnabled(false);
        otherInput3.setEnabled(false);
        otherInput4.setEnabled(false);

        return view;
    }

    /**
     * Called by frameParser for each change while this fragment is registered, which can be before
     * onCreateView has run, since registration happens in onCreate.
     */
    @Override
    public void onStateChanged(ListenerHolder holder) {
        // The cast assumes frameParser only passes DeviceState holders; any other ListenerHolder
        // would throw ClassCastException inside this callback.
        DeviceState state = (DeviceState) holder;
        final PairText res = state.statusText;
        // sendEmptyMessage carries only the code 200, not the holder or statusText, so whatever
        // handles message 200 has to fetch any state it needs by other means.
        handler.sendEmptyMessage(200);

    }

    /**
     * Runs before onCreate, so a host without the marker interface fails here, before the fragment
     * registers with frameParser.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            OnFragmentInteractionListener mListener = (OnFragmentInteractionListener) context;
            Log.e("TAG", "*******************************onAttach");
        } else {
            // The message includes the host's toString, so the failing context can be identified
            // in the crash log.
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onRefresh() {
        // new Handler() with no arguments uses the calling thread's Looper; SwipeRefreshLayout
        // calls onRefresh on the main thread, so RefreshStopper runs there 500 ms after the pull.
        // Each pull posts a fresh RefreshStopper, so two pulls within 500 ms schedule two.
        new Handler().postDelayed(new RefreshStopper(this), 500);
    }

    /**
     * The password gate comes before the id switch, so no button case is reached until
     * MyApplication.isReady is true. Otherwise a toast is shown, an intent for PwdActivity is
     * passed to startActivity, and the method returns.
     */
    @Override
    public void onClick(View view) {
        // Without a password the user is sent to the password screen
        if (!MyApplication.isReady) {
            // The toast and the intent use the application context, so neither depends on the
            // host; startActivity is still the fragment's own, which needs the fragment to be
            // attached.
            Toast.makeText(MyApplication.appContext, "请先输入密码", Toast.LENGTH_SHORT).show();
            Intent pwdintent = new Intent(MyApplication.appContext,
                    PwdActivity.class);
            startActivity(pwdintent);
            return;
        }
        // Ids are R.id constants from fragment_4; a clicked view whose id has no case falls to
        // default.
        switch (view.getId()) {
            // The danti, dianliu and temperature ids and the first three other ids return straight
            // away; the zongti ids and default break out instead, which ends the same way because
            // no statement follows the switch.
            case R.id.danti_btn_1:
            case R.id.danti_btn_2:
            case R.id.danti_btn_3:
            case R.id.danti_btn_4:
            case R.id.danti_btn_5:
            case R.id.danti_btn_6:
                return;
            case R.id.zongti_btn_1:
                break;
            case R.id.zongti_btn_2:
                break;
            case R.id.zongti_btn_3:
                break;
            case R.id.zongti_btn_4:
                break;
            case R.id.zongti_btn_5:
                break;
            case R.id.zongti_btn_6:
                break;
            case R.id.dianliu_btn_1:
            case R.id.dianliu_btn_2:
            case R.id.dianliu_btn_3:
            case R.id.dianliu_btn_4:
            case R.id.dianliu_btn_5:
            case R.id.dianliu_btn_6:
                return;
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
            case R.id.wendu_btn_13:
            case R.id.wendu_btn_14:
            case R.id.wendu_btn_15:
                return;
            // other_btn_4 is registered in onCreateView but has no case here, so its clicks reach
            // default.
            case R.id.other_btn_1:
            case R.id.other_btn_2:
            case R.id.other_btn_3:
                return;
            default:
                break;
        }

    }

    /**
     * Empty marker that hosting contexts must implement; see the check in onAttach.
     */
    public interface OnFragmentInteractionListener {

    }

}
