package app.ble.listener;

/**    <b>状态监听器</b>
 */
public interface StateListener {
	
	/**    <b>状态更新时回调此方法</b>
	 * @param holder 监听器持有者
	 */
	void onStateChanged(ListenerHolder holder);

}
