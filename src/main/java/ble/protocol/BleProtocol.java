/*
 * Builds fixed-layout command frames for a Bluetooth-connected device and parses the frames it
 * sends back. Every outgoing frame starts with 0x55, has a second byte, then a command byte at
 * index 2, then any data, and ends with 0xAA; it is handed to BleHelper.INSTANCE.sendData.
 * handleResponse dispatches on the command byte at index 2 of a reply and reads a zero-padded
 * 16-byte parameter block from bytes 3..18. It then writes results into MyApplication.frameParser
 * or MyApplication.statusFormatter, or broadcasts an Intent. The SN, location and owner
 * confirmations depend on a flag set by the preceding set reply, and the location and owner texts
 * are assembled from two consecutive replies, so the device's reply order matters.
 */
package ble.protocol;

import android.content.Intent;
import android.util.Log;

import app.ble.util.BleHelper;
import device.status.ChannelData;
import device.status.DeviceState;
import device.status.FloatReading;

import com.zenberex.www.tianpower.MyApplication;

import java.io.UnsupportedEncodingException;

/**
 * 蓝牙协议通信类
 */
public class BleProtocol {
    /**
     * Sizes the shared request buffer. Static fields initialise top to bottom, so this must stay
     * above INSTANCE: if it were declared later, it would still be 0 when INSTANCE is built and
     * frame would get length 0. Changing it at runtime does not resize an existing instance's
     * frame.
     */
    public static int FRAME_SIZE = 4;
    /**
     * Shared instance. Every buffer and flag below is an instance field, so the two-step reply
     * sequences only work if requests and replies go through the same object.
     */
    public static BleProtocol INSTANCE = new BleProtocol();

    /**
     * Reused by requestLocal, requestOwner and requestSoftVersion. The same array object is passed
     * to sendData each time, so the next such request overwrites its contents.
     */
    public byte[] frame = new byte[FRAME_SIZE];
    /**
     * Holds 16 null entries until a 0x88 or 0x89 reply replaces the whole array with the one
     * returned by getCellArray.
     */
    public FloatReading cells[] = new FloatReading[16]; //电池电压
    /**
     * Raw 16-bit cell readings before division by 1000. Slots 0..7 are filled by 0x88 replies and
     * slots 8..15 by 0x89 replies. Max and min are computed only on 0x89, so slots 0..7 then hold
     * whatever the last 0x88 delivered, or 0 if none has arrived.
     */
    public int cellVolts[] = new int[16]; //电池电压
    /**
     * Raw readings in tenths for the first four of the eight temperatures in a 0x87 reply; only
     * these four feed the max, min and difference.
     */
    public int tempValues[] = new int[4]; //电池温度

    /**
     * Assembly buffer for the location text. A 0x90 reply zeroes it and fills bytes 0..15. A 0x91
     * reply fills bytes 16..31 and decodes all 32.
     */
    public byte[] localData = new byte[32];
    /**
     * Assembly buffer for the owner text, filled the same way by 0x94 (first half, after zeroing)
     * and 0x95 (second half, then decode).
     */
    public byte[] ownerData = new byte[32];
    /**
     * Set by the 0x8D reply and read by the 0x8E reply. SET_SN_SUCCESS is broadcast only when both
     * replies report status 0 in that order. A successful 0x8E does not reset the flag; only the
     * next 0x8D reply does.
     */
    public boolean snChanged = false;
    /**
     * Set by the 0x92 reply and required by the 0x93 reply; it keeps its value until the next 0x92
     * reply arrives.
     */
    public boolean localChanged = false;
    /**
     * Set by the 0x96 reply and required by the 0x97 reply; it keeps its value until the next 0x96
     * reply arrives.
     */
    public boolean ownerChanged = false;

//        设置cts服务器地址
//                0x55 + 0x20 + 0x9A + [数据]38个字节 + 0xAA
//                不足38字节的，默认填0
    public void setDomainNamePort(byte[] domainNamePort) {
        // A 42-byte frame: three header bytes, 38 data bytes at indices 3..40, and the trailer at
        // index 41.
        byte[] infoFrame = new byte[42];
        infoFrame[0] = (byte) 0x55;
        infoFrame[1] = (byte) 0x20;
        infoFrame[2] = (byte) 0x9A;
        // The method pads nothing itself. domainNamePort must hold at least 38 bytes or the loop
        // throws ArrayIndexOutOfBoundsException, and bytes beyond index 37 are ignored.
        for (int i = 0; i < 38; i++) {
            infoFrame[3 + i] = domainNamePort[i];
        }
        infoFrame[41] = (byte) 0xAA;
        Log.e("TAG", ">>>>>>>>>>>>>>>>>>>>>>>>>>setDOMAIN_NAME_PORT");
        Log.e("TAG", ">>>>>>>>>>>>>cts-102<<<<<<<<<<<");
        // The device's answer arrives as command 0x9A in handleResponse, which broadcasts
        // SET_DOMAIN_NAME_PORT_SUCCESS or SET_DOMAIN_NAME_PORT_FAILED.
        BleHelper.INSTANCE.sendData(infoFrame);
    }


    /**
     * 获取地理位置
     * 0x55 + 0x04 + 0x90 + 0xAA
     */
    public void requestLocal() {
        // Zeroes the shared buffer before the four bytes are written, so nothing from the previous
        // request remains.
        clearFrame();
        frame[0] = (byte) 0x55;
        frame[1] = (byte) 0x04;
        frame[2] = (byte) 0x90;
        frame[3] = (byte) 0xAA;
        // The device answers with a 0x90 reply holding the first 16 location bytes, then a 0x91
        // reply holding the rest; only the second triggers decoding.
        BleHelper.INSTANCE.sendData(frame);
    }

    //设置地理位置
    //0x55 + 0x04 + 0x92 + [数据]16个字节 + 0xAA
    // 不足16字节的，默认填0
    public void setLocation(byte[] location) {
        // A 20-byte frame: header at 0..2, 16 data bytes at 3..18, trailer at 19. location must
        // hold at least 16 bytes, and any extra bytes are dropped.
        byte[] infoFrame = new byte[20];
        infoFrame[0] = (byte) 0x55;
        infoFrame[1] = (byte) 0x04;
        infoFrame[2] = (byte) 0x92;
        for (int i = 0; i < 16; i++) {
            infoFrame[3 + i] = location[i];
        }
        infoFrame[19] = (byte) 0xAA;
        // A status-0 reply with command 0x92 sets localChanged. confirmLocation can only lead to
        // SET_LOCAL_SUCCESS after that.
        BleHelper.INSTANCE.sendData(infoFrame);
    }

    //确认地址
    //0x55 + 0x04 + 0x93 + [数据]16个字节 + 0xAA
    //不足16字节的，默认填0
    public void confirmLocation(byte[] confirmLocation) {
        // Same 20-byte layout as setLocation, with command 0x93; confirmLocation needs at least 16
        // bytes.
        byte[] infoFrame = new byte[20];
        infoFrame[0] = (byte) 0x55;
        infoFrame[1] = (byte) 0x04;
        infoFrame[2] = (byte) 0x93;
        for (int i = 0; i < 16; i++) {
            infoFrame[3 + i] = confirmLocation[i];
        }
        infoFrame[19] = (byte) 0xAA;
        // The 0x93 reply broadcasts SET_LOCAL_SUCCESS only if its status is 0 and the earlier 0x92
        // reply also reported 0. Otherwise it broadcasts SET_LOCAL_FAILED.
        BleHelper.INSTANCE.sendData(infoFrame);
    }

