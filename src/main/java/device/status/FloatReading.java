/*
 * Wraps one float so array slots can be updated in place.
 */
package device.status;

public class FloatReading {
    public float value = 0f;

    public void setValue(float value) {
        this.value = value;
    }
}
