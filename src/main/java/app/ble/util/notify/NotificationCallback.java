package app.ble.util.notify;

/**    <b>通知操作回调</b>
 */
public interface NotificationCallback {

	/**    <b>客户端对通知执行操作时回调此方法</b>
	 * @param sender 通知的应用标识，未找到通知时为null
	 * @param actionId 0 Positive，1 Negative
	 */
	void onNotificationAction(String sender, byte actionId);

}
