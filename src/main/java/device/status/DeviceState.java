/*
 * Bundles one device's battery, electrical, channel, text and sensor records as public fields,
 * with a listener list that callers add to, remove from and notify.
 */
package device.status;

import app.ble.listener.ListenerHolder;
import app.ble.listener.StateListener;

public class DeviceState implements ListenerHolder {

    public BatteryInfo batteryInfo = new BatteryInfo();
    public ElectricalData electricalData = new ElectricalData();
    public ChannelData channelInfo = new ChannelData();
    public PairText statusText = new PairText();
    public SensorSettings sensorSettings = new SensorSettings();


    public SensorSettings getSensorSettings() {
        return sensorSettings;
    }

    public void addObserver(StateListener listener) {
        if (listeners != null)
            listeners.add(listener);
    }

    public ElectricalData getElectricalData() {
        return electricalData;
    }

    public void removeObserver(StateListener listener) {
        if (listeners != null)
            listeners.remove(listener);
    }

    public BatteryInfo getBatteryInfo() {
        return batteryInfo;
    }

    /**
     * Walks the list by index, re-reading its size on each pass, and passes this instance to each
     * onStateChanged; like add and remove, it does nothing while listeners is null.
     */
    public void notifyObservers() {
        if (listeners != null) {
            for (int i = 0; i < listeners.size(); i++) {
                listeners.get(i).onStateChanged(this);
            }
        }
    }


}
