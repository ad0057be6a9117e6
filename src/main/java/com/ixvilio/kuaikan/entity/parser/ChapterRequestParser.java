/*
 * Parses a chapter response into a BookChapter. Through the write hook, it stores the chapter's
 * JSON either on disk or in the cache table.
 */
package com.ixvilio.kuaikan.entity.parser;

import com.ixvilio.kuaikan.data.BaseCacheTable;
import com.ixvilio.kuaikan.data.DiskBookCache;
import com.ixvilio.kuaikan.entity.BookChapter;
import com.ixvilio.libs.util.DirectoryUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 章节请求结果的处理类
 */
public class ChapterRequestParser extends CachedParser {

	private final String tag = ChapterRequestParser.class.getName();

	private static ChapterRequestParser instance = null;

	private ChapterRequestParser(BaseCacheTable cache) {
		super(cache);
	}

	public static ChapterRequestParser getInstance(BaseCacheTable cache) {
		// The first cache passed wins; later calls return the same instance and ignore their
		// argument.
		if (instance == null) {
			instance = new ChapterRequestParser(cache);
		}

		return instance;
	}

	/**
	 * 返回BookChapter
	 */
	@Override
	public final Object parseData(Object response) {
		if (response == null) return null;

		String jsonStr = (String) response;
		JSONObject jsonObj = null;
		JSONArray rows = null;
		BookChapter chapter = null;

		try {
			jsonObj = new JSONObject(jsonStr);
			// 内容所属id
			String resourceId = jsonObj.optString("resourceid");
			rows = jsonObj.optJSONArray("rows");
			if (rows == null || rows.length() <= 0) return null;

			// 数据在rows[0][0]
			rows = rows.getJSONArray(0);
			if (rows == null) return null;

			// Only the first row of the first inner array is used. An empty outer array returns
			// null, and a malformed structure throws and also yields null.
			jsonObj = rows.getJSONObject(0);
			chapter = new BookChapter(resourceId, jsonObj);

			return chapter;
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return null;
	}

	/** 写入章节缓存,可写SD卡时写入磁盘缓存 */
	@Override
	public final void onWriteCache(String key, Object obj) {
		BookChapter chapter = (BookChapter) obj;

		// Both stores are keyed by resourceId and serialId; obj is expected to be the BookChapter
		// produced by parseData.
		if (DirectoryUtil.canWriteSdcard()) {
			DiskBookCache.getInstance().saveChapter(chapter.resourceId, chapter.serialId, chapter.toJson().toString());
		} else {
			if (cache == null) return;

			cache.saveChapter(chapter.resourceId, chapter.serialId, chapter.toJson().toString());
		}
	}

} // End class
