/*
 * Collects the "name" string of each object in a JSON array, together with a caller-given list
 * type.
 */
package com.ixvilio.kuaikan.entity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 字符串列表 */
public final class NameList {

	/** 列表类型 */
	public int listType;
	/** 列表 */
	public ArrayList<String> names;

	public NameList(JSONArray nameEntries, int type) {
		listType = type;

		// A null array leaves names null. Elements that are not objects are logged and skipped, so
		// names can be shorter than the array.
		if (nameEntries != null) {
			JSONObject entry = null;
			names = new ArrayList<String>(nameEntries.length());
			for (int i = 0; i < nameEntries.length(); i++) {
				try {
					entry = nameEntries.getJSONObject(i);
				} catch (JSONException e) {
					e.printStackTrace();
					entry = null;
				}

				if (entry != null) {
					names.add(entry.optString("name"));
				}
			}
		}
	}

} // End class