   /*
        获取拥有者
        帧头：0x55
        功能码：0x04
        地址：0x94
       校验和：0xAA
    */
//    0x55 + 0x04 + 0x94 + 0xAA
    public void requestOwner() {
        // Same clear-then-write pattern as requestLocal on the shared frame buffer.
        clearFrame();
        frame[0] = (byte) 0x55;
        frame[1] = (byte) 0x04;
        frame[2] = (byte) 0x94;
        frame[3] = (byte) 0xAA;
        // Answered by a 0x94 reply (first 16 owner bytes, buffer reset) followed by a 0x95 reply
        // (last 16 bytes, then decoded into BatteryInfo.setOwner).
        BleHelper.INSTANCE.sendData(frame);
    }

    //设置拥有者
    //0x55 + 0x04 + 0x96 + [数据]16个字节 + 0xAA
    //不足16字节的，默认填0
    public void setOwnerLocation(byte[] owner) {
        // A 20-byte frame with 16 data bytes at indices 3..18. owner must hold at least 16 bytes.
        byte[] frame1 = new byte[20];
        frame1[0] = (byte) 0x55;
        frame1[1] = (byte) 0x04;
        frame1[2] = (byte) 0x96;
        for (int i = 0; i < 16; i++) {
            frame1[3 + i] = owner[i];
        }
        frame1[19] = (byte) 0xAA;
        // A status-0 reply with command 0x96 sets ownerChanged, which the later 0x97 confirmation
        // requires.
        BleHelper.INSTANCE.sendData(frame1);
    }

    //确认拥有者
    //0x55 + 0x04 + 0x97 + [数据]16个字节 + 0xAA
    //不足16字节的，默认填0
    public void confirmOwner(byte[] confirmOwner) {
        // Same layout as setOwnerLocation, with command 0x97; at least 16 input bytes are
        // required.
        byte[] frame1 = new byte[20];
        frame1[0] = (byte) 0x55;
        frame1[1] = (byte) 0x04;
        frame1[2] = (byte) 0x97;
        for (int i = 0; i < 16; i++) {
            frame1[3 + i] = confirmOwner[i];
        }
        frame1[19] = (byte) 0xAA;
        // The 0x97 reply broadcasts SET_OWER_SUCCESS only when its status is 0 and ownerChanged is
        // still true from a successful 0x96 reply.
        BleHelper.INSTANCE.sendData(frame1);
    }

    /**
     * 设置SN1
     * 0x55 + 0x04 + 0x8D + [数据]16个字节 + 0xAA
     * 不足16字节的，默认填0
     */
    public void setSn1(byte[] sn1) {
        // A 20-byte frame with command 0x8D; sn1 must hold at least 16 bytes.
        byte[] frame1 = new byte[20];
        frame1[0] = (byte) 0x55;
        frame1[1] = (byte) 0x04;
        frame1[2] = (byte) 0x8D;
        for (int i = 0; i < 16; i++) {
            frame1[3 + i] = sn1[i];
        }
        frame1[19] = (byte) 0xAA;
        Log.e("TAG", ">>>>>>>>>>>>>>>>>>>>>>>>>>setSN1");
        // The 0x8D reply resets snChanged and sets it only on status 0, so setSn1 must be
        // acknowledged before setSn2's reply can count as success.
        BleHelper.INSTANCE.sendData(frame1);
    }

    /**
     * 设置SN2
     * 0x55 + 0x04 + 0x8E + [数据]16个字节 + 0xAA
     * 不足16字节的，默认填0
     */
    public void setSn2(byte[] sn2) {
        // A 20-byte frame with command 0x8E; sn2 must hold at least 16 bytes.
        byte[] frame1 = new byte[20];
        frame1[0] = (byte) 0x55;
        frame1[1] = (byte) 0x04;
        frame1[2] = (byte) 0x8E;
        for (int i = 0; i < 16; i++) {
            frame1[3 + i] = sn2[i];
        }
        frame1[19] = (byte) 0xAA;
        Log.e("TAG", ">>>>>>>>>>>>>>>>>>>>>>>>>>setSN2");
        // The 0x8E reply decides the outcome broadcast (SET_SN_SUCCESS or SET_SN_FAILED) for the
        // whole SN change, using snChanged from the 0x8D reply.
        BleHelper.INSTANCE.sendData(frame1);
    }

    //设置wifi账号
    //0x55 + 0x20 + 0x98 + [数据]32个字节 + 0xAA
    //不足32字节的，默认填0
    public void setWifiName(byte[] wifiName) {
        // A 36-byte frame: header at 0..2, 32 data bytes at 3..34, trailer at 35. wifiName must
        // hold at least 32 bytes.
        byte[] frame1 = new byte[36];
        frame1[0] = (byte) 0x55;
        frame1[1] = (byte) 0x20;
        frame1[2] = (byte) 0x98;
        for (int i = 0; i < 32; i++) {
            frame1[3 + i] = wifiName[i];
        }
        frame1[35] = (byte) 0xAA;
        Log.e("TAG", ">>>>>>>>>>>>>>>>>>>>>>>>>>setWifiName");
        // A reply carrying command 0x98 matches no case in handleResponse, so it changes no state
        // and only leads to notifyObservers.
        BleHelper.INSTANCE.sendData(frame1);
    }

    //设置wifi密码
    //0x55 + 0x20 + 0x99 + [数据]32个字节 + 0xAA
    //不足32字节的，默认填0
    public void setWifiPassword(byte[] wifiPassword) {
        // Same 36-byte layout as setWifiName, with command 0x99; wifiPassword must hold at least
        // 32 bytes.
        byte[] frame1 = new byte[36];
        frame1[0] = (byte) 0x55;
        frame1[1] = (byte) 0x20;
        frame1[2] = (byte) 0x99;
        for (int i = 0; i < 32; i++) {
            frame1[3 + i] = wifiPassword[i];
        }
        frame1[35] = (byte) 0xAA;
        Log.e("TAG", ">>>>>>>>>>>>>>>>>>>>>>>>>>setWifiPWD");
        // The 0x99 reply broadcasts SET_WIFI_SUCCESS on status 0 and SET_WIFI_FAILED otherwise.
        BleHelper.INSTANCE.sendData(frame1);
    }


    /**
     * Uses the shared frame buffer. The device's 0x81 reply is decoded as text cut at the first 00
     * and stored with setSoftwareVersion.
     */
    public void requestSoftVersion() {//获取固件版本
        clearFrame();
        frame[0] = (byte) 0x55;
        frame[1] = (byte) 0x04;
        frame[2] = (byte) 0x81;
        frame[3] = (byte) 0xAA;
        BleHelper.INSTANCE.sendData(frame);
    }


