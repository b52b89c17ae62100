/*
 * Drives BleScanActivity against PackRadio instances: listing and the ten-second scan stop, the
 * Bluetooth-off dialog, tapping a pack to connect, frames sent through BleHelper from two threads
 * at once, switching to another pack, a lost link and a refused connection. MyApplication's
 * deviceList and curSelectedDevice and the DeviceRegistry singleton are static and shared across
 * tests, so each test starts with them cleared. Time on the main looper only moves through
 * idleFor, so the delays asserted here (2 s to connect, 500 ms to open the main screen) are
 * measured in looper time.
 */
package com.zenberex.www.tianpower;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.ble.util.BleHelper;
import bluetooth.ota.BluetoothDevice2;
import bluetooth.ota.DeviceRegistry;

import com.jizhi.www.nadu.power.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.pack.PackRadio;
import standin.pack.StandInPack;

/** The scan screen driving the Bluetooth layer against stand-in packs. */
@RunWith(RobolectricTestRunner.class)
public class BleScanActivityTest {

    /**
     * A second address, unlike PackRadio.ADDRESS, for tests that need two packs told apart.
     */
    private static final String OTHER = "00:11:22:33:44:66";

    @Before
    public void bluetoothOnAndLocationGranted() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        MyApplication.deviceList.clear();
        MyApplication.curSelectedDevice = null;
        DeviceRegistry.instance = null;
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Every radio is put in range before the activity is built so the first scan can see them all;
     * only the first is awaited, so at least one radio must be passed, and the 1 s idle lets the
     * results be listed.
     */
    private static BleScanActivity scan(PackRadio... radios) throws InterruptedException {
        for (PackRadio radio : radios) {
            radio.inRange();
        }
        BleScanActivity a = Robolectric.buildActivity(BleScanActivity.class).setup().get();
        assertTrue(radios[0].awaitScan(5000));
        idle(1000);
        return a;
    }

