/*
 * Runs the app's GattNotificationManager and GattClient under Robolectric, with the pack radio as
 * the remote device and a proxy for IBluetoothGatt that records or refuses each notification the
 * server sends. Tests post, remove and queue notification records, then drive the Control Point
 * with raw writes and compare the bytes that come back on the Data Source, either joined or piece
 * by piece. setUp switches Bluetooth on first so the server is running, and each test that needs
 * the link calls packConnected before it writes.
 */
package app.ancs.notification;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattServerCallback;
import android.bluetooth.IBluetoothGatt;
import android.content.Intent;
import android.os.Looper;

import com.zenberex.www.tianpower.MyApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGattServer;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import bluetooth.ota.BluetoothDevice2;
import bluetooth.ota.DeviceRegistry;
import bluetooth.ota.OtaBridge;
import standin.pack.PackRadio;
import standin.pack.StandInPack;

/** The notification server as the app starts it, with the stand-in pack as its remote client. */
@RunWith(RobolectricTestRunner.class)
public class AncsServerTest {
    private OtaBridge bridge;
    private GattNotificationManager manager;
    private GattClient client;
    private ShadowBluetoothGattServer server;
    private PackRadio radio;
    private BluetoothDevice pack;
    /** Every notification the server sends, in order. */
    private final List<byte[]> sent = new ArrayList<>();
    /**
     * Grows with each write, so every request has its own id.
     */
    private int requestId;
    /** While set, the stack refuses every notification. */
    private volatile boolean refused;

