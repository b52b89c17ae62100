/*
 * Drives the first two main-screen tabs through a connected PackSession. It checks every label
 * against the pack's replies to the opening read, then drops the radio link and checks that the
 * labels fall back to dashes. Tab 1 also checks that a pull sends one frame while linked and none
 * once the link is gone, and tab 2 checks that its cell list toggles. Each test builds its own
 * session, so pack fields set before connect() shape what the first read returns.
 */
package app.device.settings;

import static app.device.settings.PackSession.idle;
import static app.device.settings.PackSession.string;
import static app.device.settings.PackSession.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.jizhi.www.nadu.power.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Tabs 1 and 2 show what the stand-in pack answers to the main screen's first read. */
@RunWith(RobolectricTestRunner.class)
public class PackDataTabsTest {

    private static String text(TextView v) {
        return v.getText().toString();
    }

    /**
     * Expected pixel width of the charge bar for a fraction of its full 136 dp. The dp value is
     * converted with the app's display metrics and truncated to int before scaling, then truncated
     * again; at density 1, a fraction of 0.8 gives 136 × 0.8 = 108.8, so 108.
     */
    private static int barWidth(float part) {
        return (int) (part * (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 136,
                RuntimeEnvironment.getApplication().getResources().getDisplayMetrics()));
    }

    @Test
    public void tab1ShowsThePackAndDashesWithoutIt() throws InterruptedException {
        PackSession s = new PackSession();
        // The state words are set before connect(), so the main screen's first read already
        // carries them into the state text checked at the end of the block.
        s.pack.voltState = 0x0001;
        s.pack.currentState = 0x8005;
        s.pack.tempState = 0x0002;
        s.pack.alarmState = 0x0004;
        s.pack.fetState = 0x0011;
        s.connect();
        BatteryStatusFragment f = s.tab(0);

        // The 80% charge also drives the bar width, which the next line checks against the same
        // fraction.
        assertEquals("SOC:80%", text(f.m_txt_soc));
        assertEquals(barWidth(0.8f), f.bettery_process.getLayoutParams().width);
        assertEquals("ND-0001", text(f.m_txt_sn));
        assertEquals("Owner A", text(f.m_txt_ower));
        assertEquals("Depot A", text(f.m_txt_location));
        assertEquals(string(R.string.open_charge), text(f.m_txt_state_charge));
        assertEquals(string(R.string.close_discharge), text(f.m_txt_state_discharge));
        assertEquals(string(R.string.ON), text(f.m_txt_Charge_MOSFET));
        assertEquals(string(R.string.OFF), text(f.m_txt_disCharge_MOSFET));
        assertEquals(string(R.string.open_limit), text(f.m_txt_ChargeLimitCurrent));
        assertEquals(string(R.string.enable), text(f.m_txt_GyroSensor));
        assertEquals("52.99V", text(f.m_txt_dianya));
        assertEquals("12.5A", text(f.m_txt_dianliu));
        assertEquals("3.316V", text(f.m_txt_max));
        assertEquals("3.307V", text(f.m_txt_min));
        assertEquals("25.3°C", text(f.m_txt_average));
        assertEquals("100Ah", text(f.rongliang));
        assertEquals("SW1.0", text(f.m_txt_software_version));
        assertEquals("HW1.0", text(f.m_txt_hardware_version));
        // The state text joins one entry per flagged state, in the order voltage, current,
        // temperature, then alarm; each entry is prefixed by a full-width bar and ends in a
        // newline.
        assertEquals("｜" + string(R.string.voltage_bit_1) + "\n｜" + string(R.string.current_bit_1)
                + "\n｜" + string(R.string.temp_bit_2) + "\n｜" + string(R.string.alarm_bit_3) + "\n",
                text(f.m_txt_state));

        // A pull asks the pack for its software version, and the spinner stops 500 ms later.
        f.swipeRefreshLayout.setRefreshing(true);
        f.onRefresh();
        // Only 0x81 goes out for this pull, because connect() cleared the frames of the opening
        // read.
        assertEquals(List.of(0x81), s.awaitFrames(1));
        idle(500);
        assertFalse(f.swipeRefreshLayout.isRefreshing());

        // Dropping the link and idling 100 ms lets the tab clear itself: each value becomes dashes
        // with its unit kept, and the bar shrinks to zero width.
        s.radio.dropLink();
        idle(100);
        assertEquals("SOC:--%", text(f.m_txt_soc));
        assertEquals(0, f.bettery_process.getLayoutParams().width);
        assertEquals("--", text(f.m_txt_sn));
        assertEquals("--", text(f.m_txt_location));
        assertEquals("--V", text(f.m_txt_dianya));
        assertEquals("--Ah", text(f.rongliang));
        assertEquals("--", text(f.m_txt_state));

        // The log is cleared first so the emptiness check covers only this pull, which must toast
        // the not-connected text without writing to the radio.
        s.radio.received.clear();
        f.onRefresh();
        assertEquals("请先要连接设备", toast());
        assertTrue(s.radio.received.isEmpty());
    }

