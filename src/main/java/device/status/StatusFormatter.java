/*
 * Turns sixteen-entry flag arrays into display text and into state strings on a shared battery
 * record. Each build method tests fixed indexes of its array and, for each hit, hands a string
 * resource id and its own local StringBuffer to LogUtil.appendResourceString, in ascending index
 * order. buildChargeText and buildSwitchText also write charge, discharge, switch, limit and
 * anti-theft fields on MyApplication.frameParser.batteryInfo, an object outside this one, so
 * calling them changes state other code reads. The ten ChannelData fields are plain holders
 * reached through getters and setters; no build method reads or writes them.
 */
package device.status;

import android.util.Log;

import com.zenberex.www.tianpower.MyApplication;
import com.jizhi.www.nadu.power.R;
import util.log.LogUtil;

public class StatusFormatter {

    /**
     * Each holder starts as a new ChannelData with sixteen zero flags; the setters below replace
     * them with caller-supplied objects by reference.
     */
    public ChannelData voltageStatus =new ChannelData();
    public ChannelData currentStatus =new ChannelData();
    public ChannelData temperatureStatus =new ChannelData();
    public ChannelData alarmStatus =new ChannelData();
    public ChannelData fetStatus=new ChannelData();
    public ChannelData overVoltageProtectionStatus=new ChannelData();
    public ChannelData underVoltageProtectionStatus=new ChannelData();
    public ChannelData highAlarmStatus=new ChannelData();
    public ChannelData lowAlarmStatus=new ChannelData();
    public ChannelData balanceStatus=new ChannelData();
    public ChannelData getAlarmStatus() {
        return alarmStatus;
    }

    /**
     * Reads all sixteen entries, so the array needs at least 16 values; a shorter one throws
     * ArrayIndexOutOfBoundsException partway through, and a null one throws NullPointerException.
     * Only an entry equal to exactly 1 counts, so 2 or -1 is skipped just like 0. Example:
     * {1,0,1,0,...,0} passes alarm_bit_1 and then alarm_bit_3, and an all-zero array returns an
     * empty string.
     */
    public String buildAlarmText(int[] bits16) {
        StringBuffer sb = new StringBuffer();
        // Each check stands on its own, so one call can pass several alarm strings; nothing stops
        // after the first hit.
        if (bits16[0] == 1) {
            LogUtil.appendResourceString(MyApplication.appContext, R.string.alarm_bit_1, LogUtil.startBuilder("｜"), sb);
        }

        if (bits16[1] == 1) {
            LogUtil.appendResourceString(MyApplication.appContext, R.string.alarm_bit_2, LogUtil.startBuilder("｜"), sb);

        }
        if (bits16[2] == 1) {
            LogUtil.appendResourceString(MyApplication.appContext, R.string.alarm_bit_3, LogUtil.startBuilder("｜"), sb);
        }
        if (bits16[3] == 1) {
            LogUtil.appendResourceString(MyApplication.appContext, R.string.alarm_bit_4, LogUtil.startBuilder("｜"), sb);
        }
        if (bits16[4] == 1) {
            LogUtil.appendResourceString(MyApplication.appContext, R.string.alarm_bit_5, LogUtil.startBuilder("｜"), sb);
        }
        if (bits16[5] == 1) {
            LogUtil.appendResourceString(MyApplication.appContext, R.string.alarm_bit_6, LogUtil.startBuilder("｜"), sb);
        }
        if (bits16[6] == 1) {
            LogUtil.appendResourceString(MyApplication.appContext, R.string.alarm_bit_7, LogUtil.startBuilder("｜"), sb);
        }
        if (bits16[7] == 1) {
            LogUtil.appendResourceString(MyApplication.appContext, R.string.alarm_bit_8, LogUtil.startBuilder("｜"), sb);
        }
        if (bits16[8] == 1) {
            LogUtil.appendResourceString(MyApplication.appContext, R.string.alarm_bit_9, LogUtil.startBuilder("｜"), sb);
        }
        if (bits16[9] == 1) {
            LogUtil.appendResourceString(MyApplication.appContext, R.string.alarm_bit_10, LogUtil.startBuilder("｜"), sb);
        }
        if (bits16[10] == 1) {
            LogUtil.appendResourceString(MyApplication.appContext, R.string.alarm_bit_11, LogUtil.startBuilder("｜"), sb);
        }
        if (bits16[11] == 1) {
            LogUtil.appendResourceString(MyApplication.appContext, R.string.alarm_bit_12, LogUtil.startBuilder("｜"), sb);
        }
        if (bits16[12] == 1) {
            LogUtil.appendResourceString(MyApplication.appContext, R.string.alarm_bit_13, LogUtil.startBuilder("｜"), sb);
        }
        if (bits16[13] == 1) {
            LogUtil.appendResourceString(MyApplication.appContext, R.string.alarm_bit_14, LogUtil.startBuilder("｜"), sb);
        }
        if (bits16[14] == 1) {
            LogUtil.appendResourceString(MyApplication.appContext, R.string.alarm_bit_15, LogUtil.startBuilder("｜"), sb);
        }
        if (bits16[15] == 1) {
            LogUtil.appendResourceString(MyApplication.appContext, R.string.alarm_bit_16, LogUtil.startBuilder("｜"), sb);
        }

        // The method adds no separators of its own between entries; whatever sits in sb comes from
        // LogUtil.appendResourceString.
        return sb.toString();
    }

