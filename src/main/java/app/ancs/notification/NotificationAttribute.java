/*
 * Holds one attribute id and its value bytes, as stored for notifications and app records and
 * written back in replies, where length becomes the 2-byte length field.
 */
package app.ancs.notification;

import util.log.LogUtil;

public class NotificationAttribute {

    public byte id;
    public int length; // 2 bytes, 0~65535
    public byte[] value;

    public NotificationAttribute(byte id, byte[] value) {
        this.id = id;
        // The value is copied, so later changes to the caller's array do not alter it; null gives
        // length 0 and no value bytes.
        if (value != null) {
            this.length = value.length;
            this.value = new byte[this.length];
            System.arraycopy(value, 0, this.value, 0, this.length);
        } else {
            this.length = 0;
            this.value = null;
        }
    }

    @Override
    public String toString() {
        String sRet = "";
        sRet = sRet.concat(LogUtil.startBuilder("id=").append(this.id).append(";").toString());
        sRet = sRet.concat(LogUtil.startBuilder("length=").append(this.length).append(";").toString());
        if (this.value != null) {
            sRet = sRet.concat(LogUtil.startBuilder("attribute=").append(new String(this.value)).toString());
        }
        return sRet;
    }
}
