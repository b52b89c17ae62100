package device.status;

/**
 * Pack-level readings plus sixteen per-cell readings, all starting at 0.
 */
public class ElectricalData {
    public float chargeVoltage = 0f;
    public float dischargeVoltage = 0f;
    public float chargeCurrent = 0;
    public float dischargeCurrent = 0f;
    public float ratedPower = 0f;
    public float soc = 0f;
    public float soh = 0f;
    public float remainingCapacity = 0f;
    public float cellTemperature = 0f;
    public float cellVoltage = 0f;
    public float cellCurrent = 0f;
    public float cellPower = 0f;
    public FloatReading[] cellArray = new FloatReading[16];

    /**
     * Fills every slot, so callers can write cellArray[i].value for i from 0 to 15 without a null
     * check.
     */
    public ElectricalData() {
        for (int i = 0; i < cellArray.length; i++) {
            cellArray[i] = new FloatReading();
        }
    }

    public void setChargeVoltage(float chargeVoltage) {
        this.chargeVoltage = chargeVoltage;
    }

    /**
     * Replaces the whole array without checking length or nulls. The filled 16-slot guarantee
     * holds only until this is called.
     */
    public void setCellArray(FloatReading[] cellArray) {
        this.cellArray = cellArray;
    }

    /**
     * Returns the live array, so writes through it change this object.
     */
    public FloatReading[] getCellArray() {
        return cellArray;
    }

    public void setChargeCurrent(float chargeCurrent) {
        this.chargeCurrent = chargeCurrent;
    }

    public void setDischargeVoltage(float dischargeVoltage) {
        this.dischargeVoltage = dischargeVoltage;
    }

    public void setCellTemperature(float cellTemperature) {
        this.cellTemperature = cellTemperature;
    }

    public void setCellVoltage(float cellVoltage) {
        this.cellVoltage = cellVoltage;
    }

    public void setCellCurrent(float cellCurrent) {
        this.cellCurrent = cellCurrent;
    }

    public void setCellPower(float cellPower) {
        this.cellPower = cellPower;
    }

    public void setRemainingCapacity(float remainingCapacity) {
        this.remainingCapacity = remainingCapacity;
    }

    public void setRatedPower(float ratedPower) {
        this.ratedPower = ratedPower;
    }

    public void setSoc(float soc) {
        this.soc = soc;
    }

    public void setSoh(float soh) {
        this.soh = soh;
    }

    public void setDischargeCurrent(float dischargeCurrent) {
        this.dischargeCurrent = dischargeCurrent;
    }
}
