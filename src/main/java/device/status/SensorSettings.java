/*
 * A plain mutable holder with two groups of ints: the values read from the pack, which have
 * accessors, and tab 5's spinner picks, which callers read and write as fields.
 */
package device.status;

/**
 * The gyro sensor and inverter settings, as the pack reports them and as tab 5 picks them; all
 * start at 0.
 */
public class SensorSettings {
    /**
     * sensorX has a setter but no getter, so only the field gives it back.
     */
    public int sensorX = 0;
    public int sensorType = 0;
    public int deviceInverterType1 = 0;
    public int deviceInverterType2 = 0;
    /**
     * Tab 5's picks: the type spinner's position and the two inverter spinners' positions, each
     * sent as it stands.
     */
    public int typeIndex = 0;
    public int inverterType1 = 0;
    public int inverterType2 = 0;

    /**
     * The three applyHint methods have empty bodies, so calling them changes no field.
     */
    public void applyHint(int hint) {
    }

    public void applyHintB(int hint) {
    }

    public void applyHintC(int hint) {
    }

    /**
     * The accessors store and return values with no range checks, so any int passes through.
     */
    public int getDeviceInverterType1() {
        return deviceInverterType1;
    }

    public void setDeviceInverterType1(int deviceInverterType1) {
        this.deviceInverterType1 = deviceInverterType1;
    }

    public int getDeviceInverterType2() {
        return deviceInverterType2;
    }

    public void setDeviceInverterType2(int deviceInverterType2) {
        this.deviceInverterType2 = deviceInverterType2;
    }

    public int getSensorType() {
        return sensorType;
    }

    public void setSensorType(int sensorType) {
        this.sensorType = sensorType;
    }

    public void setSensorX(int sensorX) {
        this.sensorX = sensorX;
    }

}