    @Test
    public void tab2ShowsTheCellsAndItsButtonTogglesTheList() throws InterruptedException {
        PackSession s = new PackSession().connect();
        CellDataFragment f = s.tab(1);

        // Expected cell voltages in the pack's order, three decimals each. The summary below
        // follows from them: highest 3.316 (cell 10), lowest 3.307 (cell 13), and a spread of
        // 3.316 − 3.307 = 0.009.
        String[] cells = {"3.312", "3.310", "3.315", "3.308", "3.311", "3.314", "3.309", "3.313",
                "3.312", "3.316", "3.310", "3.311", "3.307", "3.313", "3.312", "3.310"};
        TextView[] cellViews = {f.cellVoltage1, f.cellVoltage2, f.cellVoltage3, f.cellVoltage4,
                f.cellVoltage5, f.cellVoltage6, f.cellVoltage7, f.cellVoltage8, f.cellVoltage9,
                f.cellVoltage10, f.cellVoltage11, f.cellVoltage12, f.cellVoltage13, f.cellVoltage14,
                f.cellVoltage15, f.cellVoltage16};
        for (int i = 0; i < 16; i++) {
            assertEquals("cell " + (i + 1), cells[i], text(cellViews[i]));
        }
        assertEquals("3.316", text(f.maxVoltText));
        assertEquals("3.307", text(f.minVoltText));
        assertEquals("0.009", text(f.maxVoltDiffText));
        assertEquals("25.1", text(f.envTempText));
        assertEquals("26.2", text(f.mosTempText));
        // The temperature range covers only the four probe readings: 26.1 − 25.3 = 0.8. The 26.2
        // MOS reading stays out of the maximum.
        assertEquals("26.1", text(f.tempMaxText));
        assertEquals("25.3", text(f.tempMinText));
        assertEquals("0.8", text(f.tempDiffText));
        assertEquals("25.3", text(f.temp1Text));
        assertEquals("26.1", text(f.temp2Text));
        assertEquals("25.5", text(f.temp3Text));
        assertEquals("25.8", text(f.temp4Text));

        // The starting visibility is read rather than assumed, so the test holds whatever the
        // layout's default is; two clicks must bring it back.
        int shown = f.dianxinLayout.getVisibility();
        f.expandButton.performClick();
        assertEquals(shown == View.GONE ? View.VISIBLE : View.GONE, f.dianxinLayout.getVisibility());
        f.expandButton.performClick();
        assertEquals(shown, f.dianxinLayout.getVisibility());

        // After the link drops, the summary and the last cell and probe fields all read as dashes.
        s.radio.dropLink();
        idle(100);
        assertEquals("--", text(f.maxVoltText));
        assertEquals("--", text(f.cellVoltage16));
        assertEquals("--", text(f.temp4Text));
    }
}
