/*
 * Collects the attributes of an app-attributes answer for one app identifier; addAttribute appends
 * in call order and keeps duplicate ids.
 */
package app.ancs.notification;

import java.util.ArrayList;
import java.util.List;

public class AppAttributesResponse {
	/**
	 * Static and not final, so every instance shares it and it can be reassigned.
	 */
	public static byte commandId = 1;
	public String appIdentifier;
	public List<NotificationAttribute> attributes = new ArrayList<NotificationAttribute>();

	public void addAttribute(byte id, byte[] value) {
		attributes.add(new NotificationAttribute(id, value));
	}
}
