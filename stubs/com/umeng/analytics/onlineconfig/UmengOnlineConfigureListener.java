/*
 * Stand-in for the Umeng analytics SDK: the online-config listener.
 */
package com.umeng.analytics.onlineconfig;

import org.json.JSONObject;

public interface UmengOnlineConfigureListener {
	void onDataReceived(JSONObject data);
}