    /**
     * Finds the row by address so the test does not depend on list order, and fails if the pack is
     * not listed.
     */
    private static void tap(BleScanActivity a, PackRadio radio) {
        for (int i = 0; i < MyApplication.deviceList.size(); i++) {
            if (MyApplication.deviceList.get(i).address.equals(radio.device.getAddress())) {
                a.deviceList.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("not listed: " + radio.device.getAddress());
    }

    private static String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void scanListsEachNamedPackOnceThenStopsAfterTenSeconds() throws InterruptedException {
        StandInPack unnamed = new StandInPack();
        // This pack's serial is 32 zero bytes; the count of 1 below shows it is scanned but not
        // listed.
        unnamed.serial = new byte[32];
        PackRadio named = new PackRadio(new StandInPack());
        BleScanActivity a = scan(named, new PackRadio(unnamed, OTHER));

        assertEquals(View.VISIBLE, a.loadingBar.getVisibility());
        assertEquals(1, a.adapter.getCount());
        LinearLayout row = (LinearLayout) a.adapter.getView(0, null, a.deviceList);
        assertEquals("ND-0001", ((TextView) row.findViewById(R.id.name)).getText().toString());
        assertEquals(PackRadio.ADDRESS, ((TextView) row.findViewById(R.id.address)).getText().toString());

        // Ten seconds after the scan began, the scan callback is gone and the loading bar is
        // hidden.
        idle(10000);
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
        assertEquals(View.GONE, a.loadingBar.getVisibility());

        // The search button empties the list of unconnected packs and scans again.
        a.searchButton.performClick();
        // The list empties at the click, before any queued work runs; idle(0) then runs the queued
        // start of the new scan.
        assertEquals(0, a.adapter.getCount());
        idle(0);
        assertTrue(named.awaitScan(5000));
        idle(1000);
        assertEquals(1, a.adapter.getCount());
        assertEquals(View.VISIBLE, a.loadingBar.getVisibility());

        // No swipe happens here, so refreshing is set by hand; 500 ms after onRefresh it is off
        // again.
        a.refreshLayout.setRefreshing(true);
        a.onRefresh();
        idle(500);
        assertFalse(a.refreshLayout.isRefreshing());
    }

    @Test
    public void bluetoothOffShowsTheEnableDialog() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        BleScanActivity a = Robolectric.buildActivity(BleScanActivity.class).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // With Bluetooth off, no scan is started.
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
    }

    @Test
    public void tappedPackConnectsToTheMainScreenAndFramesGoBothWays() throws InterruptedException {
        StandInPack pack = new StandInPack();
        PackRadio radio = new PackRadio(pack);
        BleScanActivity a = scan(radio);

        tap(a, radio);
        assertTrue(a.progressDialog.isShowing());
        // The connection happens 2 s after the tap: not yet at 1900 ms, done by 2100 ms.
        idle(1900);
        assertFalse("connects 2 s later", radio.isConnected());
        idle(200);
        assertTrue(radio.isConnected());
        assertTrue(radio.notificationsEnabled());
        assertFalse(a.progressDialog.isShowing());
        // On success: the progress dialog closes, a tip_3 toast shows, the device is selected and
        // marked connected, and MainActivity starts 500 ms later.
        assertEquals(a.getString(R.string.tip_3), latestToast());
        assertEquals(PackRadio.ADDRESS, MyApplication.curSelectedDevice.address);
        assertTrue(MyApplication.curSelectedDevice.connected);
        idle(500);
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // Two threads send at once, each reusing its buffer: every frame arrives whole, in order.
        List<byte[]> fromTimer = new ArrayList<>(), fromMain = new ArrayList<>();
        Thread timer = new Thread(() -> sendAll(0x81, fromTimer));
        timer.start();
        sendAll(0x86, fromMain);
        timer.join();
        // A copy, so the checks work on a fixed list.
        List<byte[]> got = new ArrayList<>(radio.received);
        // Eight frames from each of the two threads.
        assertEquals(16, got.size());
        List<byte[]> gotTimer = new ArrayList<>(), gotMain = new ArrayList<>();
        for (byte[] frame : got) {
            ((frame[2] & 0xFF) < 0x86 ? gotTimer : gotMain).add(frame);
        }
        assertArrayEquals(fromTimer.toArray(), gotTimer.toArray());
        assertArrayEquals(fromMain.toArray(), gotMain.toArray());

        // The pack's reply to a 0x86 request reaches BleProtocol through MyApplication.
        idle(100);
        pack.x = 217;
        BleHelper.INSTANCE.sendData(new byte[]{0x55, 0x04, (byte) 0x86, (byte) 0xAA});
        idle(100);
        assertEquals(217, MyApplication.frameParser.sensorSettings.sensorX);
    }

    /**
     * Builds eight 4-byte frames in one reused buffer, records a clone of each, sends it, then
     * zeroes the buffer; command bytes cycle firstCommand + 0, 1, 2, 3, 4, 0, 1, 2, so 0x81 gives
     * 0x81 to 0x85 then 0x81 to 0x83.
     */
    private static void sendAll(int firstCommand, List<byte[]> sent) {
        byte[] buffer = new byte[4];
        for (int i = 0; i < 8; i++) {
            buffer[0] = 0x55;
            buffer[1] = 0x04;
            buffer[2] = (byte) (firstCommand + (i % 5));
            buffer[3] = (byte) 0xAA;
            sent.add(buffer.clone());
            BleHelper.INSTANCE.sendData(buffer);
            // Zeroing right after sendData means a frame read from the array after the call
            // returned would arrive as zeros and fail the comparison.
            Arrays.fill(buffer, (byte) 0);
        }
    }

    @Test
    public void anotherPackDropsTheFirstAndALostLinkClearsTheSelection() throws InterruptedException {
        PackRadio first = new PackRadio(new StandInPack());
        PackRadio second = new PackRadio(new StandInPack(), OTHER);
        BleScanActivity a = scan(first, second);
        tap(a, first);
        idle(2600);
        assertTrue(first.isConnected());

        tap(a, second);
        // Tapping the second pack drops the first at once, before the looper runs; tip_6 shows 100
        // ms later and the second pack connects 2 s after that.
        assertFalse(first.isConnected());
        idle(100);
        assertEquals(a.getString(R.string.tip_6), latestToast());
        idle(2000);
        assertTrue(second.isConnected());
        BluetoothDevice2 device = MyApplication.curSelectedDevice;
        assertEquals(OTHER, device.address);

        // A link lost from the pack's side shows tip_6 again, clears the selection and marks the
        // device not connected.
        second.dropLink();
        idle(100);
        assertEquals(a.getString(R.string.tip_6), latestToast());
        assertNull(MyApplication.curSelectedDevice);
        assertFalse(device.connected);
    }

    @Test
    public void refusedConnectionToastsAndOpensNothing() throws InterruptedException {
        PackRadio radio = new PackRadio(new StandInPack());
        // The pack refuses, so after the connect delay a tip_7 toast shows, the dialog closes,
        // nothing is selected and no screen opens.
        radio.refuseConnections = true;
        BleScanActivity a = scan(radio);
        tap(a, radio);
        idle(2600);
        assertEquals(a.getString(R.string.tip_7), latestToast());
        assertFalse(a.progressDialog.isShowing());
        assertNull(MyApplication.curSelectedDevice);
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
