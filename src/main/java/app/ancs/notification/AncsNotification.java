/*
 * Holds one notification's header bytes, UID and attribute list; getAttribute searches that list
 * in insertion order.
 */
package app.ancs.notification;

import java.util.ArrayList;
import java.util.List;

public class AncsNotification {
	public byte eventId;
	public byte eventFlags;
	public byte categoryId;
	public byte categoryCount;
	public int notificationUid;
	/**
	 * Starts empty and is never reassigned here; when an id appears twice, getAttribute only ever
	 * finds the first.
	 */
	public List<NotificationAttribute> attributes = new ArrayList<NotificationAttribute>();

	/**
	 * The first attribute with this id, or null.
	 */
	public NotificationAttribute getAttribute(byte id) {
		for (NotificationAttribute attr : attributes) {
			if (attr.id == id) {
				return attr;
			}
		}
		return null;
	}
}
