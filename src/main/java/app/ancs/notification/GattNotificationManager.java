/*
 * Records posted ANCS notifications and sends each one as a NotificationPacket through the
 * bridge's GATT client. When the source reports no devices or not ready, it holds packets in a
 * FIFO queue instead. postNotification gives each notification a per-category count and a global
 * uid, then sends directly, drains the queue, or starts a background thread. AddNotificationThread
 * reconnects the last connected device and then drains; WaitNotifiableThread polls for readiness
 * and then drains. Every drain takes packets from the head and stops at the first failed send,
 * putting that packet back at the head so order is kept. Only the queue is guarded by lock; the
 * lists and thread fields are not.
 */
package app.ancs.notification;

import android.util.Log;

import bluetooth.ota.BluetoothDevice2;
import bluetooth.ota.BridgeStatusChecker;

import ancs.protocol.AncsCodes;

import java.util.ArrayList;
import java.util.List;

/**
 * 此类实现了GATT通知管理功能。
 */
public class GattNotificationManager {
	
	/**
	 * Every posted notification, used to compute category counts and to find the entry that
	 * removeNotification withdraws.
	 */
	public List<AncsNotification> notifications = null;
	/**
	 * Filled only by addNotification; no send path reads it.
	 */
	public List<NotificationRecord> appRecords = null;
	/**
	 * Sends and the connect thread cast this to BridgeStatusChecker, so any other type throws
	 * there. While it is null, postNotification records but neither sends nor queues.
	 */
	public NotificationSource source = null;
	/**
	 * Static, so uids keep increasing across all posts: the first post gets 0, the next 1, and so
	 * on, wrapping past Integer.MAX_VALUE.
	 */
	public static int nextNotificationUid = 0;
	
	public byte[] pendingBytes = null;
	/**
	 * Matched in isWhitelisted as case-insensitive substrings of the checked text.
	 */
	public List<String> whitelistKeywords = new ArrayList<String>();
	public List<String> blacklistApps = new ArrayList<String>();
	/**
	 * When false, isWhitelisted accepts any non-null text.
	 */
	public boolean whitelistEnabled = true;
	/**
	 * When false, isBlacklisted returns false for every id.
	 */
	public boolean blacklistEnabled = true;
	
	/**
	 * hasDevices reports a connection and isReady reports that notifications may be sent; the
	 * threads and send paths check both before draining.
	 */
	public interface NotificationSource {
		boolean isReady();
		boolean hasDevices();
	}
	
	// 等待可通知状态后发送队列中通知的线程
	public WaitNotifiableThread waitThread = null;
	
	// 重连设备并发送队列中通知的线程
	public class AddNotificationThread extends Thread {
			
		/**
		 * Checked only in the connect loop's condition, so it ends further connect attempts but
		 * not a wait already in progress.
		 */
		public boolean stopped = false;
		
