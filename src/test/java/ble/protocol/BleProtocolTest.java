/*
 * Feeds BleProtocol.handleResponse directly, with no radio or screen. Read replies come from
 * StandInPack.answer for a request frame, while status replies are built by hand. The parser
 * writes into MyApplication.frameParser, and set results appear as broadcast actions on the
 * application, so each test resets both first. The tests cover two-step and one-step set results,
 * the split cell read, the sign of negative readings, and how padded text is trimmed.
 */
package ble.protocol;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.zenberex.www.tianpower.MyApplication;

import device.status.DeviceState;
import device.status.ElectricalData;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.pack.StandInPack;

/** BleProtocol's rules, fed the stand-in pack's reply frames as MyApplication hands them on. */
@RunWith(RobolectricTestRunner.class)
public class BleProtocolTest {
    /**
     * JUnit makes a new instance per test, so each test gets a new pack and field changes do not
     * carry over.
     */
    private final StandInPack pack = new StandInPack();

    @Before
    public void freshState() {
        MyApplication.frameParser = new DeviceState();
        BleProtocol.INSTANCE = new BleProtocol();
    }

    /** Asks the pack as a 4-byte read request does and hands its replies to the parser. */
    private void ask(int cmd) {
        // The pack may answer one request with several frames, and each goes to the parser in
        // order.
        for (byte[] reply : pack.answer(new byte[]{0x55, 0x04, (byte) cmd, (byte) 0xAA})) {
            BleProtocol.INSTANCE.handleResponse(MyApplication.frameParser, reply);
        }
    }

    /**
     * A six-byte status reply whose fifth byte is the result. Here 0 succeeds, and the other
     * values the tests use, 1 and 2, fail.
     */
    private static void status(int cmd, int status) {
        BleProtocol.INSTANCE.handleResponse(MyApplication.frameParser,
                new byte[]{0x55, 0x04, (byte) cmd, 0, (byte) status, (byte) 0xAA});
    }

    private static String lastBroadcast() {
        // Only the latest broadcast is read while the list keeps growing, so each check must
        // directly follow the status frames it is about.
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        return sent.get(sent.size() - 1).getAction();
    }

    @Test
    public void twoStepSetsSucceedOnlyWhenBothStepsDo() {
        int[][] steps = {{0x8D, 0x8E}, {0x92, 0x93}, {0x96, 0x97}};
        String[] names = {"SET_SN", "SET_LOCAL", "SET_OWER"};
        for (int i = 0; i < steps.length; i++) {
            // Each case ends on its second step, so the broadcast checked is the one that frame
            // triggers. A failure in either step yields _FAILED, and SUCCESS needs both steps at
            // 0.
            status(steps[i][0], 0);
            status(steps[i][1], 0);
            assertEquals(names[i] + "_SUCCESS", lastBroadcast());
            status(steps[i][0], 1);
            status(steps[i][1], 0);
            assertEquals(names[i] + " first step failed", names[i] + "_FAILED", lastBroadcast());
            status(steps[i][0], 0);
            status(steps[i][1], 1);
            assertEquals(names[i] + " second step failed", names[i] + "_FAILED", lastBroadcast());
        }
    }

    @Test
    public void oneStepSetsBroadcastTheirStatus() {
        // These sets finish on a single frame, and status 2 fails just as 1 does.
        int[] cmds = {0x99, 0x9A, 0xA1, 0xA2};
        String[] names = {"SET_WIFI", "SET_DOMAIN_NAME_PORT", "SET_INVERTER_TYPE_1", "SET_INVERTER_TYPE_2"};
        for (int i = 0; i < cmds.length; i++) {
            status(cmds[i], 0);
            assertEquals(names[i] + "_SUCCESS", lastBroadcast());
            status(cmds[i], 2);
            assertEquals(names[i] + "_FAILED", lastBroadcast());
        }
    }

    @Test
    public void cellSummaryTakesTheFirstHalfFrom0x88Before0x89() {
        pack.cells[0] = 3320;
        pack.cells[3] = 3300;
        ElectricalData e = MyApplication.frameParser.electricalData;
        // Asking for the second half alone still yields a summary: the unfilled first-half slots
        // read as zero, so the minimum is 0, while the maximum is cell 10 at 3.316.
        ask(0x89);
        assertEquals("max of the second half alone", 3.316f, e.maxCellVoltage, 1e-6f);
        assertEquals("slot 0 is still empty", 0f, e.minCellVoltage, 0f);

        // With 0x88 first, cells 1 and 4 (3320 and 3300 mV) become the extremes: 3.320 − 3.300 =
        // 0.020. The millivolt values reach the parsed state divided by 1000.
        ask(0x88);
        ask(0x89);
        assertEquals(3.320f, e.maxCellVoltage, 1e-6f);
        assertEquals(3.300f, e.minCellVoltage, 1e-6f);
        assertEquals(0.020f, e.cellVoltageDiff, 1e-6f);
        assertEquals(3.320f, e.cellArray[0].value, 1e-6f);
        assertEquals(3.310f, e.cellArray[15].value, 1e-6f);
    }

    @Test
    public void negativeReadingsKeepTheirSign() {
        pack.current = -1250;
        pack.batteryTemp = -100;
        pack.ambientTemp = -55;
        // Temperatures come in tenths of a degree: −100 is −10.0 and −55 is −5.5. The trailing
        // zeros are not counted, or the highest would be 0; the range is −3.1 − (−5.2) = 2.1.
        pack.temps = new int[]{-52, -31, -40, -45, 0, 0, 0, 0};
        ask(0x83);
        ask(0x87);
        DeviceState s = MyApplication.frameParser;
        assertEquals(-1250, s.batteryInfo.batteryCurrent);
        assertEquals(-10f, s.batteryInfo.batteryTemperature, 1e-6f);
        assertEquals(-5.5f, s.electricalData.ambientTemperature, 1e-6f);
        assertEquals(-5.2f, s.electricalData.temperature1, 1e-6f);
        assertEquals("highest", -3.1f, s.electricalData.maxTemperature, 1e-6f);
        assertEquals("lowest", -5.2f, s.electricalData.minTemperature, 1e-6f);
        assertEquals("spread", 2.1f, s.electricalData.temperatureDiff, 1e-6f);
    }

    @Test
    public void textRepliesAreCutAtTheFirstZeroByteOrKeptWholeWhenFull() {
        // One character in UTF-16 leaves most of the field as zero padding, which is dropped.
        // Fifteen characters plus the byte-order mark fill all 32 bytes with no padding, and the
        // text is still read whole.
        pack.location = Arrays.copyOf("P".getBytes(StandardCharsets.UTF_16), 32);
        pack.owner = Arrays.copyOf("Kowalski & Sons".getBytes(StandardCharsets.UTF_16), 32);
        // A sixteen-character version with no terminator must also come through unchanged.
        pack.hardVersion = "HW-2024.10-B1234";
        ask(0x90);
        ask(0x94);
        ask(0x82);
        assertEquals("P", MyApplication.frameParser.getBatteryInfo().getLocation());
        assertEquals("Kowalski & Sons", MyApplication.frameParser.getBatteryInfo().getOwner());
        assertEquals("HW-2024.10-B1234", MyApplication.frameParser.getBatteryInfo().hardwareVersion);
    }
}