    /**
     * Replaces the held object by reference, with no copy and no null check; the build methods
     * never consult it, so this only affects code that reads it back through getAlarmStatus.
     */
    public void setAlarmStatus(ChannelData alarmStatus) {
        this.alarmStatus = alarmStatus;
    }

    public ChannelData getCurrentStatus() {
        return currentStatus;
    }

    public void setCurrentStatus(ChannelData currentStatus) {
        this.currentStatus = currentStatus;
    }

    /**
     * Needs at least 16 entries because it reads index 15. Bits 0, 1 and 15 go only to
     * batteryInfo, and the returned text covers bits 2 to 7 and 14. chargeState and dischargeState
     * are written before any text is built, so they stay set even if a later lookup throws.
     * Example: bits 0, 3 and 15 equal to 1 and the rest 0 give chargeState open_charge,
     * dischargeState close_discharge, text from current_bit_2 and gyroAntiTheftState 1.
     */
    public String buildChargeText(int[] bits16){
        String para = "";
        StringBuffer sb= new StringBuffer();

        // Any value other than 1 counts as off, so chargeState gets close_charge for 0 and for stray
        // values alike.
        if (bits16[0] == 1) {
            // The text comes from MyApplication.appContext resources, so that context must be set
            // before the first call, and the stored string follows the app's resource language.
            para= MyApplication.appContext.getResources().getString(R.string.open_charge);
            // The write goes to MyApplication.frameParser.batteryInfo, not to a field of this
            // class, so any code holding that BatteryInfo sees the new text.
            MyApplication.frameParser.batteryInfo.chargeState=para;
        } else {
            para= MyApplication.appContext.getResources().getString(R.string.close_charge);
            MyApplication.frameParser.batteryInfo.chargeState=para;
        }
        // Discharge state is stored in dischargeState, with the same rule: only exactly 1 counts as open.
        if (bits16[1] == 1){
            para= MyApplication.appContext.getResources().getString(R.string.open_discharge);
            MyApplication.frameParser.batteryInfo.dischargeState=para;
        }
        else {
            para= MyApplication.appContext.getResources().getString(R.string.close_discharge);
            MyApplication.frameParser.batteryInfo.dischargeState=para;
        }
        // Text bits start at index 2 but map to current_bit_1, so up to index 7 the resource
        // number is the index minus one.
        if(bits16[2] == 1){
            LogUtil.appendResourceString(MyApplication.appContext, R.string.current_bit_1, LogUtil.startBuilder("｜"), sb);
        }
        if(bits16[3] == 1){
            LogUtil.appendResourceString(MyApplication.appContext, R.string.current_bit_2, LogUtil.startBuilder("｜"), sb);
        }
        if(bits16[4] == 1){
            LogUtil.appendResourceString(MyApplication.appContext, R.string.current_bit_3, LogUtil.startBuilder("｜"), sb);
        }
        if(bits16[5] == 1){
            LogUtil.appendResourceString(MyApplication.appContext, R.string.current_bit_4, LogUtil.startBuilder("｜"), sb);
        }
        if(bits16[6] == 1){
            LogUtil.appendResourceString(MyApplication.appContext, R.string.current_bit_5, LogUtil.startBuilder("｜"), sb);
        }
        if(bits16[7] == 1){
            LogUtil.appendResourceString(MyApplication.appContext, R.string.current_bit_6, LogUtil.startBuilder("｜"), sb);
        }
        // Index 14 maps to current_bit_7, right after index 7 maps to current_bit_6; indexes 8 to
        // 13 are never checked.
        if(bits16[14] == 1){
            LogUtil.appendResourceString(MyApplication.appContext, R.string.current_bit_7, LogUtil.startBuilder("｜"), sb);
        }
        // gyroAntiTheftState receives only 0 or 1 here. The log lines label this bit as the gyroscope
        // anti-theft state, 1 active and 0 inactive. Both branches log at error level under tag
        // "TAG".
        if(bits16[15] == 1){
            MyApplication.frameParser.batteryInfo.gyroAntiTheftState = 1;
            Log.e("TAG",">>>>>>>>>>>>>>>>>>>>陀螺仪防盗状态：1为激活");
        }else {
            Log.e("TAG",">>>>>>>>>>>>>>>>>>>>陀螺仪防盗状态：0为未激活");
            MyApplication.frameParser.batteryInfo.gyroAntiTheftState = 0;
        }
        return sb.toString();
    }