    public void setInverterType1(int type) {
        // A 5-byte frame with a single data byte at index 3.
        byte[] infoFrame = new byte[5];
        infoFrame[0] = (byte) 0x55;
        infoFrame[1] = (byte) 0x05;
        infoFrame[2] = (byte) 0xA1;
        // Values outside 0..6 are sent as 0
        int inverter1_type = 0;
        switch (type) {
            case 0:
                inverter1_type = 0;
                break;
            case 1:
                inverter1_type = 1;
                break;
            case 2:
                inverter1_type = 2;
                break;
            case 3:
                inverter1_type = 3;
                break;
            case 4:
                inverter1_type = 4;
                break;
            case 5:
                inverter1_type = 5;
                break;
            case 6:
                inverter1_type = 6;
                break;
            default:
                inverter1_type = 0;
                break;
        }
        // For example, setInverterType1(4) sends 55 05 A1 04 AA, and setInverterType1(9) sends 55
        // 05 A1 00 AA. The 0xA1 reply broadcasts SET_INVERTER_TYPE_1_SUCCESS or
        // SET_INVERTER_TYPE_1_FAILED.
        infoFrame[3] = (byte) inverter1_type;
        infoFrame[4] = (byte) 0xAA;
        BleHelper.INSTANCE.sendData(infoFrame);
    }

    public void setInverterType2(int type) {
        // Same 5-byte layout as setInverterType1, with command 0xA2.
        byte[] infoFrame = new byte[5];
        infoFrame[0] = (byte) 0x55;
        infoFrame[1] = (byte) 0x05;
        infoFrame[2] = (byte) 0xA2;
        // Values outside 0..12 are sent as 0
        int ic_type2 = 0;
        switch (type) {
            case 0:
                ic_type2 = 0;
                break;
            case 1:
                ic_type2 = 1;
                break;
            case 2:
                ic_type2 = 2;
                break;
            case 3:
                ic_type2 = 3;
                break;
            case 4:
                ic_type2 = 4;
                break;
            case 5:
                ic_type2 = 5;
                break;
            case 6:
                ic_type2 = 6;
                break;
            case 7:
                ic_type2 = 7;
                break;
            case 8:
                ic_type2 = 8;
                break;
            case 9:
                ic_type2 = 9;
                break;
            case 10:
                ic_type2 = 10;
                break;
            case 11:
                ic_type2 = 11;
                break;
            case 12:
                ic_type2 = 12;
                break;
            default:
                ic_type2 = 0;
                break;
        }
        // For example, setInverterType2(12) sends 55 05 A2 0C AA. The 0xA2 reply broadcasts
        // SET_INVERTER_TYPE_2_SUCCESS or SET_INVERTER_TYPE_2_FAILED depending on its 16-bit
        // status.
        infoFrame[3] = (byte) ic_type2;
        infoFrame[4] = (byte) 0xAA;
        BleHelper.INSTANCE.sendData(infoFrame);
    }

    public void setSensor(int sensorType, int x, int y, int z) {
        // A 12-byte frame: header at 0..2, four 2-byte values at 3..10, trailer at 11. The
        // device's status comes back as command 0x8B.
        byte[] infoFrame = new byte[12];
        infoFrame[0] = (byte) 0x55;
        infoFrame[1] = (byte) 0x0C;
        infoFrame[2] = (byte) 0x8B;
        // Each value is written as 16 bits big-endian in the order sensor type, X, Y, Z. Only the
        // low 16 bits of each int go out.
        byte[] typeBytes = shortToBytes(sensorType);
        // For example, x = -2 becomes FF FE, and x = 70000 (0x11170) keeps only 0x1170 and becomes
        // 11 70. Reading these back with readShort gives -2 and 4464.
        infoFrame[3] = typeBytes[0];
        infoFrame[4] = typeBytes[1];
        byte[] xBytes = shortToBytes(x);
        infoFrame[5] = xBytes[0];
        infoFrame[6] = xBytes[1];
        byte[] yBytes = shortToBytes(y);
        infoFrame[7] = yBytes[0];
        infoFrame[8] = yBytes[1];
        byte[] zBytes = shortToBytes(z);
        infoFrame[9] = zBytes[0];
        infoFrame[10] = zBytes[1];
        infoFrame[11] = (byte) 0xAA;
        BleHelper.INSTANCE.sendData(infoFrame);
    }

    /**
     * Big-endian decode of two bytes. Masking with 0xFF stops each byte sign-extending before the
     * shift, and the final cast makes 0x8000 and above negative. For example, FF 38 gives 0xFF38,
     * which is -200. offset + 1 must be inside the array.
     */
    public static short readShort(byte[] frame, int offset) {
        int b0 = frame[offset] & 0xFF;
        int b1 = frame[offset + 1] & 0xFF;
        return (short) ((b0 << 8) | b1);
    }

    /**
     * Big-endian encode of the low 16 bits, the inverse of readShort for values from -32768 to
     * 65535. For example, 300 becomes 01 2C.
     */
    public static byte[] shortToBytes(int value) {
        byte[] bytes = new byte[2];
        bytes[1] = (byte) (value & 0xFF); // 低字节
        bytes[0] = (byte) ((value >> 8) & 0xFF); // 高字节
        return bytes;
    }

