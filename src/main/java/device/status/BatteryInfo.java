/*
 * Mutable record of one battery's identity and latest readings: name, location, owner, state of
 * charge, charge and switch states, voltage, current, temperature, capacity and versions. Every
 * field is public, so code may assign fields directly, as StatusFormatter does, or use the few
 * getters and setters, which only read or assign.
 */
package device.status;

public class BatteryInfo {
    /**
     * deviceName has no initializer, so it starts as null, unlike the other strings, which start
     * empty.
     */
    public String deviceName;
    public String location = "";
    public String owner = "";
    public float soc = 0;
    /**
     * StatusFormatter overwrites chargeState and dischargeState with charge states, and
     * chargeMosState and dischargeMosState with switch states.
     */
    public String chargeState = "";
    public String dischargeState = "";
    public String chargeMosState = "";
    public String dischargeMosState = "";
    /**
     * StatusFormatter.buildSwitchText writes this from bits 4 and 5, and buildChargeText sets
     * gyroAntiTheftState below to 0 or 1.
     */
    public String chargeLimitState = "";
    public int gyroAntiTheftState = 0;
    public float totalVoltage = 0;
    public int batteryCurrent = 0;
    public float batteryTemperature = 0;
    public int fullCapacity = 0;
    public String softwareVersion = "";
    public String hardwareVersion = "";
    public String note = "";

    public String getLocation() {
        return location;
    }

    public void setBatteryTemperature(float batteryTemperature) {
        this.batteryTemperature = batteryTemperature;
    }

    public void setFullCapacity(int fullCapacity) {
        this.fullCapacity = fullCapacity;
    }

    public void setHardwareVersion(String hardwareVersion) {
        this.hardwareVersion = hardwareVersion;
    }

    public String getOwner() {
        return owner;
    }

    public void setSoc(float soc) {
        this.soc = soc;
    }

    public void setBatteryCurrent(int batteryCurrent) {
        this.batteryCurrent = batteryCurrent;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setTotalVoltage(float totalVoltage) {
        this.totalVoltage = totalVoltage;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public void setSoftwareVersion(String softwareVersion) {
        this.softwareVersion = softwareVersion;
    }
}
