/*
 * Holds cell-voltage and temperature readings: voltage and temperature extremes with their
 * differences, ambient and MOS temperatures, four numbered probes and sixteen per-cell values.
 * Every float starts at zero and each setter only assigns, so a difference field holds whatever
 * the caller stores and is never computed here from the max and min fields.
 */
package device.status;

public class ElectricalData {
    public float maxCellVoltage = 0f;
    public float minCellVoltage = 0f;
    public float cellVoltageDiff = 0;
    public float ambientTemperature = 0f;
    public float mosTemperature = 0f;
    public float maxTemperature = 0f;
    public float minTemperature = 0f;
    public float temperatureDiff = 0f;
    public float temperature1 = 0f;
    public float temperature2 = 0f;
    public float temperature3 = 0f;
    public float temperature4 = 0f;
    public FloatReading[] cellArray = new FloatReading[16];

    /**
     * Fills every slot with its own FloatReading so callers can write cellArray[i].value for i
     * from 0 to 15 without a null check; a new array alone would hold sixteen nulls.
     */
    public ElectricalData() {
        for (int i = 0; i < cellArray.length; i++) {
            cellArray[i] = new FloatReading();
        }
    }

    public void setMaxCellVoltage(float maxCellVoltage) {
        this.maxCellVoltage = maxCellVoltage;
    }

    /**
     * Replaces the array reference as given, so its length and any null slots come from the
     * caller, not from the constructor's sixteen filled entries.
     */
    public void setCellArray(FloatReading[] cellArray) {
        this.cellArray = cellArray;
    }

    public FloatReading[] getCellArray() {
        return cellArray;
    }

    public void setCellVoltageDiff(float cellVoltageDiff) {
        this.cellVoltageDiff = cellVoltageDiff;
    }

    public void setMinCellVoltage(float minCellVoltage) {
        this.minCellVoltage = minCellVoltage;
    }

    public void setTemperature1(float temperature1) {
        this.temperature1 = temperature1;
    }

    public void setTemperature2(float temperature2) {
        this.temperature2 = temperature2;
    }

    public void setTemperature3(float temperature3) {
        this.temperature3 = temperature3;
    }

    public void setTemperature4(float temperature4) {
        this.temperature4 = temperature4;
    }

    public void setTemperatureDiff(float temperatureDiff) {
        this.temperatureDiff = temperatureDiff;
    }

    public void setMosTemperature(float mosTemperature) {
        this.mosTemperature = mosTemperature;
    }

    public void setMaxTemperature(float maxTemperature) {
        this.maxTemperature = maxTemperature;
    }

    public void setMinTemperature(float minTemperature) {
        this.minTemperature = minTemperature;
    }

    public void setAmbientTemperature(float ambientTemperature) {
        this.ambientTemperature = ambientTemperature;
    }
}