		@Override
		public void run() {
			
			Log.i("GattNotificationMgr", "Enter AddNotificationThread...");
				
			// Set only when hasDevices turns true within an attempt; it gates the readiness wait
			// and the drain below.
			boolean connected = false;
			int i;
			if (source != null) {
				Log.i("GattNotificationMgr", "Start to connect...");
				// Makes up to 6 connect attempts. A timed-out attempt continues to the next one,
				// but an attempt that could not start (bridge unavailable or no last device) ends
				// the loop at once.
				for (i=0; i<6 && !stopped; i++) {
                    BridgeStatusChecker checker = (BridgeStatusChecker)source;
                    boolean connectStarted = false;
                    if (checker.bridge.isAvailable()) {
                        BluetoothDevice2 device = checker.bridge.getLastConnectedDevice();
                        if (device != null) {
                            Log.i("BluetoothIBridgeAdapter", "# connect # lastConnectedDevice # address = " + device.address);
                            connectStarted = true;
                            // A device flagged connected while the bridge lists no current
                            // connections has its status reset to disconnected before
                            // connectDevice is called.
                            if(device.connected) //如果已连接，修改设备的连接状态
                            {
                                Log.i("BluetoothIBridgeAdapter", "lastConnectedDevice connect status connected");

                                List<BluetoothDevice2> conndevicelist = checker.bridge.getCurrentConnectedDevices();
                                if (conndevicelist.isEmpty())
                                {
                                    Log.i("BluetoothIBridgeAdapter", "getCurrentConnectedDevices list is null");
                                    device.setConnectionStatus(BluetoothDevice2.ConnectionStatus.STATUS_DISCONNECTED);
                                }else {
                                    Log.i("BluetoothIBridgeAdapter", "getCurrentConnectedDevices list is not null");
                                }
                            }
                            checker.bridge.connectDevice(device);
                        } else {
                            Log.i("BluetoothIBridgeAdapter", "# connect # lastConnectedDevice is null");
                        }
                    }
					if (connectStarted) {
						// 等待ANCS Connected
						Log.i("GattNotificationMgr", "Wait for ANCS connected...");
						int k;
						// Polls once per second, giving each attempt at most 5 sleeps (about 5 s)
						// before it counts as a timeout.
						for (k=0; !source.hasDevices() && k<5; k++) {
							try {
								Thread.sleep(1000L);
							} catch (Exception e) {
								// Do nothing
							}
						}
						
						if (source.hasDevices()) {
							Log.i("GattNotificationMgr", "Connected.");
							connected = true;
							break;
						} else {
							Log.i("GattNotificationMgr", "Timeout.");
							continue;
						}
					} else {
						Log.i("GattNotificationMgr", "Fail.");
						break;
					}
				}
				
				if (connected) {
					// 等待ANCS可通知
					for (i=0; !source.hasDevices() || !source.isReady(); ) {
						if (!source.hasDevices()) {
							addThread = null;
							Log.i("GattNotificationMgr", "connection is dropped while wait notify switch");
							Log.i("GattNotificationMgr", "Leave AddNotificationThread...");
							return;
						}
						
						try {
							Thread.sleep(1000L);
						} catch (Exception e) {
							// Do nothing
						}
						
						if (++i < 12) {
							continue;
						}
						break;
					}
					
					// 发送通知
					NotificationPacket packet = null;
					
					// Stops on the first failed send. That packet goes back to the head of the
					// queue; the rest stay queued behind it.
					do {
					    
					    // Drains the queue of the singleton returned by getInstance, until it is
					    // empty or a send fails.
					    packet = GattNotificationManager.getInstance().dequeue();
					    
						if (packet == null) {
							break;
						}
						
						
						if (!((BridgeStatusChecker) source).bridge.gattClient.notifyAncsNotificationSource(packet.toBytes())) {
							
							Log.i("GattNotificationMgr", "AddNotificationThread connected but send failed");
							GattNotificationManager.getInstance().requeue(packet);
							break;
						}
					} while (true);
				}
			}
			
			// Clearing the field lets a later postNotification without devices start a new
			// reconnect thread.
			addThread = null;
			
			Log.i("GattNotificationMgr", "Leave AddNotificationThread...");
		}
	}
	
	// 当前正在建立的连接
	public AddNotificationThread addThread = null;
	/**
	 * Packets waiting to be sent, oldest first; every access goes through lock.
	 */
	public List<NotificationPacket> queue = new ArrayList<NotificationPacket>();
	
	/**
	 * Created lazily on the first getInstance call and reused after that.
	 */
	public static GattNotificationManager instance = null;  
	public GattNotificationManager(){
	    
	    notifications = new ArrayList<AncsNotification>();
        appRecords = new ArrayList<NotificationRecord>();

	}
	public static GattNotificationManager getInstance(){
        if(instance == null){
            instance = new GattNotificationManager();
        }
        return instance;
    }

	//对列锁，防止操作队列出错
	public Object lock = new Object();
	
