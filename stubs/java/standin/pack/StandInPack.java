package standin.pack;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A plain stand-in for a battery pack's management board, a device: it holds a pack's values and
 * answers each frame the app writes (0x55, function code, command, data..., 0xAA) with the reply
 * frame(s) the app reads. A reply echoes the function code and command and carries 16 data bytes,
 * or a 2-byte status (0 = done) for a set frame. Numbers go out as 16 bits, high byte first.
 */
public class StandInPack {

    public String softVersion = "SW1.0";
    public String hardVersion = "HW1.0";
    /** Percent; total voltage in hundredths of a volt; temperatures in tenths of a degree. */
    public int soc = 80, totalVoltage = 5299, ambientTemp = 251, batteryTemp = 253, mosTemp = 262;
    /** Hundredths of an amp; milliohm; percent. */
    public int current = 1250, resistance = 5, soh = 100;
    /** Capacities in hundredths of an amp-hour. */
    public int cellCount = 16, tempCount = 4, fullCapacity = 10000, remainingCapacity = 8000, cycles = 12;
    /** Status words, 16 bits each. */
    public int voltState, currentState, tempState, alarmState;
    public int fetState = 0x0003, overVoltageState, underVoltageState, highAlarmState, lowAlarmState, balanceState;
    /** Cell voltages in thousandths of a volt. */
    public int[] cells = {3312, 3310, 3315, 3308, 3311, 3314, 3309, 3313,
            3312, 3316, 3310, 3311, 3307, 3313, 3312, 3310};
    /** Temperature sensors in tenths of a degree. */
    public int[] temps = {253, 261, 255, 258, 0, 0, 0, 0};
    /** Sensor type, X (sent with 180 added), Y and Z, as the 0x8B frame sets them. */
    public int sensorType = 0, x = 180, y = 0, z = 0;
    public int inverterType1 = 0, inverterType2 = 0;
    /** Serial (the advertised name), location and owner: two 16-byte halves each. */
    public byte[] serial = padded("ND-0001".getBytes(StandardCharsets.UTF_8), 32);
    public byte[] location = padded("Depot A".getBytes(StandardCharsets.UTF_16), 32);
    public byte[] owner = padded("Owner A".getBytes(StandardCharsets.UTF_16), 32);
    public byte[] wifiName = new byte[32], wifiPassword = new byte[32], server = new byte[38];

    /** The serial up to its first zero byte. */
    public synchronized String name() {
        int n = 0;
        while (n < serial.length && serial[n] != 0) n++;
        return new String(serial, 0, n, StandardCharsets.UTF_8);
    }

    public synchronized List<byte[]> answer(byte[] frame) {
        List<byte[]> replies = new ArrayList<>();
        byte fn = frame[1];
        int cmd = frame[2] & 0xFF;
        switch (cmd) {
            case 0x81: replies.add(reply(fn, cmd, padded(softVersion.getBytes(StandardCharsets.UTF_8), 16))); break;
            case 0x82: replies.add(reply(fn, cmd, padded(hardVersion.getBytes(StandardCharsets.UTF_8), 16))); break;
            case 0x83: replies.add(reply(fn, cmd, shorts(soc, totalVoltage, ambientTemp, batteryTemp, mosTemp, current, resistance, soh))); break;
            case 0x84: {
                byte[] data = shorts(0, fullCapacity, remainingCapacity, cycles, voltState, currentState, tempState, alarmState);
                data[0] = (byte) cellCount;
                data[1] = (byte) tempCount;
                replies.add(reply(fn, cmd, data));
                break;
            }
            case 0x85: replies.add(reply(fn, cmd, shorts(fetState, overVoltageState, underVoltageState, highAlarmState, lowAlarmState, balanceState, 0, 0))); break;
            case 0x86: replies.add(reply(fn, cmd, shorts(sensorType, x, y, z, 0, 0, 0, 0))); break;
            case 0x87: replies.add(reply(fn, cmd, shorts(temps))); break;
            case 0x88: replies.add(reply(fn, cmd, shorts(Arrays.copyOfRange(cells, 0, 8)))); break;
            case 0x89: replies.add(reply(fn, cmd, shorts(Arrays.copyOfRange(cells, 8, 16)))); break;
            // The third group of cells: a 16-cell pack has none, so it reads all zero.
            case 0x8A: replies.add(reply(fn, cmd, new byte[16])); break;
            case 0x90: replies.add(reply(fn, 0x90, half(location, 0))); replies.add(reply(fn, 0x91, half(location, 16))); break;
            case 0x94: replies.add(reply(fn, 0x94, half(owner, 0))); replies.add(reply(fn, 0x95, half(owner, 16))); break;
            case 0xA0: {
                byte[] data = new byte[16];
                data[0] = (byte) inverterType1;
                data[1] = (byte) inverterType2;
                replies.add(reply(fn, cmd, data));
                break;
            }
            case 0x8B:
                sensorType = readShort(frame, 3);
                x = readShort(frame, 5);
                y = readShort(frame, 7);
                z = readShort(frame, 9);
                replies.add(status(fn, cmd));
                break;
            case 0x8D: case 0x8E: replies.add(store(frame, serial, cmd == 0x8D ? 0 : 16, 16)); break;
            case 0x92: case 0x93: replies.add(store(frame, location, cmd == 0x92 ? 0 : 16, 16)); break;
            case 0x96: case 0x97: replies.add(store(frame, owner, cmd == 0x96 ? 0 : 16, 16)); break;
            case 0x98: replies.add(store(frame, wifiName, 0, 32)); break;
            case 0x99: replies.add(store(frame, wifiPassword, 0, 32)); break;
            case 0x9A: replies.add(store(frame, server, 0, 38)); break;
            case 0xA1: inverterType1 = frame[3]; replies.add(status(fn, cmd)); break;
            case 0xA2: inverterType2 = frame[3]; replies.add(status(fn, cmd)); break;
            default: break;
        }
        return replies;
    }

    /** Copies count data bytes of a set frame into target at offset, and reports done. */
    private static byte[] store(byte[] frame, byte[] target, int offset, int count) {
        System.arraycopy(frame, 3, target, offset, count);
        return status(frame[1], frame[2] & 0xFF);
    }

    private static byte[] status(byte fn, int cmd) {
        return new byte[]{0x55, fn, (byte) cmd, 0, 0, (byte) 0xAA};
    }

    private static byte[] reply(byte fn, int cmd, byte[] data) {
        byte[] out = new byte[data.length + 4];
        out[0] = 0x55;
        out[1] = fn;
        out[2] = (byte) cmd;
        System.arraycopy(data, 0, out, 3, data.length);
        out[out.length - 1] = (byte) 0xAA;
        return out;
    }

    private static byte[] shorts(int... values) {
        byte[] out = new byte[values.length * 2];
        for (int i = 0; i < values.length; i++) {
            out[2 * i] = (byte) (values[i] >> 8);
            out[2 * i + 1] = (byte) values[i];
        }
        return out;
    }

    private static int readShort(byte[] frame, int offset) {
        return (short) (((frame[offset] & 0xFF) << 8) | (frame[offset + 1] & 0xFF));
    }

    private static byte[] half(byte[] value, int offset) {
        return Arrays.copyOfRange(value, offset, offset + 16);
    }

    private static byte[] padded(byte[] value, int size) {
        return Arrays.copyOf(value, size);
    }
}