    public ChannelData getFetStatus() {
        return fetStatus;
    }

    public void setFetStatus(ChannelData fetStatus) {
        this.fetStatus = fetStatus;
    }

    /**
     * Reads indexes 0 to 8 and 15, so the array needs 16 entries; indexes 9 to 14 have no effect.
     * Index n up to 8 uses voltage_bit_(n+1), while index 15 uses voltage_bit_15. Example: only
     * indexes 8 and 15 set give voltage_bit_9 and then voltage_bit_15, and all zeros give an empty
     * string. Unlike the charge and switch builders, it writes no shared state.
     */
    public String buildVoltageText(int[] bits16){
        StringBuffer sb = new StringBuffer();
        if (bits16[0] == 1) {
            LogUtil.appendResourceString(MyApplication.appContext, R.string.voltage_bit_1, LogUtil.startBuilder("｜"), sb);
        }
        if (bits16[1] == 1) {
            LogUtil.appendResourceString(MyApplication.appContext, R.string.voltage_bit_2, LogUtil.startBuilder("｜"), sb);
        }
        if (bits16[2] == 1) {
            LogUtil.appendResourceString(MyApplication.appContext, R.string.voltage_bit_3, LogUtil.startBuilder("｜"), sb);
        }
        if (bits16[3] == 1) {
            LogUtil.appendResourceString(MyApplication.appContext, R.string.voltage_bit_4, LogUtil.startBuilder("｜"), sb);
        }
        if (bits16[4] == 1) {
            LogUtil.appendResourceString(MyApplication.appContext, R.string.voltage_bit_5, LogUtil.startBuilder("｜"), sb);
        }
        if (bits16[5] == 1) {
            LogUtil.appendResourceString(MyApplication.appContext, R.string.voltage_bit_6, LogUtil.startBuilder("｜"), sb);
        }
        if (bits16[6] == 1) {
            LogUtil.appendResourceString(MyApplication.appContext, R.string.voltage_bit_7, LogUtil.startBuilder("｜"), sb);
        }
        if (bits16[7] == 1) {
            LogUtil.appendResourceString(MyApplication.appContext, R.string.voltage_bit_8, LogUtil.startBuilder("｜"), sb);
        }
        if (bits16[8] == 1) {
            LogUtil.appendResourceString(MyApplication.appContext, R.string.voltage_bit_9, LogUtil.startBuilder("｜"), sb);
        }
        if (bits16[15] == 1) {
            LogUtil.appendResourceString(MyApplication.appContext, R.string.voltage_bit_15, LogUtil.startBuilder("｜"), sb);
        }
        return sb.toString();
    }