	/**
	   * 获取队列头，并把数据从该队列移走
	   * 
	   * @return 获得的队列数据项
	   */
	  public NotificationPacket dequeue()
	  {
	    NotificationPacket queueitem = null;
	    
	    try
	    {
	      synchronized (lock)
	      {
	        // An empty queue yields null, which every drain loop treats as its end.
	        if (queue.size() > 0)
	        {
	          queueitem = queue.get(0);
	          queue.remove(0);
	        }
	      }
	    }
	    catch (Exception e)
	    {
	      // Any exception is printed and null is returned, which callers read as an empty queue.
	      e.printStackTrace();
	    }
	    
	    return queueitem;
	  }
	  
	  /**
	   * 将项加到队列尾部
	   * 
	   * @param packet
	   *          要插入的队列项
	   */
	  public void enqueue(NotificationPacket packet)
	  {
	    try
	    {
	      synchronized (lock)
	      {
	        queue.add(packet);
	      }
	    }
	    catch (Exception e)
	    {
	      e.printStackTrace();
	    }
	  }
	  
	  /**
	   * Puts a packet whose send failed back at the head of the queue, so it goes out first on the
	   * next drain.
	   */
	  public void requeue(NotificationPacket packet)
	  {
	    synchronized (lock)
	    {
	      queue.add(0, packet);
	    }
	  }
	  
	  /**
	   * Read under lock so the count matches the queue at that moment; on an exception it returns
	   * 0.
	   */
	  public int queueSize()
	  {
	    int size = 0;
	    
	    try
	    {
	      synchronized (lock)
	      {
	        size = queue.size();
	      }
	    }
	    catch (Exception e)
	    {
	      e.printStackTrace();
	    }
	    
	    return size;
	  }
	
