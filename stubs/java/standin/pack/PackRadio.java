package standin.pack;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * A plain stand-in for a battery pack's BLE radio, a device, through Robolectric's Bluetooth
 * shadows. While in range it advertises every 100 ms, under the pack's name, to every LE scan the
 * app runs; it accepts the app's GATT connection, offers service 0000ff00 (notify 0000ff01, write
 * 0000ff02) on discovery, and answers every frame written to 0000ff02 by notifying each reply frame
 * of {@link StandInPack#answer} on 0000ff01, once the app has enabled notifications. Everything
 * the air carries (advertisements, link set-up, replies) goes out on the main looper, so a host
 * idles it to let the radio work.
 */
public class PackRadio {

    public static final String ADDRESS = "00:11:22:33:44:55";
    public static final UUID SERVICE = UUID.fromString("0000ff00-0000-1000-8000-00805f9b34fb");
    public static final UUID NOTIFY = UUID.fromString("0000ff01-0000-1000-8000-00805f9b34fb");
    public static final UUID WRITE = UUID.fromString("0000ff02-0000-1000-8000-00805f9b34fb");
    public static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    public static final long ADVERTISING_INTERVAL_MS = 100;

    public final StandInPack pack;
    public final BluetoothDevice device;
    public final BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
    public final BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(NOTIFY,
            BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
    public final BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(WRITE,
            BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
            BluetoothGattCharacteristic.PERMISSION_WRITE);
    public final BluetoothGattDescriptor clientConfig = new BluetoothGattDescriptor(CLIENT_CONFIG,
            BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE);
    /** Every frame the app wrote to 0000ff02, whole, in the order it arrived. */
    public final List<byte[]> received = Collections.synchronizedList(new ArrayList<byte[]>());
    /** When set, the radio refuses connections: the link fails with status 133 (GATT_ERROR). */
    public volatile boolean refuseConnections;

    private final Handler air = new Handler(Looper.getMainLooper());
    private final Runnable advertiser = new Runnable() {
        @Override
        public void run() {
            advertise();
            // Advertisements here repeat exactly every 100 ms of looper time, while a real BLE
            // radio adds a random delay of up to 10 ms to each advertising interval.
            air.postDelayed(this, ADVERTISING_INTERVAL_MS);
        }
    };
    /** The app's GATT link while it is up, and the app's callback behind it. */
    private volatile BluetoothGatt link;
    private volatile BluetoothGattCallback app;

    public PackRadio(StandInPack pack) {
        this(pack, ADDRESS);
    }

    public PackRadio(StandInPack pack, String address) {
        this.pack = pack;
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(pack.name());
        shadowOf(device).setType(BluetoothDevice.DEVICE_TYPE_LE);
        shadowOf(device).setGattConnectionInterceptor(this::onNewGattConnection);
        notify.addDescriptor(clientConfig);
        service.addCharacteristic(notify);
        service.addCharacteristic(write);
    }

    /** Starts advertising. */
    public void inRange() {
        air.removeCallbacks(advertiser);
        air.post(advertiser);
    }

    /** Stops advertising and loses the link. */
    public void outOfRange() {
        air.removeCallbacks(advertiser);
        dropLink();
    }

    /**
     * Waits, in real time, until an LE scan listens: the app starts its scan on a worker thread,
     * so a host calls this after idling the main looper once and before idling it further.
     */
    public boolean awaitScan(long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(2);
        }
        return true;
    }

    /**
     * Waits, in real time, until the pack received at least n frames (the app's timer sends from
     * its own thread), then gives the command byte of each frame received so far.
     */
    public List<Integer> awaitCommands(int n, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (received.size() < n && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        List<Integer> commands = new ArrayList<>();
        for (byte[] frame : new ArrayList<>(received)) {
            commands.add(frame[2] & 0xFF);
        }
        return commands;
    }

    public boolean isConnected() {
        return link != null;
    }

    public boolean notificationsEnabled() {
        return Arrays.equals(clientConfig.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
    }

    /** The link is lost, as when the pack powers down. */
    public void dropLink() {
        BluetoothGatt gatt = link;
        if (gatt != null) {
            shadowOf(gatt).notifyDisconnection(device.getAddress());
        }
    }

    /** Notifies one frame on 0000ff01, on the main looper, if the app enabled notifications. */
    public void send(byte[] frame) {
        air.post(() -> {
            BluetoothGatt gatt = link;
            if (gatt != null && notificationsEnabled()) {
                notify.setValue(frame);
                app.onCharacteristicChanged(gatt, notify, frame.clone());
            }
        });
    }

    private void advertise() {
        byte[] name = pack.name().getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream record = new ByteArrayOutputStream();
        record.writeBytes(new byte[] {2, 0x01, 0x06, 3, 0x03, 0x00, (byte) 0xFF, (byte) (name.length + 1), 0x09});
        record.writeBytes(name);
        for (BluetoothAdapter.LeScanCallback scan : new ArrayList<>(
                shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks())) {
            // Every advertisement reports a fixed signal strength of -60, whereas a real radio's
            // received signal strength changes with distance and surroundings from one
            // advertisement to the next.
            scan.onLeScan(device, -60, record.toByteArray());
        }
    }

    private void onNewGattConnection(BluetoothGatt gatt) {
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        BluetoothGattCallback appCallback = shadow.getGattCallback();
        BluetoothGattCallback radio = new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                if (newState == BluetoothProfile.STATE_DISCONNECTED && link == g) {
                    link = null;
                }
                appCallback.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                appCallback.onServicesDiscovered(g, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
                appCallback.onDescriptorWrite(g, descriptor, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
                if (characteristic == write && status == BluetoothGatt.GATT_SUCCESS) {
                    byte[] frame = characteristic.getValue().clone();
                    received.add(frame);
                    for (byte[] reply : pack.answer(frame)) {
                        send(reply);
                    }
                }
                appCallback.onCharacteristicWrite(g, characteristic, status);
            }
        };
        shadow.setGattCallback(radio);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(notify);
        air.post(() -> {
            if (refuseConnections) {
                radio.onConnectionStateChange(gatt, 133, BluetoothProfile.STATE_DISCONNECTED);
                return;
            }
            clientConfig.setValue(null);
            app = appCallback;
            link = gatt;
            shadow.notifyConnection(device.getAddress());
        });
    }
}
