package device.status;

/**
 * Strings start empty except deviceName, which starts null and has no setter here.
 */
public class BatteryInfo {
    public String deviceName;
    public String model = "";
    public String serialNumber = "";
    public float capacity = 0;
    /**
     * StatusFormatter overwrites brand and version with charge states, and hardwareVersion and
     * firmwareVersion with switch states.
     */
    public String brand = "";
    public String version = "";
    public String hardwareVersion = "";
    public String firmwareVersion = "";
    public String manufacturer = "";
    /**
     * StatusFormatter.buildChargeText stores only 0 or 1 here, taken from bit 15.
     */
    public int cellCount = 0;
    public float voltageRating = 0;
    public int moduleCount = 0;
    public float currentRating = 0;
    public int batchSize = 0;
    public String remark = "";
    public String location = "";
    public String note = "";

    public String getModel() {
        return model;
    }

    public void setCurrentRating(float currentRating) {
        this.currentRating = currentRating;
    }

    public void setBatchSize(int batchSize) {
        this.batchSize = batchSize;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setCapacity(float capacity) {
        this.capacity = capacity;
    }

    public void setModuleCount(int moduleCount) {
        this.moduleCount = moduleCount;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setVoltageRating(float voltageRating) {
        this.voltageRating = voltageRating;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
