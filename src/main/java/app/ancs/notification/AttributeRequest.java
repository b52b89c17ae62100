/*
 * Holds one requested attribute id from a control point command; maxLength is set only for ids
 * carrying a length field, otherwise 0.
 */
package app.ancs.notification;

import util.log.LogUtil;

public class AttributeRequest {
    public byte id;
    public int maxLength;

    @Override
    public String toString() {
        String sRet = "";
        sRet = sRet.concat(LogUtil.startBuilder("id=").append(this.id).append(";").toString());
        sRet = sRet.concat(LogUtil.startBuilder("maxLength=").append(this.maxLength).toString());
        return sRet;
    }
}
