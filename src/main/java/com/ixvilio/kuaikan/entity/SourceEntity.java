/*
 * Holds one source's site name and catalog address from a source list row; a null entry leaves
 * both fields null.
 */
package com.ixvilio.kuaikan.entity;

import org.json.JSONObject;

/**  书来源列表中的条目结构 */
public final class SourceEntity {
	/** 来源名 */
	public String siteName;
	/** 目录地址 */
	public String serialUrl;
	
	public SourceEntity() { }
	
	/** 构造SourceEntity */
	public SourceEntity(JSONObject entry) {
		if (entry != null) {
			siteName = entry.optString("sitename");
			serialUrl = entry.optString("serialurl");
		}
	}
	
} // End class
