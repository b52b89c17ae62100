/*
 * Groups a sixteen-slot int array of bit flags with a string.
 */
package device.status;

public class ChannelData {
    // 表示 0 或 1
    public int[] bitValues = new int[16];
    public String bitString = "";

    public String getBitString() {
        return bitString;
    }
}
