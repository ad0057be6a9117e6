/*
 * Holds one chapter's text and source details, read from a JSON row and written back with toJson.
 * The id and title are kept by ChapterEntity.
 */
package com.ixvilio.kuaikan.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 书籍章节内容
 */
public final class BookChapter extends ChapterEntity {

	/** 资源id */
	public String resourceId;
	/** 章节正文内容 */
	public String content;
	/** 章节URL */
	public String serialUrl;
	/** 来源 */
	public String siteName;

	public BookChapter() {
		// ChapterEntity's constructor already calls reset, which dispatches to this override, so
		// the fields are cleared twice.
		super();
		reset();
	}

	/**
	 * 构造BookChapter<br/>
	 * 包括父类的属性
	 */
	public BookChapter(String resourceId, JSONObject jsonObj) {
		super(jsonObj);

		this.resourceId = resourceId;

		if (jsonObj != null) {
			// Matches a literal "<br><br>" before "<br>", so "a<br><br>b<br>c" becomes "a\nb\nc".
			final String regex = "\\<br>\\<br>|\\<br>";
			content = jsonObj.optString("serialcontent").replaceAll(regex, "\n");
			serialUrl = jsonObj.optString("serialurl");
			siteName = jsonObj.optString("sitename");
		}
	}

	/** 重置属性值 */
	@Override
	public final void reset() {
		super.reset();

		resourceId = null;
		content = null;
		siteName = null;
		serialUrl = null;
	}

	/**
	 * 转化为json格式<br/>
	 * 包括父类的属性
	 */
	@Override
	public final JSONObject toJson() {
		JSONObject jsonObj = super.toJson();

		try {
			// resourceId is not written here; the constructor takes it as a separate argument.
			jsonObj.put("serialurl", serialUrl);
			jsonObj.put("sitename", siteName);
			jsonObj.put("serialcontent", content);
		} catch (JSONException e) {
			e.printStackTrace();

			jsonObj = null;
		}

		return jsonObj;
	}

} // End class
