/*
 * Holds the attributes returned for one notification UID; addAttribute appends in call order and
 * keeps duplicate ids.
 */
package app.ancs.notification;

import java.util.ArrayList;
import java.util.List;

public class NotificationAttributesResponse {
	public static byte commandId = 0;
	public int notificationUid;
	public List<NotificationAttribute> attributes = new ArrayList<NotificationAttribute>();

	public void addAttribute(byte id, byte[] value) {
		attributes.add(new NotificationAttribute(id, value));
	}
}