    // Expands two bytes into 16 bits: low byte first, least significant bit first
    public ChannelData toBitFlags(byte high, byte low) {
        // For example, high = 0x80 and low = 0x05 give the bit string "1010000000000001": bit 0 of low
        // comes first and bit 7 of high comes last. Shifting a negative byte sign-extends, but
        // only bits 0..7 are taken, so the result is unaffected.
        ChannelData channelData = new ChannelData();
        // Index i holds bit i of the combined value high:low, so index 0 is bit 0 of low and index
        // 15 is bit 7 of high.
        int[] bitValues = new int[16];
        for (int i = 0; i < 8; i++) {
            bitValues[i] = (low >> i) & 1;
        }
        for (int i = 8; i < 16; i++) {
            bitValues[i] = (high >> (i - 8)) & 1;
        }
        channelData.bitValues = bitValues;
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < bitValues.length; i++) {
            stringBuffer.append(bitValues[i]);
        }
        // Character i of the string equals bitValues[i], so the string reads from least
        // significant to most significant bit, the reverse of normal binary notation.
        channelData.bitString = stringBuffer.toString();
        return channelData;
    }

    public int maxOf(int[] a) {
        // Starts from a[0], so an empty array throws ArrayIndexOutOfBoundsException. For example,
        // {250, -30, 0, 310} gives 310. Every index is logged as it is visited.
        int max = a[0];
        for (int i = 0; i < a.length; i++) {
            Log.e("TAG", ">>>>>>>>>>>>>i=" + i);
            if (max < a[i]) max = a[i];
        }
        return max;
    }

    public int minNonZero(int[] a) {
        // Zero entries are never chosen, but the start value is a[0] even when it is zero. {250,
        // 0, 310} gives 250, {0, 250, 310} stays 0, and {0, 250, -30} gives -30. An empty array
        // throws.
        int min = a[0];
        for (int i = 0; i < a.length; i++) {
            if (min > a[i] && a[i] != 0) min = a[i];
        }
        return min;
    }


    public byte[] copyRange(byte[] src, int fromInclusive, int toInclusive) {
        // Both bounds are inclusive, so (3, 18) yields 16 bytes. If toInclusive is less than
        // fromInclusive - 1, the length is negative and array creation throws
        // NegativeArraySizeException.
        int length = toInclusive - fromInclusive + 1;
        byte[] result = new byte[length];
        for (int i = 0; i < result.length; i++) {
            int srcIndex = fromInclusive + i;
            // Source indices outside the array leave that result byte at 0. A 6-byte frame copied
            // with (3, 18) gives bytes 3..5 followed by 13 zeros.
            if (srcIndex < 0 || srcIndex >= src.length) {
                continue;
            }
            result[i] = src[srcIndex];
        }
        return result;
    }

    public void handleResponse(DeviceState stateData, byte[] bytes) {
        // Each reply is handled in isolation except for the shared halves and flags. For any frame
        // longer than two bytes, the method always ends with frameParser.notifyObservers, whatever
        // the command. A null bytes array throws at the length check.
        Log.e("TAG", ">>>>>>>>>>>>>parseInfo<<<<<<<<<<<<<<<");

        // Summary line logged after the switch, only when a case sets it
        String descrip = null;
        // Index 2 must exist to read the command. A 3-byte frame still works, but its param is all
        // zeros, so every status reads as 0. For example, a bare 0x99 reply would broadcast
        // SET_WIFI_SUCCESS.
        if (bytes.length > 2) {
            byte cmd = bytes[2];
            // param always has 16 bytes. Frames longer than 19 bytes have everything past index 18
            // ignored, and shorter frames are zero-padded.
            byte[] param = copyRange(bytes, 3, 18);
            // The case labels cast to byte because literals 0x80 and above are ints outside the
            // byte range. For example, (byte) 0x8B is -117, which is the value a received 0x8B
            // byte holds.
            switch (cmd) {
                case (byte) 0x8B://陀螺仪传感器设置
                    Log.e("TAG", ">>>>>>>>>>>>>BLE_CMD_GET_GYRO_SENSOR_SET<<<<<<<<<<<");
                    Log.e("TAG", ">>>>>>>>>>>>>setSensor=" + MyApplication.bytesToHex(param, false));
                    // The status is the first two param bytes, big-endian. It is passed to
                    // applyHintC whether or not it is 0; only the log line depends on success.
                    short setSensorStatus = readShort(param, 0);
                    Log.e("TAG", ">>>>>>>>>>>>>setSensorStatus=" + setSensorStatus);
                    MyApplication.frameParser.getSensorSettings().applyHintC(setSensorStatus);
                    if (setSensorStatus == 0) {
                        descrip = ">>>>>>>>>>>>>设置成功<<<<<<<<<<<";
                    }
                    break;
                case (byte) 0x86://陀螺仪传感器
                    Log.e("TAG", ">>>>>>>>>>>>>BLE_CMD_GET_GYRO_SENSOR<<<<<<<<<<<");
                    Log.e("TAG", ">>>>>>>>>>>>>gyro=" + MyApplication.bytesToHex(param, false));
                    // Four signed 16-bit values in the same order setSensor writes them. The last
                    // two go to applyHint and applyHintB rather than to dedicated setters.
                    short sensorType = readShort(param, 0);
                    short sensorX = readShort(param, 2);
                    short sensorY = readShort(param, 4);
                    short sensorZ = readShort(param, 6);
                    MyApplication.frameParser.getSensorSettings().setSensorType(sensorType);
                    MyApplication.frameParser.getSensorSettings().setSensorX(sensorX);
                    MyApplication.frameParser.getSensorSettings().applyHint(sensorY);
                    MyApplication.frameParser.getSensorSettings().applyHintB(sensorZ);
                    Log.e("TAG", ">>>>>>>>>>>>>set=" + sensorType);
                    Log.e("TAG", ">>>>>>>>>>>>>X_local=" + sensorX);
                    Log.e("TAG", ">>>>>>>>>>>>>Y_local=" + sensorY);
                    descrip = ">>>>>>>>>>>>>Z_local=" + sensorZ;
                    break;
                case (byte) 0x87://温度传感器
                    Log.e("TAG", ">>>>>>>>>>>>>BLE_CMD_GET_TEMP<<<<<<<<<<<");

                    Log.e("TAG", ">>>>>>>>>>>>>temp=" + MyApplication.bytesToHex(param, false));
                    // Eight signed readings in tenths; for example, 00 FA is 250, stored as 25.0.
                    // All eight are logged, but only the first four reach tempValues and
                    // ElectricalData.
                    short temp_1 = readShort(param, 0);
                    short temp_2 = readShort(param, 2);
                    short temp_3 = readShort(param, 4);
                    short temp_4 = readShort(param, 6);
                    short temp_5 = readShort(param, 8);
                    short temp_6 = readShort(param, 10);
                    short temp_7 = readShort(param, 12);
                    short temp_8 = readShort(param, 14);
                    tempValues[0] = temp_1;
                    tempValues[1] = temp_2;
                    tempValues[2] = temp_3;
                    tempValues[3] = temp_4;
                    // With tempValues {250, 260, 0, 240}, the max is 260 and minNonZero gives 240,
                    // so the difference stored is (260 - 240) / 10 = 2.0. A zero in slot 0 would
                    // make the min 0.
                    int temp_max = maxOf(tempValues);
                    int temp_min = minNonZero(tempValues);
                    Log.e("TAG", ">>>>>>>>>>>>>temp_1=" + temp_1 / 10f);
                    Log.e("TAG", ">>>>>>>>>>>>>temp_2=" + temp_2 / 10f);
                    Log.e("TAG", ">>>>>>>>>>>>>temp_3=" + temp_3 / 10f);
                    Log.e("TAG", ">>>>>>>>>>>>>temp_4=" + temp_4 / 10f);
                    Log.e("TAG", ">>>>>>>>>>>>>temp_5=" + temp_5 / 10f);
                    Log.e("TAG", ">>>>>>>>>>>>>temp_6=" + temp_6 / 10f);
                    Log.e("TAG", ">>>>>>>>>>>>>temp_7=" + temp_7 / 10f);
                    Log.e("TAG", ">>>>>>>>>>>>>temp_8=" + temp_8 / 10f);
                    Log.e("TAG", ">>>>>>>>>>>>>temp_max=" + temp_max / 10f);
                    Log.e("TAG", ">>>>>>>>>>>>>temp_min=" + temp_min / 10f);
                    MyApplication.frameParser.getElectricalData().setTemperature1(temp_1 / 10f);
                    MyApplication.frameParser.getElectricalData().setTemperature2(temp_2 / 10f);
                    MyApplication.frameParser.getElectricalData().setTemperature3(temp_3 / 10f);
                    MyApplication.frameParser.getElectricalData().setTemperature4(temp_4 / 10f);
                    MyApplication.frameParser.getElectricalData().setMaxTemperature(temp_max / 10f);
                    MyApplication.frameParser.getElectricalData().setMinTemperature(temp_min / 10f);
                    MyApplication.frameParser.getElectricalData().setTemperatureDiff((temp_max - temp_min) / 10f);
                    break;
                case (byte) 0xA2://设置IC类型2
                    Log.e("TAG", ">>>>>>>>>>>>>BLE_CMD_GET_INVERTER_TYPE_2_SET<<<<<<<<<<<");
                    Log.e("TAG", ">>>>>>>>>>>>>setInverterType2=" + MyApplication.bytesToHex(param, false));
                    // Any nonzero 16-bit status broadcasts SET_INVERTER_TYPE_2_FAILED. Only
                    // exactly 0 counts as success.
                    short setIcType2Status = readShort(param, 0);
                    Log.e("TAG", ">>>>>>>>>>>>>setIcType2Status=" + setIcType2Status);
                    if (setIcType2Status == 0) {
                        Log.e("TAG", ">>>>>>>>>>>>>设置成功<<<<<<<<<<<");
                        Intent intent = new Intent("SET_INVERTER_TYPE_2_SUCCESS");
                        MyApplication.appContext.sendBroadcast(intent);
                    } else {
                        Intent intent = new Intent("SET_INVERTER_TYPE_2_FAILED");
                        MyApplication.appContext.sendBroadcast(intent);
                    }
                    break;
                case (byte) 0xA1://设置IC类型
                    Log.e("TAG", ">>>>>>>>>>>>>BLE_CMD_GET_INVERTER_TYPE_1_SET<<<<<<<<<<<");
                    Log.e("TAG", ">>>>>>>>>>>>>setInverterType1=" + MyApplication.bytesToHex(param, false));
                    // Same rule as the 0xA2 reply: a zero status broadcasts the SUCCESS action and
                    // anything else broadcasts FAILED.
                    short setInverterType1ValueStatus = readShort(param, 0);
                    Log.e("TAG", ">>>>>>>>>>>>>setInverterType1Status=" + setInverterType1ValueStatus);
                    if (setInverterType1ValueStatus == 0) {
                        Log.e("TAG", ">>>>>>>>>>>>>设置成功<<<<<<<<<<<");
                        Intent intent = new Intent("SET_INVERTER_TYPE_1_SUCCESS");
                        MyApplication.appContext.sendBroadcast(intent);
                    } else {
                        Intent intent = new Intent("SET_INVERTER_TYPE_1_FAILED");
                        MyApplication.appContext.sendBroadcast(intent);
                    }
                    break;
                case (byte) 0xA0://读取IC类型
                    Log.e("TAG", ">>>>>>>>>>>>>BLE_CMD_GET_INVERTER_TYPE<<<<<<<<<<<");
                    String inverterStr = MyApplication.bytesToHex(param, false);
                    Log.e("TAG", ">>>>>>>>>>>>>inverterStr=" + inverterStr);
                    // The two types are single bytes, not readShort pairs. The cast keeps the
                    // byte's sign, so 0x00..0x7F arrive unchanged and 0x80 and above become
                    // negative.
                    short inverter1Type = (short) param[0];
                    short inverter2Type = (short) param[1];
                    MyApplication.frameParser.getSensorSettings().setDeviceInverterType1(inverter1Type);
                    MyApplication.frameParser.getSensorSettings().setDeviceInverterType2(inverter2Type);
                    Log.e("TAG", ">>>>>>>>>>>>>inverter1Type=" + inverter1Type);
                    descrip = ">>>>>>>>>>>>>inverter2Type=" + inverter2Type;
                    break;
                case (byte) 0x9A://cts
                    Log.e("TAG", ">>>>>>>>>>>>>cts服务器设置" + MyApplication.bytesToHex(param, false) + "<<<<<<<<<<<");
                    // Only an exact 0 is success. The outcome is both broadcast and logged as the
                    // summary line.
                    int isChange = readShort(param, 0);
                    if (isChange == 0) {
                        Intent intent = new Intent("SET_DOMAIN_NAME_PORT_SUCCESS");
                        MyApplication.appContext.sendBroadcast(intent);
                        descrip = ">>>>>>>>>>>>>服务器设置成功<<<<<<<<<<<";
                    } else {
                        Intent intent = new Intent("SET_DOMAIN_NAME_PORT_FAILED");
                        MyApplication.appContext.sendBroadcast(intent);
                        descrip = ">>>>>>>>>>>>>服务器设置失败<<<<<<<<<<<";
                    }

                    break;
                case (byte) 0x8C://密码校验返回
                    // Only logs on success. There is no broadcast and no stored state, so callers
                    // learn of this reply only through notifyObservers.
                    int checkPwdResult = readShort(param, 0);
                    if (checkPwdResult == 0) {
                        descrip = ">>>>>>>>>>>>>密码校验成功<<<<<<<<<<<";
                    }
                    break;
                case (byte) 0x8D://设置SN1返回
                    // The flag is cleared before the status is read, so a failed or malformed 0x8D
                    // reply cannot leave an older success in place.
                    snChanged = false;
                    int snStatus = readShort(param, 0);
                    if (snStatus == 0) {
                        snChanged = true;
                        descrip = ">>>>>>>>>>>>>SN修改成功 1<<<<<<<<<<<";
                    } else {
                        snChanged = false;
                        descrip = ">>>>>>>>>>>>>SN修改失败 1<<<<<<<<<<<";
                    }
                    break;
                case (byte) 0x8E://设置SN2返回
                    int snStatus2 = readShort(param, 0);
                    // A status-0 reply still broadcasts SET_SN_FAILED when no successful 0x8D
                    // reply came first on this instance.
                    if (snStatus2 == 0 && snChanged) {
                        Intent intent = new Intent("SET_SN_SUCCESS");
                        MyApplication.appContext.sendBroadcast(intent);
                        descrip = ">>>>>>>>>>>>>SN修改成功 2<<<<<<<<<<<";
                    } else {
                        Intent intent = new Intent("SET_SN_FAILED");
                        MyApplication.appContext.sendBroadcast(intent);
                        descrip = ">>>>>>>>>>>>>SN修改失败 2<<<<<<<<<<<";
                    }
                    break;
                case (byte) 0x99://设置wifi返回
                    // Shared reply for the Wi-Fi settings. setWifiPassword sends this command
                    // directly, while a reply to setWifiName's 0x98 has no case.
                    int isWifiChange = readShort(param, 0);
                    if (isWifiChange == 0) {
                        Intent intent = new Intent("SET_WIFI_SUCCESS");
                        MyApplication.appContext.sendBroadcast(intent);
                        descrip = ">>>>>>>>>>>>>Wifi设置成功<<<<<<<<<<<";
                    } else {
                        Intent intent = new Intent("SET_WIFI_FAILED");
                        MyApplication.appContext.sendBroadcast(intent);
                        descrip = ">>>>>>>>>>>>>Wifi设置失败<<<<<<<<<<<";
                    }
                    break;
                case (byte) 0x97://确认拥有者
                    int ownerstatus = readShort(param, 0);
                    // Succeeds only with ownerChanged set by a status-0 0x96 reply. On failure a
                    // broadcast is sent, but no summary line is set.
                    if (ownerstatus == 0 && ownerChanged) {
                        Intent intent = new Intent("SET_OWER_SUCCESS");
                        MyApplication.appContext.sendBroadcast(intent);
                        descrip = ">>>>>>>>>>>>>拥有者位置修改成功<<<<<<<<<<<";
                    } else {
                        Intent intent = new Intent("SET_OWER_FAILED");
                        MyApplication.appContext.sendBroadcast(intent);
                    }
                    break;
                case (byte) 0x96://设置拥有者地址
                    // The flag is cleared first so that only this reply's status decides it. A
                    // nonzero status leaves it false and logs nothing.
                    ownerChanged = false;
                    int ownerstatus2 = readShort(param, 0);
                    if (ownerstatus2 == 0) {
                        ownerChanged = true;
                        descrip = ">>>>>>>>>>>>>拥有者位置修改成功<<<<<<<<<<<";
                    } else {
                        ownerChanged = false;
                    }
                    break;
                case (byte) 0x95: {//读取拥有者第二段
                    Log.e("TAG", ">>>>>>>>>>>>>拥有者返回 2 <<<<<<<<<<<");
                    // Fills the second half only. It relies on a preceding 0x94 reply having
                    // zeroed the buffer and written bytes 0..15; without one, the first half still
                    // holds the previous owner bytes.
                    for (int i = 0; i < 16; i++) {
                        ownerData[i + 16] = param[i];
                    }
                    try {
                        // All 32 assembled bytes are decoded as UTF-16, re-encoded with the
                        // platform default charset by getBytes(), and then cut at the first "00"
                        // in their hex form, or kept whole when there is none.
                        String hex = MyApplication.bytesToHex(new String(ownerData, "UTF-16").getBytes(), false);
                        Log.e("TAG", ">>>>>>>>>>>>>>ower result data=" + hex);
                        int index = hex.indexOf("00");
                        Log.e("TAG", ">>>>>>>>>>>>>>ower index1=" + index);
                        // The cut keeps whole bytes when the hex string has two digits per byte.
                        // An even index cuts at a byte boundary. An odd index means the match
                        // straddles two bytes, such as 30 05 read as "3005" with the match at 1,
                        // so it rounds up to 2 and keeps "30".
                        int splitIndex = index < 0 ? hex.length() : index % 2 == 0 ? index : index + 1;
                        String owner = MyApplication.hexToString(hex.substring(0, splitIndex));
                        Log.e("TAG", ">>>>>>>>>>>>>>ower=" + owner);
                        // The decoded owner is stored here, and observers are told by the
                        // notifyObservers call after the switch.
                        MyApplication.frameParser.getBatteryInfo().setOwner(owner);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    break;
                }
                case (byte) 0x94://读取拥有者第一段
                    Log.e("TAG", ">>>>>>>>>>>>>拥有者返回 1 <<<<<<<<<<<");
                    // The whole buffer is zeroed, not just the first half, so a shorter owner does
                    // not inherit trailing bytes from the previous 0x95 reply.
                    for (int i = 0; i < ownerData.length; i++) {
                        ownerData[i] = 0;
                    }
                    for (int i = 0; i < 16; i++) {
                        ownerData[i] = param[i];
                    }
                    break;
                case (byte) 0x93://确认地址
                    int status = readShort(param, 0);
                    // Same rule as the owner confirmation. A status-0 0x93 reply counts only if
                    // localChanged was set by a successful 0x92 reply.
                    if (status == 0 && localChanged) {
                        Intent intent = new Intent("SET_LOCAL_SUCCESS");
                        MyApplication.appContext.sendBroadcast(intent);
                        descrip = ">>>>>>>>>>>>>地理位置修改成功<<<<<<<<<<<";
                    } else {
                        Intent intent = new Intent("SET_LOCAL_FAILED");
                        MyApplication.appContext.sendBroadcast(intent);
                        descrip = ">>>>>>>>>>>>>地理位置修失败<<<<<<<<<<<";
                    }
                    break;
                case (byte) 0x92://设置地址
                    // Resets before reading so that only the latest 0x92 status decides whether
                    // the following 0x93 may succeed.
                    localChanged = false;
                    int localstatus = readShort(param, 0);
                    if (localstatus == 0) {
                        localChanged = true;
                        descrip = ">>>>>>>>>>>>>地理位置修改成功<<<<<<<<<<<";
                    } else {
                        localChanged = false;
                    }
                    break;
                case (byte) 0x91: {//读取地址第二段
                    Log.e("TAG", ">>>>>>>>>>>>>>BLE_CMD_GET_LOCAL_2");
                    // Completes localData with bytes 16..31, then decodes all 32 bytes exactly as
                    // the 0x95 owner reply does.
                    for (int i = 0; i < 16; i++) {
                        localData[i + 16] = param[i];
                    }
                    try {
                        String hex = MyApplication.bytesToHex(new String(localData, "UTF-16").getBytes(), false);
                        int index = hex.indexOf("00");
                        // Same whole-byte cut as the owner text: an even index is kept, an odd
                        // index is rounded up by one, and no match keeps the full string.
                        int splitIndex = index < 0 ? hex.length() : index % 2 == 0 ? index : index + 1;
                        String local = MyApplication.hexToString(hex.substring(0, splitIndex));
                        Log.e("TAG", ">>>>>>>>>>>>>>local=" + local);
                        // The decoded text goes to BatteryInfo.setLocation. If the charset is
                        // unsupported, only the stack trace is printed and no location is stored.
                        MyApplication.frameParser.getBatteryInfo().setLocation(local);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    break;
                }
                case (byte) 0x90://读取地址
                    Log.e("TAG", ">>>>>>>>>>>>>>BLE_CMD_GET_LOCAL_1");
                    // Zeroes all 32 bytes before writing the first half, matching the owner reset
                    // in the 0x94 case.
                    for (int i = 0; i < localData.length; i++) {
                        localData[i] = 0;
                    }
                    for (int i = 0; i < 16; i++) {
                        localData[i] = param[i];
                    }
                    break;
                case (byte) 0x8A: {
                    Log.e("TAG", ">>>>>>>>>>>>>BLE_CMD_GET_DANTI_DIANYA_3<<<<<<<<<<<");
                    // Only the hex form of the 16 param bytes is logged as the summary line; no
                    // state changes.
                    String param1 = MyApplication.bytesToHex(param, false);
                    descrip = ">>>>>>>>>>>>>danti_3=" + param1;
                    break;
                }
                case (byte) 0x82: {//硬件版本
                    Log.e("TAG", ">>>>>>>>>>>>>BLE_CMD_HARD_VERSION<<<<<<<<<<<");
                    String hex = MyApplication.bytesToHex(param, false);
                    // Unlike the location and owner texts, the version bytes are not decoded as
                    // UTF-16 first. The raw param hex is cut at the first 00 and turned back into
                    // text.
                    int index = hex.indexOf("00");
                    int splitIndex = index < 0 ? hex.length() : index % 2 == 0 ? index : index + 1;
                    hex = hex.substring(0, splitIndex);
                    String ver = MyApplication.hexToString(hex);
                    Log.e("TAG", ">>>>>>>>>>>>>ver=" + ver);
                    MyApplication.frameParser.getBatteryInfo().setHardwareVersion(ver);
                }
                break;
                case (byte) 0x81: {//软件版本

                    Log.e("TAG", ">>>>>>>>>>>>>BLE_CMD_SOFT_VERSION<<<<<<<<<<<");
                    String hex = MyApplication.bytesToHex(param, false);
                    int index = hex.indexOf("00");
                    int splitIndex = index < 0 ? hex.length() : index % 2 == 0 ? index : index + 1;
                    hex = hex.substring(0, splitIndex);
                    String ver = MyApplication.hexToString(hex);
                    Log.e("TAG", ">>>>>>>>>>>>>ver=" + ver);
                    MyApplication.frameParser.getBatteryInfo().setSoftwareVersion(ver);
                    // This case notifies observers here and again after the switch, so a 0x81
                    // reply produces two notifications.
                    MyApplication.frameParser.notifyObservers();
                }
                break;
                case (byte) 0x83: {
                    Log.e("TAG", ">>>>>>>>>>>>>BLE_CMD_GET_BMS_PARAM_1<<<<<<<<<<<");
                    String param1 = MyApplication.bytesToHex(param, false);
                    // Eight signed 16-bit fields. The total is divided by 100, the three
                    // temperatures by 10, and soc and current are stored unscaled. For example, 14
                    // B4 is 5300, giving a total of 53.0.
                    short soc = readShort(param, 0);
                    short totalVolt = readShort(param, 2);
                    short temp = readShort(param, 4);
                    short temp_bettary = readShort(param, 6);
                    short temp_mos = readShort(param, 8);
                    // The short cast keeps the sign, so FF 9C is stored as -100. The r and SOH
                    // fields are read for the log only.
                    short current_charge_release = readShort(param, 10);
                    short r = readShort(param, 12);
                    short SOH = readShort(param, 14);
                    Log.e("TAG", ">>>>>>>>>>>>>param1=" + param1);
                    Log.e("TAG", ">>>>>>>>>>>>>totalVolt=" + totalVolt);
                    float v = (float) totalVolt / 100f;
                    Log.e("TAG", ">>>>>>>>>>>>>totalVolt/100=" + v);
                    Log.e("TAG", ">>>>>>>>>>>>>soc=" + soc);
                    Log.e("TAG", ">>>>>>>>>>>>>temp=" + (temp / 10f));
                    Log.e("TAG", ">>>>>>>>>>>>>temp_bettary=" + (temp_bettary / 10f));
                    Log.e("TAG", ">>>>>>>>>>>>>temp_mos=" + (temp_mos / 10f));
                    Log.e("TAG", ">>>>>>>>>>>>>current_charge_release=" + current_charge_release);
                    Log.e("TAG", ">>>>>>>>>>>>>r=" + r);
                    Log.e("TAG", ">>>>>>>>>>>>>SOH=" + SOH);
                    MyApplication.frameParser.getBatteryInfo().setSoc((float) soc);// 电量百分比
                    MyApplication.frameParser.getBatteryInfo().setTotalVoltage(v);//总电压
                    MyApplication.frameParser.getBatteryInfo().setBatteryCurrent(current_charge_release);//电池电流
                    MyApplication.frameParser.getBatteryInfo().setBatteryTemperature(temp_bettary / 10f);
                    MyApplication.frameParser.getElectricalData().setAmbientTemperature(temp / 10f);
                    MyApplication.frameParser.getElectricalData().setMosTemperature(temp_mos / 10f);

                    break;
                }
                case (byte) 0x84: {

                    Log.e("TAG", ">>>>>>>>>>>>>BLE_CMD_GET_BMS_PARAM_2<<<<<<<<<<<");
                    String param2 = MyApplication.bytesToHex(param, false);
                    Log.e("TAG", ">>>>>>>>>>>>>param2=" + param2);
                    // The two count bytes are single signed bytes. fullCapacity / 100 is integer
                    // division before being stored, so 12345 becomes 123, and values of 0x8000 and
                    // above read negative.
                    short bettaryCount = param[0];
                    short bettaryTempCount = param[1];
                    short fullCapacity = readShort(param, 2);
                    short latestCapacity = readShort(param, 4);
                    short recycleCount = readShort(param, 6);
                    Log.e("TAG", ">>>>>>>>>>>>>bettaryCount=" + bettaryCount);
                    Log.e("TAG", ">>>>>>>>>>>>>fullCapacity=" + (fullCapacity / 100));
                    Log.e("TAG", ">>>>>>>>>>>>>bettaryTempCount=" + (bettaryTempCount / 100));
                    Log.e("TAG", ">>>>>>>>>>>>>latestCapacity=" + (latestCapacity / 100));
                    Log.e("TAG", ">>>>>>>>>>>>>recycleCount=" + recycleCount);
                    MyApplication.frameParser.getBatteryInfo().setFullCapacity(fullCapacity / 100);
                    // 电压状态
                    MyApplication.statusFormatter.setVoltageStatus(toBitFlags(param[8], param[9]));
                    // 电流状态
                    MyApplication.statusFormatter.setCurrentStatus(toBitFlags(param[10], param[11]));
                    // 温度状态
                    MyApplication.statusFormatter.setTemperatureStatus(toBitFlags(param[12], param[13]));
                    // 报警状态
                    MyApplication.statusFormatter.setAlarmStatus(toBitFlags(param[14], param[15]));
                    Log.e("TAG", ">>>>>>>>>>>>>VoltState=" + MyApplication.statusFormatter.getVoltageStatus().getBitString());
                    Log.e("TAG", ">>>>>>>>>>>>>CurrentState=" + MyApplication.statusFormatter.getCurrentStatus().getBitString());
                    Log.e("TAG", ">>>>>>>>>>>>>TempState=" + MyApplication.statusFormatter.getTemperatureStatus().getBitString());
                    Log.e("TAG", ">>>>>>>>>>>>>AlarmState=" + MyApplication.statusFormatter.getAlarmStatus().getBitString());
                    break;
                }
                case (byte) 0x85:
                    Log.e("TAG", ">>>>>>>>>>>>>BLE_CMD_GET_BMS_PARAM_3<<<<<<<<<<<");
                    String param3 = MyApplication.bytesToHex(param, false);
                    Log.e("TAG", ">>>>>>>>>>>>>param3=" + param3);

                    // 充放电MOS
                    MyApplication.statusFormatter.setFetStatus(toBitFlags(param[0], param[1]));
                    // The 0x85 reply holds six (high, low) flag words in param[0..11], each
                    // expanded by toBitFlags the same way as in the 0x84 case.
                    MyApplication.statusFormatter.setOverVoltageProtectionStatus(toBitFlags(param[2], param[3]));
                    MyApplication.statusFormatter.setUnderVoltageProtectionStatus(toBitFlags(param[4], param[5]));
                    MyApplication.statusFormatter.setHighAlarmStatus(toBitFlags(param[6], param[7]));
                    MyApplication.statusFormatter.setLowAlarmStatus(toBitFlags(param[8], param[9]));
                    // 均衡状态
                    MyApplication.statusFormatter.setBalanceStatus(toBitFlags(param[10], param[11]));

                    Log.e("TAG", ">>>>>>>>>>>>>FETState=" + MyApplication.statusFormatter.getFetStatus().getBitString());
                    Log.e("TAG", ">>>>>>>>>>>>>guoyabaohu_state=" + MyApplication.statusFormatter.getOverVoltageProtectionStatus().getBitString());
                    Log.e("TAG", ">>>>>>>>>>>>>qianyabaohu_state=" + MyApplication.statusFormatter.getUnderVoltageProtectionStatus().getBitString());
                    Log.e("TAG", ">>>>>>>>>>>>>high_alarm_state=" + MyApplication.statusFormatter.getHighAlarmStatus().getBitString());
                    Log.e("TAG", ">>>>>>>>>>>>>low_alarm_state=" + MyApplication.statusFormatter.getLowAlarmStatus().getBitString());
                    Log.e("TAG", ">>>>>>>>>>>>>junheng_state=" + MyApplication.statusFormatter.getBalanceStatus().getBitString());
                    break;
                case (byte) 0x88: {
                    Log.e("TAG", ">>>>>>>>>>>>>BLE_CMD_GET_DANTI_DIANYA_1<<<<<<<<<<<");
                    String param1 = MyApplication.bytesToHex(param, false);
                    Log.e("TAG", ">>>>>>>>>>>>>danti_1=" + param1);

                    // Cells 1..8 in thousandths; for example, 0C E4 is 3300, stored as 3.3. Max
                    // and min are not updated here but wait for the 0x89 reply.
                    short battery_1 = readShort(param, 0);
                    short battery_2 = readShort(param, 2);
                    short battery_3 = readShort(param, 4);
                    short battery_4 = readShort(param, 6);
                    short battery_5 = readShort(param, 8);
                    short battery_6 = readShort(param, 10);
                    short battery_7 = readShort(param, 12);
                    short battery_8 = readShort(param, 14);
                    // Takes the array from ElectricalData, sets eight entries in place, then
                    // passes it back with setCellArray.
                    cells = MyApplication.frameParser.getElectricalData().getCellArray();
                    cells[0].setValue(battery_1 / 1000f);
                    cells[1].setValue(battery_2 / 1000f);
                    cells[2].setValue(battery_3 / 1000f);
                    cells[3].setValue(battery_4 / 1000f);
                    cells[4].setValue(battery_5 / 1000f);
                    cells[5].setValue(battery_6 / 1000f);
                    cells[6].setValue(battery_7 / 1000f);
                    cells[7].setValue(battery_8 / 1000f);
                    cellVolts[0] = battery_1;
                    cellVolts[1] = battery_2;
                    cellVolts[2] = battery_3;
                    cellVolts[3] = battery_4;
                    cellVolts[4] = battery_5;
                    cellVolts[5] = battery_6;
                    cellVolts[6] = battery_7;
                    cellVolts[7] = battery_8;
                    MyApplication.frameParser.getElectricalData().setCellArray(cells);
                    Log.e("TAG", ">>>>>>>>>>>>>battery_1=" + battery_1 / 1000f);
                    Log.e("TAG", ">>>>>>>>>>>>>battery_2=" + battery_2 / 1000f);
                    Log.e("TAG", ">>>>>>>>>>>>>battery_3=" + battery_3 / 1000f);
                    Log.e("TAG", ">>>>>>>>>>>>>battery_4=" + battery_4 / 1000f);
                    Log.e("TAG", ">>>>>>>>>>>>>battery_5=" + battery_5 / 1000f);
                    Log.e("TAG", ">>>>>>>>>>>>>battery_6=" + battery_6 / 1000f);
                    Log.e("TAG", ">>>>>>>>>>>>>battery_7=" + battery_7 / 1000f);
                    Log.e("TAG", ">>>>>>>>>>>>>battery_8=" + battery_8 / 1000f);
                    break;
                }
                case (byte) 0x89: {
                    Log.e("TAG", ">>>>>>>>>>>>>BLE_CMD_GET_DANTI_DIANYA_2<<<<<<<<<<<");
                    String param1 = MyApplication.bytesToHex(param, false);
                    Log.e("TAG", ">>>>>>>>>>>>>danti_2=" + param1);
                    short battery_9 = readShort(param, 0);
                    short battery_10 = readShort(param, 2);
                    short battery_11 = readShort(param, 4);
                    short battery_12 = readShort(param, 6);
                    short battery_13 = readShort(param, 8);
                    short battery_14 = readShort(param, 10);
                    short battery_15 = readShort(param, 12);
                    short battery_16 = readShort(param, 14);
                    cellVolts[8] = battery_9;
                    cellVolts[9] = battery_10;
                    cellVolts[10] = battery_11;
                    cellVolts[11] = battery_12;
                    cellVolts[12] = battery_13;
                    cellVolts[13] = battery_14;
                    cellVolts[14] = battery_15;
                    cellVolts[15] = battery_16;
                    // Max and min span all 16 cellVolts, including slots 0..7 from the last 0x88
                    // reply. With readings 3300, 3350 and 3280, the stored difference is (3350 -
                    // 3280) / 1000 = 0.07.
                    int battery_max = maxOf(cellVolts);
                    int battery_min = minNonZero(cellVolts);
                    cells = MyApplication.frameParser.getElectricalData().getCellArray();
                    cells[8].setValue(battery_9 / 1000f);
                    cells[9].setValue(battery_10 / 1000f);
                    cells[10].setValue(battery_11 / 1000f);
                    cells[11].setValue(battery_12 / 1000f);
                    cells[12].setValue(battery_13 / 1000f);
                    cells[13].setValue(battery_14 / 1000f);
                    cells[14].setValue(battery_15 / 1000f);
                    cells[15].setValue(battery_16 / 1000f);
                    // Only cells 9..16 are updated in the shared array; entries 0..7 keep the
                    // values set by the last 0x88 reply.
                    MyApplication.frameParser.getElectricalData().setCellArray(cells);
                    MyApplication.frameParser.getElectricalData().setMaxCellVoltage(battery_max / 1000f);
                    MyApplication.frameParser.getElectricalData().setMinCellVoltage(battery_min / 1000f);
                    MyApplication.frameParser.getElectricalData().setCellVoltageDiff((battery_max - battery_min) / 1000f);
                    Log.e("TAG", ">>>>>>>>>>>>>battery_9=" + battery_9 / 1000f);
                    Log.e("TAG", ">>>>>>>>>>>>>battery_10=" + battery_10 / 1000f);
                    Log.e("TAG", ">>>>>>>>>>>>>battery_11=" + battery_11 / 1000f);
                    Log.e("TAG", ">>>>>>>>>>>>>battery_12=" + battery_12 / 1000f);
                    Log.e("TAG", ">>>>>>>>>>>>>battery_13=" + battery_13 / 1000f);
                    Log.e("TAG", ">>>>>>>>>>>>>battery_14=" + battery_14 / 1000f);
                    Log.e("TAG", ">>>>>>>>>>>>>battery_15=" + battery_15 / 1000f);
                    Log.e("TAG", ">>>>>>>>>>>>>battery_16=" + battery_16 / 1000f);
                    Log.e("TAG", ">>>>>>>>>>>>>Max=" + battery_max / 1000f);
                    Log.e("TAG", ">>>>>>>>>>>>>Min=" + battery_min / 1000f);
                    break;
                }


            }
            // At most one summary line per frame. Cases that set nothing, or set it only on
            // success, log nothing here.
            if (descrip != null) {
                Log.e("TAG", descrip);
            }
            // Runs for every frame longer than two bytes, including commands that match no case,
            // so observers may be told even when nothing changed.
            MyApplication.frameParser.notifyObservers();
        } else {
            // Frames of zero, one or two bytes are only logged; no state changes and observers are
            // not notified.
            Log.e("TAG", ">>>>>>>>>>>>>stateData.length < 2" + "<<<<<<<<<<<");
        }
    }

    /**
     * Zeroes the shared four-byte request buffer; it is final so the request methods'
     * clear-then-write sequence cannot be overridden.
     */
    public final void clearFrame() {
        for (int i = 0; i < frame.length; i++) {
            frame[i] = 0;
        }
    }
}
