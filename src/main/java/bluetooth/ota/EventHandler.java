/*
 * Turns the bridge's numbered events into DeviceCallback calls: each Message carries the event
 * code in what, the device in obj and the optional text in its data bundle under "exception".
 * Because the handler runs on the main looper, a callback always runs on the main thread,
 * whichever thread posted the event. Every registered callback gets the same message, in the order
 * the callbacks were added.
 */
package bluetooth.ota;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Delivers the bridge's events to every DeviceCallback on the main thread. msg.obj is the
 * device, the data's "exception" string the text.
 */
public class EventHandler extends Handler {

    public final OtaBridge bridge;

    public EventHandler(OtaBridge bridge) {
        super(Looper.getMainLooper());
        this.bridge = bridge;
    }

    @Override
    public void handleMessage(Message msg) {
        // obj can be null, as for the discovery-finished event that stopLeScan sends, and is
        // passed on unchecked.
        BluetoothDevice2 device = (BluetoothDevice2) msg.obj;
        String text = msg.getData().getString("exception");
        for (OtaBridge.DeviceCallback callback : bridge.callbacks) {
            // A code outside 1 to 12 reaches no callback, because the switch has no default.
            switch (msg.what) {
                case 1: // 蓝牙已打开
                    callback.onBluetoothOn();
                    break;
                case 2: // 蓝牙已关闭
                    callback.onBluetoothOff();
                    break;
                case 3: // 绑定中
                    callback.onDeviceBonding(device);
                    break;
                case 4: // 未绑定
                    callback.onDeviceBondNone(device);
                    break;
                case 5: // 已绑定
                    callback.onDeviceBonded(device);
                    break;
                case 6: // 已连接
                    callback.onDeviceConnected(device);
                    break;
                case 7: // 连接断开
                    callback.onDeviceDisconnected(device, text);
                    break;
                case 8: // 连接失败
                    callback.onDeviceConnectFailed(device, text);
                    break;
                case 9: // 发现设备
                    callback.onDeviceFound(device);
                    break;
                case 10: // 搜索结束
                    callback.onDiscoveryFinished();
                    break;
                case 11: // 写入失败
                    callback.onWriteFailed(device, text);
                    break;
                case 12: // 发现服务
                    callback.onLeServiceDiscovered(device, text);
                    break;
            }
        }
    }
}
