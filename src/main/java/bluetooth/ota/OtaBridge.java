/*
 * Builds and wires the app's Bluetooth objects around one adapter: an EventHandler for main-thread
 * events, a GattTracker for the links, a ConnectionManager that shares both, and the notification
 * server with its GattClient. Link code reports outcomes through sendEvent instead of calling back
 * directly, so every DeviceCallback runs on the main thread. Callers start a connection with
 * connectDevice, wait for the connected event, then call setupService before frames are written;
 * incoming notifications reach the single OnDataListener.
 */
package bluetooth.ota;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;

import app.ancs.notification.GattClient;
import app.ancs.notification.GattNotificationManager;
import app.ble.util.notify.NotificationCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The app's Bluetooth side: LE scan, GATT links to the packs, their frames both ways, and the
 * events every DeviceCallback receives on the main thread.
 */
public class OtaBridge {

    public interface OnDataListener {
        void onDataReceived(BluetoothDevice2 device, byte[] data, int length);
    }

    public interface DeviceCallback extends NotificationCallback {
        void onBluetoothOn();

        void onBluetoothOff();

        void onDeviceFound(BluetoothDevice2 device);

        void onDeviceBonding(BluetoothDevice2 device);

        void onDeviceBonded(BluetoothDevice2 device);

        void onDeviceBondNone(BluetoothDevice2 device);

        void onDeviceConnected(BluetoothDevice2 device);

        void onDeviceConnectFailed(BluetoothDevice2 device, String failedAddress);

        void onDeviceDisconnected(BluetoothDevice2 device, String address);

        void onDiscoveryFinished();

        void onWriteFailed(BluetoothDevice2 device, String address);

        void onLeServiceDiscovered(BluetoothDevice2 device, String status);
    }

    public interface StateListener {
        void onBluetoothOn();

        void onBluetoothOff();

        void onPairingRequest(BluetoothDevice2 device, int type, int pairKey);
    }

    /**
     * Replaced by getInstance whenever a different context asks, so holders of an earlier bridge
     * keep the old object.
     */
    public static OtaBridge instance;

    public Context context;
    public BluetoothAdapter adapter;
    public BluetoothAdapter.LeScanCallback scanCallback;
    public Handler handler;
    public boolean bluetoothEnabled;
    public boolean pairingEnabled;
    public String otaAddress;
    public StateListener stateListener;
    public ConnectionManager connectionManager;
    public GattTracker tracker;
    /** The classic path; this app connects only BLE devices, so it stays null. */
    public ClassicCallback callback;
    public GattClient gattClient;
    public GattNotificationManager notificationManager;
    /**
     * A plain list, read by EventHandler on the main thread while events are delivered.
     */
    public ArrayList<DeviceCallback> callbacks = new ArrayList<DeviceCallback>();
    public OnDataListener listener;
    /**
     * Set when a link finishes service discovery, and kept after that link closes.
     */
    public BluetoothDevice2 lastConnectedDevice;

    /** One bridge per application context. */
    public static synchronized OtaBridge getInstance(Context context) {
        if (instance == null || instance.context != context) {
            instance = new OtaBridge(context);
        }
        return instance;
    }

    public OtaBridge(Context context) {
        this.context = context;
        adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // A snapshot taken at construction; isAvailable asks the adapter afresh each time.
        bluetoothEnabled = adapter != null && adapter.isEnabled();
        handler = new EventHandler(this);
        tracker = new GattTracker(this);
        connectionManager = new ConnectionManager();
        // The manager shares the bridge's handler and tracker, so links can check its handler
        // before reporting.
        connectionManager.handler = handler;
        connectionManager.connections = tracker;

        notificationManager = GattNotificationManager.getInstance();
        notificationManager.source = new BridgeStatusChecker(this);
        gattClient = new GattClient();
        gattClient.listener = new GattListenerAdapter(this);
        // The notification server starts here only when Bluetooth is already on.
        if (bluetoothEnabled)
            gattClient.start(context);

        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
        // Discovery, adapter state, bonding and pairing broadcasts go to a BluetoothStateReceiver
        // that holds this bridge.
        context.registerReceiver(new BluetoothStateReceiver(this), filter);
    }

    public void setListener(OnDataListener listener) {
        this.listener = listener;
    }

    public void addCallback(DeviceCallback callback) {
        callbacks.add(callback);
    }

    public void removeCallback(DeviceCallback callback) {
        callbacks.remove(callback);
    }

    public boolean isAvailable() {
        return adapter != null && adapter.isEnabled();
    }

    /** Ends the LE scan and reports discovery finished. */
    public void stopLeScan() {
        adapter.stopLeScan(scanCallback);
        sendEvent(10, null, null);
    }

    /** Opens a GATT link to the device; the outcome arrives as an event. */
    public void connectDevice(BluetoothDevice2 device) {
        // Recorded before the link exists, so disconnect can close it even while the link is still
        // opening.
        connectionManager.current = device;
        tracker.connect(device);
    }

    /** Drops the current connection. */
    public void disconnect() {
        // Links to other devices stay open; only the current device is closed.
        if (connectionManager.current != null) {
            tracker.close(connectionManager.current);
        }
    }

    /** Drops the device's connection, before another device is taken. */
    public void disconnectDevice(BluetoothDevice2 device) {
        tracker.close(device);
    }

    /**
     * Enables notifications on notifyUuid of the service and sends the device's frames to
     * writeUuid.
     */
    public void setupService(BluetoothDevice2 device, String serviceUuid, String notifyUuid, String writeUuid) {
        GattConnection link = tracker.get(device);
        if (link == null) {
            return;
        }
        // Expects the connected event to have come: the link's gatt and the discovered service,
        // with both characteristics, must be present.
        BluetoothGattService service = link.gatt.getService(UUID.fromString(serviceUuid));
        BluetoothGattCharacteristic notify = service.getCharacteristic(UUID.fromString(notifyUuid));
        link.notifyCharacteristic = notify;
        link.writeCharacteristic = service.getCharacteristic(UUID.fromString(writeUuid));
        // Both steps are needed for notifications: the local flag routes them to
        // onCharacteristicChanged, and the descriptor write asks the device to send them.
        link.gatt.setCharacteristicNotification(notify, true);
        BluetoothGattDescriptor config = notify.getDescriptor(GattClient.CLIENT_CONFIG);
        config.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        link.gatt.writeDescriptor(config);
    }

    /** Hands the event to every DeviceCallback on the main thread; text is their String. */
    public void sendEvent(int code, BluetoothDevice2 device, String text) {
        // obtainMessage fills what with the code and obj with the device; the text rides in the
        // data bundle that EventHandler reads back.
        Message msg = handler.obtainMessage(code, device);
        msg.getData().putString("exception", text);
        // Messages join the main looper's queue, so events sent from one thread are delivered in
        // the order they were sent.
        handler.sendMessage(msg);
    }

    public List<BluetoothDevice2> getCurrentConnectedDevices() {
        // A fresh list on each call, so changing it does not touch the tracker.
        return tracker.connectedDevices();
    }

    public BluetoothDevice2 getLastConnectedDevice() {
        return lastConnectedDevice;
    }
}
