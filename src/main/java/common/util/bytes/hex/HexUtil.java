/*
 * Static byte helpers: uppercase hex text, little-endian unsigned reads and writes of up to four
 * bytes, and names for command ids 0 to 2.
 */
package common.util.bytes.hex;

public class HexUtil {

    public static String toHex(byte[] bytes) {
        StringBuilder buf = new StringBuilder();
        if (bytes != null) {
            for (byte b : bytes) {
                // Masking with 0xff stops negative bytes from sign-extending, so -1 prints as FF;
                // a null array gives an empty string.
                buf.append(String.format("%02X", b & 0xff));
            }
        }
        return buf.toString();
    }

    /**
     * Little-endian, length bytes from offset.
     */
    public static int readUnsigned(byte[] bytes, int offset, int length) {
        int value = 0;
        // Walks from the highest byte down: {0x34, 0x12} with length 2 gives 0x1234, and with
        // length 4 a top byte of 0x80 or more gives a negative int.
        for (int i = length - 1; i >= 0; i--) {
            value = (value << 8) | (bytes[offset + i] & 0xff);
        }
        return value;
    }

    /**
     * Little-endian, length bytes from offset.
     */
    public static void writeUnsigned(int value, byte[] bytes, int offset, int length) {
        for (int i = 0; i < length; i++) {
            // Writes the low byte first, so 0x1234 over two bytes becomes 0x34 then 0x12.
            bytes[offset + i] = (byte) (value >> (8 * i));
        }
    }

    public static String commandName(byte commandId) {
        switch (commandId) {
            case 0:
                return "GetNotificationAttributes";
            case 1:
                return "GetAppAttributes";
            case 2:
                return "PerformNotificationAction";
            default:
                return "Unknown";
        }
    }
}
