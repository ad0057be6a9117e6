/*
 * Holds one category entry's id, name and group id. The constructor has no null check, so entry
 * must not be null.
 */
package com.ixvilio.kuaikan.entity;

import org.json.JSONObject;

/** 分类请求返回数据中的条目结构 */
public final class ClassifyEntity {
	/** 分类id */
	public String id;
	/** 分类名 */
	public String name;
	/** 分组id */
	public String groupId;
	
	public ClassifyEntity(JSONObject entry) {
		id = entry.optString("id");
		name = entry.optString("name");
		groupId = entry.optString("groupid");
	}
	
} // End class