	/**
	 * 添加一个新通知
	 * @param id 唯一不变的APPID
	 * @param title 应用名称
	 * @param datetime 通知时间
	 * @param text 通知文本
	 */
	public void addNotification(String id, String title, String datetime, String text) {
		
		// Only recorded in appRecords; nothing is sent. The title becomes attribute 0 in the
		// platform default charset, and a null title adds no attribute.
		NotificationRecord record = new NotificationRecord(); 
		record.appIdentifier = id;
		record.datetime = datetime;
		record.text = text;	
		if (title != null) {
			record.attributes.add(new NotificationAttribute((byte)0, title.getBytes()));
		}
		appRecords.add(record);
	}
    /**
     * 添加通知并尝试发送
     * @param notification 通知对象
     */
	public void postNotification(AncsNotification notification) {
	    // Counts notifications already stored with the same categoryId and adds one, so two
	    // earlier entries in category 4 give this one categoryCount 3. Because it is a byte, a
	    // count past 127 wraps to negative.
	    byte count = 0;
		
		for (AncsNotification n : notifications) {
			if (notification.categoryId == n.categoryId) {
				count++;
			}
		}
		
		notification.categoryCount = ++count;
		notification.notificationUid = nextNotificationUid++;
		
		// 添加通知
		notifications.add(notification);
		String str = "";
		str += "notificationUID=" + notification.notificationUid + ";";
		str += "eventID=" + AncsCodes.eventIdToString(notification.eventId) + ";";
		str += "eventFlags=" + AncsCodes.eventFlagsToString(notification.eventFlags) + ";";
		str += "categoryID=" + AncsCodes.categoryIdToString(notification.categoryId) + ";";
		str += "categoryCount=" + notification.categoryCount + ";";
		str += "attributes=";
		for (NotificationAttribute attr : notification.attributes) {
			str += "<" + attr.toString() + ">";
		}
		Log.i("addNotification", "notification:" + str);
		
		Log.i("addNotification", "size = " + notifications.size());
		
		
		// The packet carries the event, flags, category, count and uid just assigned; the
		// attributes stay only in the stored notification.
		NotificationPacket packet = new NotificationPacket(notification.eventId, notification.eventFlags, 
				notification.categoryId, notification.categoryCount, notification.notificationUid);

		if( null == source)return;
		
		// Connected: while a reconnect thread runs, packets only queue for it to drain. When
		// ready, a non-empty queue is appended to and drained so the new packet cannot overtake
		// older ones; an empty queue allows a direct send, queued only if it fails. When not
		// ready, the packet queues for a wait thread.
		if (source.hasDevices()) {
            if (addThread != null) {
                enqueue(packet);//都添加队列上
            } else if( source.isReady()){
                
                if (queueSize() > 0)//只要队列有值就添加到对列后面
                {
                    enqueue(packet);
                    do {

                        packet = dequeue();//发送前，从队列中取一条数据
                        if (packet == null) {
                            break;
                        }

                        if (!((BridgeStatusChecker) source).bridge.gattClient.notifyAncsNotificationSource(packet.toBytes())) {
                            Log.i("addNotification", "Notification notifyAncsNotificationSource failed break");
                            requeue(packet);
                            break;//发送失败
                        }
                    } while (true);
                }
				else if (!((BridgeStatusChecker) source).bridge.gattClient.notifyAncsNotificationSource(packet.toBytes())) {
					Log.i("addNotification", "Notification notifyAncsNotificationSource failed so add to list");
					// 发送失败，插入队列
					enqueue(packet);
				}
			} else {
				// 盲等可通知。
				// 连接断开时该线程自动退出。
				enqueue(packet);
				// Only one wait thread runs at a time; an existing one drains this packet along
				// with the rest.
				if (waitThread != null) {
					return;
				}
				
				waitThread = new WaitNotifiableThread();
				waitThread.start();
			}
		} else {
			// 不用檫车是否曾经连接过，都进行连接。
			if (addThread == null) {
				enqueue(packet);
				addThread = new AddNotificationThread();
				addThread.start();
			} else {
				enqueue(packet);
				if (addThread != null) {
					return;
				}
				
				// 发送
				if (source.hasDevices()) {
					if (source.isReady()) {
						do {

						    packet = dequeue();//发送前，从队列中取一条数据
							if (packet == null) {
								break;
							}
							
							if (!((BridgeStatusChecker) source).bridge.gattClient.notifyAncsNotificationSource(packet.toBytes())) {
								Log.i("addNotification", "Notification notifyAncsNotificationSource failed break");
								requeue(packet);
								break;
							}
						} while (true);
					} else {
						// 盲等可通知。
						// 连接断开时该线程自动退出。
						enqueue(packet);
						if (waitThread != null) {
							return;
						}
						
						waitThread = new WaitNotifiableThread();
						waitThread.start();
					}
				} else {
					// 未连接时操作
					enqueue(packet);
					if (waitThread != null) {
						return;
					}
					
					waitThread = new WaitNotifiableThread();
					waitThread.start();
				}
			}
		}
		
	}
	/**
	 * While connected and not ready, polls once per second for at most 5 sleeps. It then drains if
	 * still connected, ready or not; if the connection was lost, it leaves the queue for a later
	 * drain.
	 */
	private class WaitNotifiableThread extends Thread {
	    

        @Override
        public void run() {
            
            try {
                int i;
                for (i=0; source.hasDevices() && !source.isReady(); ) {
                    try {
                        Thread.sleep(1000L);
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                    
                    if (++i < 5) {
                        continue;
                    }
                    
                    break;
                }
                
                // i reaches 5 only when the poll ran out of time rather than seeing readiness or a
                // dropped connection.
                if (i >= 5) {
                    Log.i("addNotification", "still not notifiable");
                }
                
                
                if (source.hasDevices()) {
                    // 已经连接，可能已经可以通知了，直接发送
                    do {
                        NotificationPacket packet = dequeue();//从队列中取数据
                        if (packet == null) {
                            break;
                        }
                        
                        if (!((BridgeStatusChecker) source).bridge.gattClient.notifyAncsNotificationSource(packet.toBytes())) {
                            Log.i("addNotification", "Notification notifyAncsNotificationSource failed break");
                            requeue(packet);
                            break;
                        }
                    } while (true);
                } else {
                    Log.i("addNotification", "handleMessage MESSAGE_WAIT_NOTIFIABLE connection lost");
                }
                
            } catch (Exception e) {
                
                e.printStackTrace();
                
            }
            
            // Clearing the field lets the next not-ready post start a fresh wait thread.
            waitThread = null;
            
        }

	};
    
