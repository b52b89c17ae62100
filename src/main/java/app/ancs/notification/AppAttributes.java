/*
 * Holds an app identifier and a list of AttributeRequest entries, created empty by the
 * constructor. toString renders them as "appIdentifier=X;attributeIDs=" followed by each request
 * wrapped in angle brackets.
 */
package app.ancs.notification;

import util.log.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class AppAttributes {
	public static byte commandId = 1;
	public String appIdentifier = null;
	public List<AttributeRequest> attributeIds = null;

	public AppAttributes() {
		attributeIds = new ArrayList<AttributeRequest>();
	}
	
	public String toString() {
		
		String str = "";
		
		str += LogUtil.startBuilder("appIdentifier=").append(appIdentifier).append(";").toString();
		str += "attributeIDs=";
		for (AttributeRequest a : attributeIds) {
			str += LogUtil.startBuilder("<").append(a.toString()).append(">").toString();
		}
		
		return str;
	}
}
