package app.ble.listener;

import java.util.ArrayList;
import java.util.List;

/**<b>状态监听器持有者</b>
 */
public interface ListenerHolder {
	// 状态监听器列表
	List<StateListener> listeners = new ArrayList<>();
}
