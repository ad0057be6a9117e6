/*
 * A BookDetail plus the reading position and offline cache progress kept for a shelf entry. These
 * extra fields are zeroed by resetFields, read from JSON with defaults, and appended to the
 * parent's JSON in toJson.
 */
package com.ixvilio.kuaikan.entity;

import org.json.JSONException;
import org.json.JSONObject;

/** 带阅读记录和离线缓存信息的书籍 */
public final class ShelfBookEntity extends BookDetail {

	// 离线缓存信息
	public int cacheType;
	public int cacheLastChapterId;
	public int cacheLastCatalogPage;

	// 阅读记录信息
	public int readPageNo;
	public int readOffset;
	public int lastSerialNum;

	private void resetFields() {
		readPageNo = 0;
		readOffset = 0;
		lastSerialNum = 0;

		cacheType = 0;
		cacheLastChapterId = 0;
		cacheLastCatalogPage = 0;
	}

	public ShelfBookEntity() {
		resetFields();
	}

	/**
	 * 构造ShelfBookEntity<br/>
	 * 包括父类的属性
	 */
	public ShelfBookEntity(BookDetail book) {
		super(book);
		resetFields();

		// A newly shelved book starts with lastSerialNum equal to its current chapter number, e.g.
		// 12 when serialNum is 12.
		lastSerialNum = serialNum;
	}

	/**
	 * 构造ShelfBookEntity<br/>
	 * 包括父类的属性
	 */
	public ShelfBookEntity(JSONObject jsonObj) {
		super(jsonObj);

		if (jsonObj != null) {
			readPageNo = jsonObj.optInt("read_pageno", 0);
			readOffset = jsonObj.optInt("read_offset", 0);
			// serialNum was already parsed by the super constructor, so a missing key falls back
			// to it; the cache fields fall back to their zero defaults.
			lastSerialNum = jsonObj.optInt("last_serialnum", serialNum);

			cacheType = jsonObj.optInt("cache_type", cacheType);
			cacheLastChapterId = jsonObj.optInt("cache_last_chapter_id", cacheLastChapterId);
			cacheLastCatalogPage = jsonObj.optInt("cache_last_catalog_page", cacheLastCatalogPage);
		}
	}

	@Override
	public final JSONObject toJson() {
		JSONObject jsonObj = super.toJson();

		try {
			jsonObj.put("read_pageno", readPageNo);
			jsonObj.put("read_offset", readOffset);
			jsonObj.put("last_serialnum", lastSerialNum);

			jsonObj.put("cache_type", cacheType);
			jsonObj.put("cache_last_chapter_id", cacheLastChapterId);
			jsonObj.put("cache_last_catalog_page", cacheLastCatalogPage);

			return jsonObj;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

} // End class
