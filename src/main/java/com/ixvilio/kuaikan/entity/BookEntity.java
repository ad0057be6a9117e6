/*
 * Base record for a book entry shown in lists: id, author, title, cover and finish flag. It is
 * read from JSON, copied from a BookDetail, or written back with toJson, and subclasses extend
 * both the constructors and toJson.
 */
package com.ixvilio.kuaikan.entity;

import com.ixvilio.libs.util.TextUtil;

import org.json.JSONException;
import org.json.JSONObject;

/** 所有用作书籍条目显示的基类 */
public class BookEntity {

	/** 书籍id<br/>
	 * 唯一标识(所有来源共用一个) */
	public String resourceId;
	/** 作者 */
	public String author;
	/** 书名 */
	public String resourceName;
	/** 封面地址 */
	public String picUrl;
	/** 是否完结 */
	public int isFinish;

	public BookEntity() { }

	/** 构造BookEntity */
	public BookEntity(JSONObject entry) {
		if (entry != null) {
			resourceId = entry.optString("resourceid");
			author = entry.optString("author");
			resourceName = entry.optString("resourcename");
			// Because forceParse is false, picUrl keeps the whole request address only when it
			// carries a valid ?picurl= part, and is null otherwise.
			picUrl = parsePicUrl(entry.optString("picurl"), false);
			isFinish = entry.optInt("isfinish");
		}
	}

	/** 构造BookEntity */
	public BookEntity(BookDetail book) {
		if (book != null) {
			resourceId = book.resourceId;
			author = book.author;
			resourceName = book.resourceName;
			picUrl = book.picUrl;
			isFinish = book.isFinish;
		}
	}

	/** 转化为json格式 */
	public JSONObject toJson() {
		JSONObject entry = new JSONObject();
		try {
			entry.put("resourceid", resourceId);
			entry.put("resourcename", resourceName);
			entry.put("author", author);
			entry.put("picurl", picUrl);
			entry.put("isfinish", isFinish);

			return entry;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 检查带?picurl=参数的请求地址,无效时返回null<br/>
	 * forceParse为true时返回其中的原始地址,否则返回请求地址本身
	 */
	public static String parsePicUrl(String url, boolean forceParse) {
		if (!TextUtil.isValidUrl(url)) return null;

		String srcUrl = null;
		String marker = "?picurl=";
		int index = url.indexOf(marker);
		if (index >= 0) {
			srcUrl = url.substring(index + marker.length());
			if (!TextUtil.isValidUrl(srcUrl)) {
				srcUrl = null;
			} else {
				if (!forceParse) {
					srcUrl = url;
				}
			}
		}
		return srcUrl;
	}

} // End class
