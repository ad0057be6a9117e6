/*
 * Pairs a chapter id with its title, read from the JSON keys "serialid" and "serialname" and
 * written back under the same keys. Subclasses override reset and toJson to add their own fields.
 */
package com.ixvilio.kuaikan.entity;

import org.json.JSONException;
import org.json.JSONObject;

/** 章节id和标题名 */
public class ChapterEntity {

	/** 章节体的id */
	public int serialId;
	/** 章节体的标题 */
	public String serialName;

	public ChapterEntity() {
		reset();
	}

	public ChapterEntity(JSONObject jsonObj) {
		if (jsonObj != null) {
			serialId = jsonObj.optInt("serialid");
			serialName = jsonObj.optString("serialname");
		}
	}

	/** 重置属性值 */
	public void reset() {
		serialId = 0;
		serialName = null;
	}

	/** 转化为json格式 */
	public JSONObject toJson() {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("serialid", serialId);
			jsonObj.put("serialname", serialName);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// A put failure is only logged and the object is still returned, unlike
		// BookChapter.toJson, which returns null.
		return jsonObj;
	}

} // End class
