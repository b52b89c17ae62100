/*
 * Walks the full app path a tab test needs against a PackRadio wrapping a StandInPack: the scan
 * screen, the connection, then the main screen. It also offers helpers that click a button and
 * check which command frames reach the pack and which toast follows. The instance helpers need
 * connect() first. connect() clears the app's static state, so tests do not depend on each other's
 * order. Frames are checked through radio.received, which the helpers clear before acting so
 * earlier traffic never counts.
 */
package app.device.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;

import app.ble.listener.ListenerHolder;
import ble.protocol.BleProtocol;
import bluetooth.ota.DeviceRegistry;

import com.zenberex.www.tianpower.BleScanActivity;
import com.zenberex.www.tianpower.MainActivity;
import com.zenberex.www.tianpower.MyApplication;

import device.status.DeviceState;

import java.time.Duration;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.pack.PackRadio;
import standin.pack.StandInPack;

/**
 * The app from its start, as a person uses it: the scan screen lists the stand-in pack, a tap
 * connects it and opens the main screen, whose timer reads the pack once; the timer is then
 * stopped so that each test sees only the frames its own steps send.
 */
final class PackSession {
    /**
     * Owned by this session. Tests set its fields to change what it answers, and read them back to
     * see what a save wrote.
     */
    final StandInPack pack = new StandInPack();
    final PackRadio radio = new PackRadio(pack);
    /**
     * Both activity fields are set by connect() and stay null until then, so tab() needs a
     * connected session.
     */
    BleScanActivity scan;
    MainActivity main;

    /** Forgets what an earlier test left in the app's static state. */
    static void reset() {
        MyApplication.deviceList.clear();
        MyApplication.curSelectedDevice = null;
        MyApplication.isReady = false;
        // A fresh DeviceState means readings parsed in an earlier test never show on a tab.
        MyApplication.frameParser = new DeviceState();
        BleProtocol.INSTANCE = new BleProtocol();
        DeviceRegistry.instance = null;
        ListenerHolder.listeners.clear();
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    PackSession connect() throws InterruptedException {
        reset();
        // The adapter is switched on, location permissions are granted and the pack is put in
        // range before the scan screen is built, so its first scan can see the pack.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        radio.inRange();
        scan = Robolectric.buildActivity(BleScanActivity.class).setup().get();
        // The scan must report the pack within 5 s. The following second of idle lets the list
        // show it before item 0 is clicked.
        assertTrue(radio.awaitScan(5000));
        idle(1000);
        scan.deviceList.performItemClick(null, 0, 0);
        // Three seconds of main-looper time let the connection complete before it is checked.
        idle(3000);
        assertTrue(radio.isConnected());
        // The main screen is built from the intent the scan screen started, so it opens as it
        // would after the tap.
        main = Robolectric.buildActivity(MainActivity.class, shadowOf(scan).getNextStartedActivity()).setup().get();
        // The timer's first pass must send exactly 11 read frames. Stopping the timer, settling
        // for 200 ms and clearing the log leaves only the test's own frames to compare.
        assertEquals(11, awaitFrames(11).size());
        main.stopTimer();
        idle(200);
        radio.received.clear();
        return this;
    }

    /** Commands of the frames the pack received, once there are n of them (up to 8 s). */
    List<Integer> awaitFrames(int n) throws InterruptedException {
        // The 8000 ms limit is handed to the radio's wait. Callers compare the result with a list,
        // so the order of commands matters.
        return radio.awaitCommands(n, 8000);
    }

    /** Clicks button: the pack receives exactly these commands and its answer is toasted as tip. */
    void sends(View button, List<Integer> commands, int tip) throws InterruptedException {
        radio.received.clear();
        button.performClick();
        // The exact commands must arrive in the exact order. The 100 ms idle then lets the pack's
        // reply turn into the toast.
        assertEquals(commands, awaitFrames(commands.size()));
        idle(100);
        assertEquals(string(tip), toast());
    }

    /** Clicks button: it toasts tip and sends nothing. */
    void refuses(View button, String tip) {
        radio.received.clear();
        // Resetting the toast record keeps an earlier toast with the same text from passing the
        // check.
        ShadowToast.reset();
        button.performClick();
        idle(100);
        assertEquals(tip, toast());
        assertTrue(radio.received.isEmpty());
    }

    /** Shows tab i of the main screen and returns its fragment. */
    @SuppressWarnings("unchecked")
    <T extends Fragment> T tab(int i) {
        // idle(0) runs the tasks the click posted, so the page is shown before its fragment is
        // returned. The cast is unchecked, so a wrong type argument fails only where the caller
        // assigns the result.
        main.tabButtons.get(i).performClick();
        idle(0);
        return (T) main.pages.get(i);
    }
}
