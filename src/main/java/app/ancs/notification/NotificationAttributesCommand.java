/*
 * Holds the target UID and the ordered attribute requests of one attributes command.
 */
package app.ancs.notification;

import java.util.ArrayList;
import java.util.List;

public class NotificationAttributesCommand {
	public static byte commandId = 0;
	public int notificationUid;
	public List<AttributeRequest> attributeIds = new ArrayList<AttributeRequest>();
}