	// 按id移除一个通知
	/**
	 * 移除通知
	 * @param id APPID
	 * @param datetime 通知时间
	 */
	public void removeNotification(String id, String datetime) {
        // Finds the first notification whose attribute 0 equals id and whose attribute 5 equals
        // datetime, both decoded in the platform default charset. Only that one entry is removed
        // because of the break. id and datetime must be non-null once a notification carries those
        // attributes, or equals throws.
        List<AncsNotification> list = new ArrayList<AncsNotification>();
        
        for (AncsNotification n : notifications) {
            NotificationAttribute nAppIdAttr = n.getAttribute((byte)0);
            NotificationAttribute nDateTimeAttr = n.getAttribute((byte)5);
            if (nAppIdAttr != null && id.equals(new String(nAppIdAttr.value))) {
                if (nDateTimeAttr != null && datetime.equals(new String(nDateTimeAttr.value))) {   //支持相同消息队列时间区分
                    list.add(n);
                    break;
                }
            }   
        }
		
		for (AncsNotification n : list) {
		    Log.i("removeNotification", "UID:" + n.notificationUid);
			notifications.remove(n);
			
			// The removal packet uses event id 2 with the removed notification's flags, category,
			// count and uid.
			NotificationPacket packet = new NotificationPacket((byte)2, n.eventFlags, n.categoryId, n.categoryCount, n.notificationUid);
			// Without a source, the notification leaves the list but no packet is built into the
			// queue.
			if( null == source)continue;
			
			// Sends only when connected and no reconnect thread is running. If ready, the packet
			// is queued first and the queue drained, so it follows older packets. If not ready, it
			// is only queued and no wait thread is started; it goes out on some later drain.
			if (source.hasDevices() && addThread == null ) {
				if (source.isReady()) {
					enqueue(packet);
					do {
						packet = dequeue();//发送前，从队列中取一条数据
						if (packet == null) {
							break;
						}

						if (!((BridgeStatusChecker) source).bridge.gattClient.notifyAncsNotificationSource(packet.toBytes())) {
									Log.i("removeNotification", "Notification notifyAncsNotificationSource failed break");
									requeue(packet);
									break;
								}
					}while (true);

				} else {	
					// 盲等可通知。
					enqueue(packet);
				}
			} else {
				// 脏数据攒到连接后发
				enqueue(packet);
			}
		}
		
		Log.i("removeNotification:", id+" datetime:"+datetime + " notifications removed");
		Log.i("removeNotification", "size = " + notifications.size());
		
	}
	
	/**
	 * 是否包含关键字
	 * @param s 待查关键字
	 * @return true 是
	 */
	public boolean isWhitelisted(String s) {
		
		// A null string is rejected even when the whitelist is disabled.
		if (s == null) {
			return false;
		}
		
		if (!whitelistEnabled) {
			return true;
		}
				
		// Substring match ignoring case: "New Message" passes with the keyword "message". An empty
		// keyword list with the whitelist enabled rejects everything.
		for (String key : whitelistKeywords) {
			if (s.toLowerCase().contains(key.toLowerCase())) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * 是否黑名单应用
	 * @param id APPID
	 * @return true 是
	 */
	public boolean isBlacklisted(String id) {
		
		if (!blacklistEnabled) {
			return false;
		}
		
		// Exact match ignoring case; a null id matches no entry, since equalsIgnoreCase(null) is
		// false.
		for (String s : blacklistApps) {
			if (s.equalsIgnoreCase(id)) {
				return true;
			}
		}
		
		return false;
	}
}