    @Before
    public void setUp() {
        // Numbering restarts at 0 so the uid bytes in the expected records are the same in every
        // test.
        GattNotificationManager.nextNotificationUid = 0;
        // A fresh registry gives each test new BluetoothDevice2 objects.
        DeviceRegistry.instance = null;
        radio = new PackRadio(new StandInPack());
        pack = radio.device;
        bridge = MyApplication.deviceManager;
        manager = bridge.notificationManager;
        client = bridge.gattClient;
        // Bluetooth goes on before the shadow is taken, so the shadow wraps the server that is
        // running.
        bluetooth(BluetoothAdapter.STATE_ON);
        server = shadowOf(client.server);
        // The Bluetooth stack's side: a registered server whose notifications are recorded.
        ReflectionHelpers.setField(client.server, "mServerIf", 1);
        // The proxy answers for IBluetoothGatt: the value passed to sendNotification, its fifth
        // argument, is recorded, or the call returns 1 while refused is set.
        ReflectionHelpers.setField(client.server, "mService", Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{IBluetoothGatt.class}, (p, m, a) -> {
                    if (m.getName().equals("sendNotification")) {
                        if (refused) return 1;
                        sent.add((byte[]) a[4]);
                    }
                    // Other methods get 0, false or null according to their return type; a null
                    // for an int or boolean return would fail when unboxed.
                    return m.getReturnType() == int.class ? 0 : m.getReturnType() == boolean.class ? false : null;
                }));
    }

    @After
    public void tearDown() {
        // Clears the shared manager between tests.
        GattNotificationManager.instance = null;
    }

    private void bluetooth(int state) {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(state);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, state));
        // Idling runs the receiver, and any events it posted, before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The app links to the pack, and the pack to the notification server. */
    private void packConnected() {
        // The app's GATT link comes first, and the idle delivers its events; the pack then
        // connects to the notification server.
        bridge.connectDevice(DeviceRegistry.getInstance().getDevice(pack, BluetoothDevice2.TYPE_BLE));
        shadowOf(Looper.getMainLooper()).idle();
        server.notifyConnection(pack);
    }

    private AncsNotification notification(int category, String appId, String title, String datetime) {
        AncsNotification n = new AncsNotification();
        // Flags 8 reappear as the second byte of each record the server sends.
        n.eventFlags = 8;
        n.categoryId = (byte) category;
        // Attribute ids 0, 1 and 5 hold the app id, title and datetime that the answers below read
        // back.
        n.attributes.add(new NotificationAttribute((byte) 0, appId.getBytes()));
        n.attributes.add(new NotificationAttribute((byte) 1, title.getBytes()));
        n.attributes.add(new NotificationAttribute((byte) 5, datetime.getBytes()));
        return n;
    }

    /** The client writes these bytes to the Control Point. */
    private void write(Object... parts) {
        // Cleared first so that answer and sentAsText hold only this write's replies; the write
        // asks for a response and must be accepted.
        sent.clear();
        assertTrue(server.notifyOnCharacteristicWriteRequest(pack, ++requestId, client.controlPoint, false, true, 0, bytes(parts)));
    }

    /** The Data Source answer, its pieces joined. */
    private byte[] answer() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] b : sent) out.write(b, 0, b.length);
        return out.toByteArray();
    }

    private static byte[] bytes(Object... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Object p : parts) {
            // A String adds its bytes and an Integer adds one byte, its low eight bits, so
            // bytes(1, "ab", 0) gives 1, 97, 98, 0.
            if (p instanceof String) out.write(((String) p).getBytes(), 0, ((String) p).length());
            else out.write((Integer) p);
        }
        return out.toByteArray();
    }

    @Test
    public void serverOpensWithBluetoothTracksTheClientAndClosesWithBluetooth() {
        assertTrue(client.isRunning());
        List<BluetoothGattCharacteristic> chars = client.server.getService(UUID.fromString("7905F431-B5CE-4E99-A40F-4B1E122D00D0")).getCharacteristics();
        // The three characteristics come in this order: Notification Source, Control Point, Data
        // Source.
        assertEquals(Arrays.asList(client.notificationSourceChar, client.controlPoint, client.dataSourceChar), chars);

        server.notifyConnection(pack);
        assertSame(pack, client.connectedDevice);
        // the Notification Source is taken as subscribed on connection
        assertArrayEquals(new byte[]{1, 0}, client.notificationSourceChar.getDescriptor(GattClient.CLIENT_CONFIG).getValue());
        assertNull(client.dataSourceChar.getDescriptor(GattClient.CLIENT_CONFIG).getValue());
        // A read of that descriptor answers with the same two bytes.
        server.getGattServerCallback().onDescriptorReadRequest(pack, 1, 0, client.notificationSourceChar.getDescriptor(GattClient.CLIENT_CONFIG));
        assertArrayEquals(new byte[]{1, 0}, server.getResponses().get(server.getResponses().size() - 1));
        server.notifyDisconnection(pack);
        assertNull(client.connectedDevice);

        // Turning Bluetooth off closes the server and stops notifications; turning it on again
        // builds a new server, so its shadow is taken afresh.
        bluetooth(BluetoothAdapter.STATE_OFF);
        assertFalse(client.isRunning());
        assertTrue(server.isClosed());
        assertFalse(client.notifyAncsNotificationSource(new byte[8]));
        bluetooth(BluetoothAdapter.STATE_ON);
        assertFalse(shadowOf(client.server).isClosed());
    }

    @Test
    public void postedNotificationsAreNumberedCountedPerCategoryAndSentOrQueued() throws Exception {
        manager.postNotification(notification(4, "a", "A", "1"));
        // no pack: the record waits while a thread tries the last pack, of which there is none
        Thread connecting = manager.addThread;
        if (connecting != null) connecting.join();
        // Record a is numbered 0, with category 4 and count 1, and is held until a send succeeds.
        assertEquals(1, manager.queueSize());
        assertTrue(sent.isEmpty());

        packConnected();
        manager.postNotification(notification(4, "b", "B", "2"));
        manager.postNotification(notification(1, "c", "C", "3"));
        // Each record is event id, flags, category, count within that category, then the uid as
        // four little-endian bytes; the queued record a goes out first, ahead of b and c.
        assertEquals(Arrays.asList("0 8 4 1 0 0 0 0", "0 8 4 2 1 0 0 0", "0 8 1 1 2 0 0 0"), sentAsText());
        assertEquals(0, manager.queueSize());

        // a failed send stays queued, ahead of later ones, until a post gets through
        refused = true;
        manager.postNotification(notification(1, "e", "E", "5"));
        manager.postNotification(notification(1, "f", "F", "6"));
        // Counts still advance for refused records: e and f take uids 3 and 4, with counts 2 and 3
        // in category 1.
        assertEquals(2, manager.queueSize());
        refused = false;
        sent.clear();
        manager.postNotification(notification(1, "g", "G", "7"));
        // The next send that works flushes e and f before g, in the order they were posted.
        assertEquals(Arrays.asList("0 8 1 2 3 0 0 0", "0 8 1 3 4 0 0 0", "0 8 1 4 5 0 0 0"), sentAsText());

        server.notifyDisconnection(pack);
        manager.postNotification(notification(4, "d", "D", "4"));
        // Without the pack, the record is queued and nothing new is sent.
        assertEquals(1, manager.queueSize());
        assertEquals(3, sent.size());
        // Every posted record is kept, whether sent or not: a, b, c, e, f, g and d.
        assertEquals(7, manager.notifications.size());
    }

    @Test
    public void threadsThatSendTheQueueKeepAPacketWhoseSendFails() throws Exception {
        packConnected();
        refused = true;
        // the app has lost the pack: the posting thread links it again, then its send fails
        radio.dropLink();
        // The idle lets the app see the link drop before the post.
        shadowOf(Looper.getMainLooper()).idle();
        manager.postNotification(notification(4, "a", "A", "1"));
        // The main looper is idled every 20 ms while the thread runs, since the reconnect's events
        // are delivered only when that looper is idled.
        for (Thread t = manager.addThread; t.isAlive(); Thread.sleep(20)) shadowOf(Looper.getMainLooper()).idle();
        assertFalse(bridge.getCurrentConnectedDevices().isEmpty());
        // The pack is linked again, yet the refused send leaves the record queued.
        assertEquals(1, manager.queueSize());
        // the server is down: the waiting thread sends after its wait, and that send fails
        client.stop();
        manager.postNotification(notification(4, "b", "B", "2"));
        Thread waiting = manager.waitThread;
        waiting.join();
        // Both records are now queued, the first ahead of the second.
        assertEquals(2, manager.queueSize());
    }

    @Test
    public void removingANotificationSendsItsRemovalRecord() {
        packConnected();
        manager.postNotification(notification(4, "com.chat", "Hi", "10:00"));
        manager.postNotification(notification(4, "com.chat", "Yo", "10:05"));
        sent.clear();
        // A datetime that no record has matches nothing, so nothing is sent.
        manager.removeNotification("com.chat", "11:00");
        assertTrue(sent.isEmpty());
        manager.removeNotification("com.chat", "10:05");
        // Event id 2 carries the record's own flags, category, count and uid: the second post,
        // with count 2 and uid 1.
        assertEquals(Arrays.asList("2 8 4 2 1 0 0 0"), sentAsText());
        assertEquals(1, manager.notifications.size());
        assertEquals("Hi", new String(manager.notifications.get(0).getAttribute((byte) 1).value));
    }

    @Test
    public void notificationAttributesAreAnsweredOnDataSourceInPiecesOfTheMtu() {
        packConnected();
        manager.postNotification(notification(4, "com.chat", "Hello", "10:00"));
        write(0, 0, 0, 0, 0, 0, 1, 32, 0, 3, 32, 0);  // uid 0: app id, title, subtitle (it has none)
        // The 27-byte answer is the command and uid, then each attribute as its id, a two-byte
        // little-endian length and the value, with the empty subtitle sent as length 0.
        assertArrayEquals(bytes(0, 0, 0, 0, 0, 0, 8, 0, "com.chat", 1, 5, 0, "Hello", 3, 0, 0), answer());
        // With the default MTU the first piece is 20 bytes, so the 27-byte answer goes out as 20
        // and 7.
        assertEquals(20, sent.get(0).length);
        assertEquals(2, sent.size());
        // the write is acknowledged with its own bytes
        List<byte[]> responses = server.getResponses();
        assertArrayEquals(bytes(0, 0, 0, 0, 0, 0, 1, 32, 0, 3, 32, 0), responses.get(responses.size() - 1));

        // With an MTU of 100 the 11-byte answer fits in one piece.
        server.getGattServerCallback().onMtuChanged(pack, 100);
        write(0, 9, 0, 0, 0, 0, 1, 32, 0);  // unknown uid: every attribute empty
        assertEquals(Arrays.asList("0 9 0 0 0 0 0 0 1 0 0"), sentAsText());
    }

    @Test
    public void appAttributesComeFromAddedRecords() {
        packConnected();
        manager.addNotification("com.chat", "Chat", "10:00", "hi");
        // Command 1 takes a zero-terminated app id, then attribute id 0.
        write(1, "com.chat", 0, 0);
        // Attribute 0 answers with the name given to addNotification: length 4, then Chat.
        assertArrayEquals(bytes(1, "com.chat", 0, 0, 4, 0, "Chat"), answer());
        write(1, "com.other", 0, 0);
        // An app with no added record answers with length 0.
        assertArrayEquals(bytes(1, "com.other", 0, 0, 0, 0), answer());
    }

    @Test
    public void anActionReachesEveryRegisteredCallback() {
        List<String> got = new ArrayList<>();
        bridge.addCallback(callback(got, "one"));
        bridge.addCallback(callback(got, "two"));
        // No pack link is needed for actions; the post only gives uid 0 a sender.
        manager.postNotification(notification(4, "com.chat", "Hello", "10:00"));
        write(2, 0, 0, 0, 0);  // cut short before the action id
        assertTrue(got.isEmpty());
        // This byte joins the pending five-byte command as its action id 1, which completes an
        // action on uid 0 for com.chat.
        write(1);
        write(2, 7, 0, 0, 0, 0);  // unknown uid: no sender
        // Each action reaches both callbacks in registration order, carrying the app id and the
        // action id.
        assertEquals(Arrays.asList("one:com.chat:1", "two:com.chat:1", "one:null:0", "two:null:0"), got);
    }

    @Test
    public void commandsSplitOverWritesAreJoinedAndUnknownOnesDropped() {
        packConnected();
        manager.postNotification(notification(4, "com.chat", "Hello", "10:00"));
        manager.addNotification("com.chat", "Chat", "10:00", "hi");
        write(0, 0, 0);  // uid cut short
        // Joined with the pending bytes, this makes command 0, uid 0 and attribute 1, still
        // waiting for its two-byte maximum.
        write(0, 0, 1);  // attribute 1 without its max length
        assertTrue(sent.isEmpty());
        // The maximum completes the command, which is then answered and clears the pending bytes.
        write(32, 0);
        assertArrayEquals(bytes(0, 0, 0, 0, 0, 1, 5, 0, "Hello"), answer());
        assertNull(manager.pendingBytes);

        write(1, "com.ch");  // app identifier without its end
        assertTrue(sent.isEmpty());
        write("at", 0, 0);
        assertArrayEquals(bytes(1, "com.chat", 0, 0, 4, 0, "Chat"), answer());

        write(9, 1, 2);  // no such command: dropped, not kept
        assertNull(manager.pendingBytes);
        // A full command after the drop is parsed from its first byte.
        write(0, 0, 0, 0, 0, 1, 32, 0);
        assertArrayEquals(bytes(0, 0, 0, 0, 0, 1, 5, 0, "Hello"), answer());
    }

    @Test
    public void readingTheVersionCharacteristicAnswersTheSystemVersion() {
        BluetoothGattServerCallback callback = server.getGattServerCallback();
        // the stack confirms the notification service; the version service follows it
        callback.onServiceAdded(BluetoothGatt.GATT_SUCCESS, client.server.getService(UUID.fromString("7905F431-B5CE-4E99-A40F-4B1E122D00D0")));
        assertSame(client.deviceInfoService, client.server.getService(client.deviceInfoService.getUuid()));
        BluetoothGattCharacteristic version = client.deviceInfoService.getCharacteristic(UUID.fromString("370EDD3A-07AA-4C76-820D-DC7F96AF1817"));
        callback.onCharacteristicReadRequest(pack, 1, 0, version);
        List<byte[]> responses = server.getResponses();
        assertEquals("android.35", new String(responses.get(responses.size() - 1)));
    }

    @Test
    public void whitelistMatchesKeywordsAndBlacklistWholeIds() {
        assertFalse(manager.isWhitelisted("anything"));  // on, with no keywords
        manager.whitelistKeywords.add("WeChat");
        // Keywords match anywhere in the text, ignoring case.
        assertTrue(manager.isWhitelisted("New wechat message"));
        assertFalse(manager.isWhitelisted("sms"));
        manager.whitelistEnabled = false;
        // With the whitelist off, any non-null text passes.
        assertTrue(manager.isWhitelisted("sms"));
        assertFalse(manager.isWhitelisted(null));

        manager.blacklistApps.add("com.Spam");
        // Blacklist ids match whole and ignore case, so a longer id that starts with a listed one
        // does not match.
        assertTrue(manager.isBlacklisted("com.spam"));
        assertFalse(manager.isBlacklisted("com.spam.two"));
        assertFalse(manager.isBlacklisted(null));
        manager.blacklistEnabled = false;
        assertFalse(manager.isBlacklisted("com.spam"));
    }

    private List<String> sentAsText() {
        List<String> out = new ArrayList<>();
        for (byte[] b : sent) {
            StringBuilder s = new StringBuilder();
            // Bytes print as signed values, so any byte above 127 would show as negative.
            for (byte x : b) s.append(s.length() > 0 ? " " : "").append(x);
            out.add(s.toString());
        }
        return out;
    }

    private OtaBridge.DeviceCallback callback(List<String> got, String name) {
        // Every call returns null, which suits void methods; only onNotificationAction is
        // recorded, as name, app id and action id.
        return (OtaBridge.DeviceCallback) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{OtaBridge.DeviceCallback.class},
                (p, m, a) -> {
                    if (m.getName().equals("onNotificationAction")) got.add(name + ":" + a[0] + ":" + a[1]);
                    return null;
                });
    }
}