    public ChannelData getOverVoltageProtectionStatus() {
        return overVoltageProtectionStatus;
    }

    /**
     * Checks all sixteen indexes and maps index n to temp_bit_(n+1), so the array needs at least
     * 16 entries. It writes nothing outside its own buffer, and only entries exactly equal to 1
     * contribute, in index order. Example: entries 0 and 15 set give temp_bit_1 and then
     * temp_bit_16.
     */
    public String buildTemperatureText(int[] bits16){
        StringBuffer sb = new StringBuffer();
        if (bits16[0] == 1) {
            LogUtil.appendResourceString(MyApplication.appContext, R.string.temp_bit_1, LogUtil.startBuilder("｜"), sb);
        }
        if (bits16[1] == 1) {
            LogUtil.appendResourceString(MyApplication.appContext, R.string.temp_bit_2, LogUtil.startBuilder("｜"), sb);
        }
        if (bits16[2] == 1) {
            LogUtil.appendResourceString(MyApplication.appContext, R.string.temp_bit_3, LogUtil.startBuilder("｜"), sb);
        }
        if (bits16[3] == 1) {
            LogUtil.appendResourceString(MyApplication.appContext, R.string.temp_bit_4, LogUtil.startBuilder("｜"), sb);
        }
        if (bits16[4] == 1) {
            LogUtil.appendResourceString(MyApplication.appContext, R.string.temp_bit_5, LogUtil.startBuilder("｜"), sb);
        }

        if (bits16[5] == 1) {
            LogUtil.appendResourceString(MyApplication.appContext, R.string.temp_bit_6, LogUtil.startBuilder("｜"), sb);
        }
        if (bits16[6] == 1) {
            LogUtil.appendResourceString(MyApplication.appContext, R.string.temp_bit_7, LogUtil.startBuilder("｜"), sb);
        }
        if (bits16[7] == 1) {
            LogUtil.appendResourceString(MyApplication.appContext, R.string.temp_bit_8, LogUtil.startBuilder("｜"), sb);
        }
        if (bits16[8] == 1) {
            LogUtil.appendResourceString(MyApplication.appContext, R.string.temp_bit_9, LogUtil.startBuilder("｜"), sb);
        }
        if (bits16[9] == 1) {
            LogUtil.appendResourceString(MyApplication.appContext, R.string.temp_bit_10, LogUtil.startBuilder("｜"), sb);
        }
        if (bits16[10] == 1) {
            LogUtil.appendResourceString(MyApplication.appContext, R.string.temp_bit_11, LogUtil.startBuilder("｜"), sb);
        }
        if (bits16[11] == 1) {
            LogUtil.appendResourceString(MyApplication.appContext, R.string.temp_bit_12, LogUtil.startBuilder("｜"), sb);
        }
            if (bits16[12] == 1) {
                LogUtil.appendResourceString(MyApplication.appContext, R.string.temp_bit_13, LogUtil.startBuilder("｜"), sb);
            }
            if (bits16[13] == 1) {
                LogUtil.appendResourceString(MyApplication.appContext, R.string.temp_bit_14, LogUtil.startBuilder("｜"), sb);
            }
            if (bits16[14] == 1) {
                LogUtil.appendResourceString(MyApplication.appContext, R.string.temp_bit_15, LogUtil.startBuilder("｜"), sb);
            }
            if (bits16[15] == 1) {
                LogUtil.appendResourceString(MyApplication.appContext, R.string.temp_bit_16, LogUtil.startBuilder("｜"), sb);
            }
        return sb.toString();
    }

