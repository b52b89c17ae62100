/*
 * Holds a notification uid and an action id. toString renders
 * "notificationUID=7;actionID=Positive", where action 0 is Positive, 1 is Negative, and any other
 * value gives an empty name.
 */
package app.ancs.notification;

import util.log.LogUtil;

public class NotificationAction {
	public static byte commandId = 2;
	public int notificationUid;	  
	public byte actionId;	
	
	public String toString() {
		
		String str = LogUtil.startBuilder("notificationUID=").append(notificationUid).append(";").toString();
	    String id = "";
	    switch (actionId)
	    {
	    case 0: 
	      id = "Positive"; break;
	    case 1:
	      id = "Negative"; break;
	    }
		
	    str += LogUtil.startBuilder("actionID=").append(id).toString();
		
		return str;
	}
}
