/*
 * Parses a response's "book_list" array into a HashMap whose keys are the listed strings and whose
 * values are all null, so it serves as a set. Raw responses are saved without the write hook.
 */
package com.ixvilio.kuaikan.entity.parser;

import com.ixvilio.kuaikan.data.BaseCacheTable;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** book_list请求结果的处理类 */
public class JsonHelper extends CachedParser {

	private final String tag = JsonHelper.class.getName();

	public static JsonHelper instance = null;

	/**
	 * The constructor is public, so instances besides the shared one can be created.
	 */
	public JsonHelper(BaseCacheTable cache) {
		super(cache, false);
	}

	public static JsonHelper getInstance() {
		// Passes a null cache, so if this call creates the shared instance, every later write is
		// skipped.
		return getInstance(null);
	}

	public static JsonHelper getInstance(BaseCacheTable cache) {
		if (instance == null) {
			instance = new JsonHelper(cache);
		}

		return instance;
	}

	/**
	 * 返回以book_list中各项为键的HashMap
	 */
	@Override
	public final Object parseData(Object response) {
		if (response == null) return null;

		String jsonStr = (String) response;
		try {
			JSONObject jsonObj = new JSONObject(jsonStr);
			HashMap<String, String> bookMap = null;
			bookMap = new HashMap<String, String>();
			JSONArray rows = jsonObj.optJSONArray("book_list");
			if (rows != null && rows.length() > 0) {
				for (int i = 0; i < rows.length(); i++) {
					bookMap.put(rows.getString(i), null);
				}
			}

			return bookMap;
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return null;
	}

} // End class
