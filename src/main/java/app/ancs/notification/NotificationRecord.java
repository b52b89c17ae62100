/*
 * Holds one app's attributes, looked up by appIdentifier, ignoring case, when an app attributes
 * command is answered; toString renders the identifier and attributes for logs, leaving out
 * datetime and text.
 */
package app.ancs.notification;

import util.log.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class NotificationRecord {
    public String appIdentifier;
    public String datetime;
    public List<NotificationAttribute> attributes = new ArrayList<>();
    public String text;

    @Override
    public String toString() {
        String sRet = "";
        sRet = sRet.concat(LogUtil.startBuilder("appIdentifier=").append(this.appIdentifier).append(";").toString());
        sRet = sRet.concat("attributes=");
        for (NotificationAttribute attribute : this.attributes) {
            sRet = sRet.concat(LogUtil.startBuilder("<").append(attribute.toString()).append(">").toString());
        }
        return sRet;
    }
}