    public void setOverVoltageProtectionStatus(ChannelData overVoltageProtectionStatus) {
        this.overVoltageProtectionStatus = overVoltageProtectionStatus;
    }

    public ChannelData getHighAlarmStatus() {
        return highAlarmStatus;
    }

    /**
     * Sets chargeMosState, dischargeMosState and chargeLimitState in batteryInfo from bits 0, 1, 4 and
     * 5. It reads indexes up to 12, so the array needs at least 13 entries.
     */
    public String buildSwitchText(int[] bits16) {
        String para = "";
        StringBuffer sb= new StringBuffer();
        // Bits 0 and 1 follow the same exactly-1 rule as buildChargeText: 1 stores the ON string
        // and any other value stores the OFF string, so chargeMosState and dischargeMosState get a
        // value on every call that reaches them.
        if (bits16[0] == 1) {
            para= MyApplication.appContext.getResources().getString(R.string.ON);
            MyApplication.frameParser.batteryInfo.chargeMosState=para;

        } else {
            para= MyApplication.appContext.getResources().getString(R.string.OFF);
            MyApplication.frameParser.batteryInfo.chargeMosState=para;

        }
        if (bits16[1] == 1) {
            para= MyApplication.appContext.getResources().getString(R.string.ON);
            MyApplication.frameParser.batteryInfo.dischargeMosState=para;
        } else {
            para= MyApplication.appContext.getResources().getString(R.string.OFF);
            MyApplication.frameParser.batteryInfo.dischargeMosState=para;
        }
        // bits 2 and 3 are read but produce no text
        if (bits16[2] == 1) {
        } else {
        }
        if (bits16[3] == 1) {
        } else {
        }
        // If both are 0 the result is close_limit. If both are 1, or one is 1 and the other 0, the
        // result is open_limit. If either entry is neither 0 nor 1, no branch matches and
        // chargeLimitState keeps its previous value; for example, 2 and 0 changes nothing.
        if (bits16[4] == 1&&bits16[5] ==1) {
            para= MyApplication.appContext.getResources().getString(R.string.open_limit);
            MyApplication.frameParser.batteryInfo.chargeLimitState=para;

        } else if(bits16[4] == 0&&bits16[5] ==0){
            para= MyApplication.appContext.getResources().getString(R.string.close_limit);
            MyApplication.frameParser.batteryInfo.chargeLimitState=para;

        }
            else if(bits16[4] == 0&&bits16[5] ==1||bits16[4] == 1&&bits16[5] ==0){
            para= MyApplication.appContext.getResources().getString(R.string.open_limit);
            MyApplication.frameParser.batteryInfo.chargeLimitState=para;
        }
        if (bits16[11] == 1)sb.append("");
        if (bits16[12] == 1)sb.append("");
        return sb.toString();
    }

    public void setHighAlarmStatus(ChannelData highAlarmStatus) {
        this.highAlarmStatus = highAlarmStatus;
    }

    public ChannelData getBalanceStatus() {
        return balanceStatus;
    }

    public void setBalanceStatus(ChannelData balanceStatus) {
        this.balanceStatus = balanceStatus;
    }

    public ChannelData getLowAlarmStatus() {
        return lowAlarmStatus;
    }

    public void setLowAlarmStatus(ChannelData lowAlarmStatus) {
        this.lowAlarmStatus = lowAlarmStatus;
    }

    public ChannelData getUnderVoltageProtectionStatus() {
        return underVoltageProtectionStatus;
    }

    public void setUnderVoltageProtectionStatus(ChannelData underVoltageProtectionStatus) {
        this.underVoltageProtectionStatus = underVoltageProtectionStatus;
    }

    public ChannelData getTemperatureStatus() {
        return temperatureStatus;
    }

    public void setTemperatureStatus(ChannelData temperatureStatus) {
        this.temperatureStatus = temperatureStatus;
    }

    public ChannelData getVoltageStatus() {
        return voltageStatus;
    }

    public void setVoltageStatus(ChannelData voltageStatus) {
        this.voltageStatus = voltageStatus;
    }


}
