/*
 * Turns system Bluetooth broadcasts into numbered events on the OtaBridge and updates the bridge's
 * shared state. onReceive reads the action and an optional "exception" extra, then tests the
 * action against device found, discovery finished, adapter state change, bond state change and
 * pairing request. Each matching branch passes an event code, the device and that extra to
 * bridge.sendEvent, or calls bridge.stateListener. Adapter on and off also flip
 * bridge.bluetoothEnabled, start or stop the GATT client, and either hand the bridge handler to
 * the connection manager or close its connections.
 */
package bluetooth.ota;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import util.log.LogUtil;

/**
 * 监听蓝牙的广播
 */
public class BluetoothStateReceiver extends BroadcastReceiver {

    /**
     * Every event goes to this bridge, and this receiver writes its flags and calls its listener,
     * GATT client and connection manager.
     */
    public final OtaBridge bridge;

    public BluetoothStateReceiver(OtaBridge bridge) {
        this.bridge = bridge;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // exstr stays null unless the intent has extras with an "exception" string, and it is
        // passed unchanged with every event below.
        String exstr = null;
        Bundle extras = intent.getExtras();
        if (extras != null) {
            exstr = extras.getString("exception");
        }
        Log.i("BluetoothIBridgeAdapter",
            LogUtil.startBuilder("broadcast message:").append(action.toString())
                .toString());

        // The tests are separate ifs rather than else-ifs, but since an intent carries one action,
        // at most one branch runs.
        if (action.equals(BluetoothDevice.ACTION_FOUND)) {
            BluetoothDevice bd = intent
                .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            // The registry maps the platform device to its BluetoothDevice2 wrapper, marked
            // classic because ACTION_FOUND comes from classic discovery.
            BluetoothDevice2 device = DeviceRegistry.getInstance().getDevice(bd,
                BluetoothDevice2.TYPE_CLASSIC);
            bridge.sendEvent(
                    9, // 发现设备
                 device, exstr);
        }

        if (action.equals(BluetoothAdapter.ACTION_DISCOVERY_FINISHED))
            bridge.sendEvent(
                    10, // 搜索结束
                 null, exstr);

        if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
            // Transitional states, and a missing extra that defaults to -1, match neither STATE_ON
            // nor STATE_OFF, so they send no event.
            if (intent.getIntExtra(
                BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_ON) {
                // The flag is set before the listener runs, so onBluetoothOn already sees
                // bluetoothEnabled as true.
                bridge.bluetoothEnabled = true;
                if (bridge.stateListener != null)
                    bridge.stateListener.onBluetoothOn();

                if (bridge.gattClient != null)
                 bridge.gattClient.start(bridge.context);

                if (bridge.connectionManager != null && bridge.handler != null)
                    bridge.connectionManager.handler = bridge.handler;

                bridge.sendEvent(
                        1, // 蓝牙已打开
                     null, exstr);
            }
            if (intent.getIntExtra(
                BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_OFF) {
                // Event 2 is sent before the GATT client stops and the connections close, so
                // receivers of it still see them intact.
                bridge.sendEvent(
                        2, // 蓝牙已关闭
                     null, exstr);
                bridge.bluetoothEnabled = false;
                if (bridge.gattClient != null)
                 bridge.gattClient.stop();
                if (bridge.stateListener != null)
                    bridge.stateListener.onBluetoothOff();

                if (bridge.connectionManager != null) {
                    // After this the manager has no handler and no current connection until the
                    // next STATE_ON hands the bridge handler back.
                    bridge.connectionManager.connections.closeAll();
                    bridge.connectionManager.handler = null;
                    bridge.connectionManager.current = null;
                }
            }
        }
        if (action.equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {
            BluetoothDevice bluetoothdevice = intent
                    .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            BluetoothDevice2 device2 = DeviceRegistry.getInstance().getDevice(
                    bluetoothdevice, BluetoothDevice2.TYPE_CLASSIC);
            if (device2 != null) {
                // Refreshes the wrapper's bondStatus before the switch reads it.
                device2.updateBondStatus();
                // Goes by the enum's ordinal: 0 sends event 4, 1 sends event 3 and 2 sends event
                // 5, so a device mid-pairing (ordinal 1) yields event 3; any other ordinal sends
                // nothing.
                switch (device2.bondStatus.ordinal()) {
                    case 0:
                        bridge.sendEvent(
                                4, // 未绑定
                             device2, exstr);
                        break;

                    case 1:
                        bridge.sendEvent(
                                3, // 绑定中
                             device2, exstr);
                        break;

                    case 2:
                        bridge.sendEvent(
                                5, // 已绑定
                             device2, exstr);
                        break;
                }
            }
        }
        // Pairing requests are ignored unless bridge.pairingEnabled is set.
        if (action.equals(BluetoothDevice.ACTION_PAIRING_REQUEST)
                && bridge.pairingEnabled) {
            BluetoothDevice pairingDevice = intent
                    .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            BluetoothDevice2 device2 = DeviceRegistry.getInstance().getDevice(pairingDevice, BluetoothDevice2.TYPE_CLASSIC);
            int type = intent.getIntExtra(BluetoothDevice.EXTRA_PAIRING_VARIANT, BluetoothDevice.ERROR);
            int pairKey = 0;
            // The key is read only for variants 2, 4 and 5; for any other variant pairKey stays 0
            // and is still passed to the listener.
            if (type == 2 || type == 4 || type == 5) {
                pairKey = intent.getIntExtra(BluetoothDevice.EXTRA_PAIRING_KEY, BluetoothDevice.ERROR);
            }
            if (bridge.stateListener != null) {
                bridge.stateListener.onPairingRequest(device2, type, pairKey);
            }
        }
    }
}
