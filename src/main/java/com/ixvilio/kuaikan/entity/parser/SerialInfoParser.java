/*
 * Parses a book detail response into the BookDetail found at rows[0][0]. It has no cache table, so
 * writeDbInBackground returns without storing anything.
 */
package com.ixvilio.kuaikan.entity.parser;

import com.ixvilio.kuaikan.entity.BookDetail;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 书籍详情单例parser
 */
public final class SerialInfoParser extends CachedParser {

	public static SerialInfoParser instance = null;

	public static SerialInfoParser getInstance() {
		if (instance == null) {
			instance = new SerialInfoParser();
		}

		return instance;
	}

	private SerialInfoParser() {
		super(null);
	}

	/**
	 * 返回BookDetail
	 */
	@Override
	public final Object parseData(Object response) {
		if (response == null) return null;

		String jsonStr = (String) response;
		JSONObject jsonObj = null;
		JSONArray rows = null;
		BookDetail book = null;

		try {
			jsonObj = new JSONObject(jsonStr);
			rows = jsonObj.optJSONArray("rows");
			// An absent or empty outer array returns null. A first element that is not an array,
			// or an empty inner array, throws and also yields null.
			if (rows == null || rows.length() <= 0) return null;

			// 数据在rows[0][0]
			rows = rows.getJSONArray(0);
			if (rows == null) {
				return null;
			}

			jsonObj = rows.getJSONObject(0);
			book = new BookDetail(jsonObj);

			return book;
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return null;
	}

} // End class
