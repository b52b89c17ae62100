/*
 * Checks that OtaBridge, taken from MyApplication.deviceManager, turns adapter and bond-state
 * broadcasts into DeviceCallback calls, drops every link when Bluetooth goes off, reports a failed
 * characteristic write without holding back later frames, and fills OtaManager's otaDevice when a
 * scan times out. Before each test, recordEvents registers a dynamic proxy that logs every
 * callback into events, and wraps a PackRadio device as a BLE BluetoothDevice2. The broadcast
 * helper idles the main looper after sending, so every receiver and callback has run before the
 * next assertion.
 */
package bluetooth.ota;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Intent;
import android.os.Looper;

import com.zenberex.www.tianpower.MyApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.pack.PackRadio;
import standin.pack.StandInPack;

/** The app's bridge: broadcasts to callbacks, and the link's rules under the stand-in pack. */
@RunWith(RobolectricTestRunner.class)
public class OtaBridgeTest {

    /**
     * Callback calls in the order they arrive, each logged as the method name plus, when the call
     * is about one device, a space and its address; connect() clears the list so tests compare
     * only what follows setup.
     */
    private final List<String> events = new ArrayList<>();
    private OtaBridge bridge;
    private PackRadio radio;
    private BluetoothDevice2 device;

    @Before
    public void recordEvents() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Drops any registry an earlier test left in this process before getInstance below is
        // called.
        DeviceRegistry.instance = null;
        bridge = MyApplication.deviceManager;
        // One proxy answers every DeviceCallback method by returning null, which is valid only
        // while all callback methods return void or an object type; a primitive return type would
        // make the proxy throw NullPointerException.
        bridge.addCallback((OtaBridge.DeviceCallback) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{OtaBridge.DeviceCallback.class}, (proxy, method, args) -> {
                    String event = method.getName();
                    // args is null for methods with no parameters, such as onBluetoothOn, so it is
                    // checked before args[0] is read.
                    if (args != null && args[0] instanceof BluetoothDevice2) {
                        event += " " + ((BluetoothDevice2) args[0]).address;
                    }
                    events.add(event);
                    return null;
                }));
        radio = new PackRadio(new StandInPack());
        device = DeviceRegistry.getInstance().getDevice(radio.device, BluetoothDevice2.TYPE_BLE);
    }

    /**
     * Runs every task already queued on the main looper without moving the clock forward.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void broadcast(Intent intent) {
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        idle();
    }

    /**
     * Opens the link, lets the queued main-thread work finish, then sets up the service with the
     * three UUIDs before clearing the events that setup produced.
     */
    private void connect() {
        bridge.connectDevice(device);
        idle();
        bridge.setupService(device, "0000ff00-0000-1000-8000-00805f9b34fb",
                "0000ff01-0000-1000-8000-00805f9b34fb", "0000ff02-0000-1000-8000-00805f9b34fb");
        events.clear();
    }

    @Test
    public void adapterStateBroadcastsReachTheCallbacksAndOffDropsTheLinks() {
        broadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        assertEquals(Arrays.asList("onBluetoothOn"), events);
        assertTrue(bridge.gattClient.isRunning());

        connect();
        assertEquals(Arrays.asList(device), bridge.getCurrentConnectedDevices());
        broadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        // The off event comes first, then one disconnect for each connected device; here only the
        // one device is connected.
        assertEquals(Arrays.asList("onBluetoothOff", "onDeviceDisconnected " + PackRadio.ADDRESS), events);
        assertFalse(radio.isConnected());
        assertFalse(bridge.gattClient.isRunning());
        assertTrue(bridge.getCurrentConnectedDevices().isEmpty());
    }

    @Test
    public void bondBroadcastsReportTheDevicesBondState() {
        // The bond state is set on the device itself before each broadcast, and the expected list
        // shows the callback follows that state in the order BONDING, BONDED, NONE.
        for (int state : new int[]{BluetoothDevice.BOND_BONDING, BluetoothDevice.BOND_BONDED, BluetoothDevice.BOND_NONE}) {
            shadowOf(radio.device).setBondState(state);
            broadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, radio.device));
        }
        String a = " " + PackRadio.ADDRESS;
        assertEquals(Arrays.asList("onDeviceBonding" + a, "onDeviceBonded" + a, "onDeviceBondNone" + a), events);
    }

    @Test
    public void aFailedWriteIsReportedAndLaterFramesStillGo() {
        connect();
        // The newest BluetoothGatt on the device is the one connect() just opened, so its write
        // result is the one changed.
        List<BluetoothGatt> gatts = shadowOf(radio.device).getBluetoothGatts();
        shadowOf(gatts.get(gatts.size() - 1)).setWriteCharacteristicResult(BluetoothGatt.GATT_FAILURE);
        bridge.tracker.writer.write(device, new byte[]{0x55, 0x04, (byte) 0x81, (byte) 0xAA}, 4);
        shadowOf(gatts.get(gatts.size() - 1)).setWriteCharacteristicResult(BluetoothGatt.GATT_SUCCESS);
        // The frame is five bytes but length 4 is passed; the checks below expect exactly 4 bytes
        // to arrive, so write sends only the first length bytes.
        bridge.tracker.writer.write(device, new byte[]{0x55, 0x04, (byte) 0x82, (byte) 0xAA, 0x00}, 4);
        idle();
        assertEquals(Arrays.asList("onWriteFailed " + PackRadio.ADDRESS), events);
        // Only the second frame arrives: the failed one produces onWriteFailed and does not reach
        // the radio.
        assertEquals(1, radio.received.size());
        assertEquals(0x82, radio.received.get(0)[2] & 0xFF);
        assertEquals(4, radio.received.get(0).length);
    }

    @Test
    public void aScanTimeoutWithNoOtaDeviceFoundReportsTheTargetInItsOtaForm() {
        // Installs a fresh OtaManager singleton for the runnable to read, and the finally clears
        // it so no later test sees it.
        OtaManager.instance = new OtaManager(bridge.context);
        OtaManager.instance.targetAddress = "00:11:22:33:44:55";
        try {
            new ScanTimeoutRunnable(bridge).run();
            // Only the first octet differs: 00 becomes C0 and the other five octets are kept.
            assertEquals("C0:11:22:33:44:55", OtaManager.instance.otaDevice.address);
        } finally {
            OtaManager.instance = null;
        }
    }
}
