/*
 * Holds the five header values of one notification and packs them into a fixed 8-byte record.
 */
package app.ancs.notification;

import common.util.bytes.hex.HexUtil;

public class NotificationPacket {
	public byte eventId;
	public byte eventFlags;
	public byte categoryId;
	public byte categoryCount;
	public int notificationUid;

	public NotificationPacket(byte eventId, byte eventFlags, byte categoryId, byte categoryCount, int notificationUid) {
		this.eventId = eventId;
		this.eventFlags = eventFlags;
		this.categoryId = categoryId;
		this.categoryCount = categoryCount;
		this.notificationUid = notificationUid;
	}

	/**
	 * The 8-byte Notification Source record, UID little-endian.
	 */
	public byte[] toBytes() {
		// Bytes 0 to 3 take the header bytes unchanged and the four bytes from offset 4 take the
		// UID, so the array is always exactly full.
		byte[] bytes = new byte[8];
		bytes[0] = eventId;
		bytes[1] = eventFlags;
		bytes[2] = categoryId;
		bytes[3] = categoryCount;
		HexUtil.writeUnsigned(notificationUid, bytes, 4, 4);
		return bytes;
	}
}
