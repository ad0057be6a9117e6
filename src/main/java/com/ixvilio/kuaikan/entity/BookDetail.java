/*
 * Adds the current and latest chapter, catalog address, source and descriptive text to the shared
 * book fields. It can be copied from another BookDetail, read from a JSON row, or written back to
 * JSON. toJson uses the same keys the JSON constructor reads, so its output can be parsed again by
 * that constructor.
 */
package com.ixvilio.kuaikan.entity;

import org.json.JSONException;
import org.json.JSONObject;

/** 书籍实体类 */
public class BookDetail extends BookEntity {

	/** 章节id */
	public int serialId;
	/** 章节名 */
	public String serialName;
	/** 此资源的访问地址 */
	public String serialUrl;
	/** 最后更新章节id */
	public int lastSerialId;
	/** 最后更新章节名 */
	public String lastSerialName;
	/** 最后更新时间 */
	public String lastUpdateTime;
	/** 章节号 */
	public int serialNum;

	/** 目录地址 */
	public String catalogUrl;
	/** 来源 */
	public String source;

	/** 简介 */
	public String summary;
	/** 角标 */
	public String subscript;
	/** 主题 */
	public String subject;

	public BookDetail() {}
	/**
	 * 复制一个BookDetail<br/>
	 * 包括父类的属性
	 */
	public BookDetail(BookDetail book) {
		// Copies the five base fields through BookEntity(BookDetail); a null argument leaves every
		// field at its default.
		super(book);

		if (book != null) {
			serialId = book.serialId;
			serialName = book.serialName;
			serialUrl = book.serialUrl;

			lastSerialId = book.lastSerialId;
			lastSerialName = book.lastSerialName;
			lastUpdateTime = book.lastUpdateTime;
			serialNum = book.serialNum;

			catalogUrl = book.catalogUrl;
			source = book.source;

			subscript = book.subscript;
			subject = book.subject;
			summary = book.summary;
		}
	}

	/**
	 * 构造BookDetail<br/>
	 * 包括父类的属性
	 */
	public BookDetail(JSONObject jsonObj) {
		super(jsonObj);

		if (jsonObj != null) {
			// Missing keys give 0 for optInt and "" for optString, so absent values do not become
			// null here.
			serialId = jsonObj.optInt("serialid");
			serialName = jsonObj.optString("serialname");
			serialUrl = jsonObj.optString("serialurl");

			lastSerialId = jsonObj.optInt("lastserialid");
			lastSerialName = jsonObj.optString("lastserialname");
			lastUpdateTime = jsonObj.optString("lastupdatetime");
			serialNum = jsonObj.optInt("serialnum");

			catalogUrl = jsonObj.optString("catalogurl");
			// The JSON key "from" maps to source, and toJson writes it back under the same key.
			source = jsonObj.optString("from");

			subscript = jsonObj.optString("subscript");
			subject = jsonObj.optString("subject");
			summary = jsonObj.optString("summary");
		}
	}

	@Override
	public JSONObject toJson() {
		JSONObject jsonObj = super.toJson();

		try {
			jsonObj.put("serialid", serialId);
			jsonObj.put("serialname", serialName);
			jsonObj.put("serialurl", serialUrl);

			jsonObj.put("lastserialid", lastSerialId);
			jsonObj.put("lastserialname", lastSerialName);
			jsonObj.put("lastupdatetime", lastUpdateTime);
			jsonObj.put("serialnum", serialNum);

			jsonObj.put("catalogurl", catalogUrl);
			jsonObj.put("from", source);

			jsonObj.put("subscript", subscript);
			jsonObj.put("subject", subject);
			jsonObj.put("summary", summary);

			return jsonObj;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

} // End class
