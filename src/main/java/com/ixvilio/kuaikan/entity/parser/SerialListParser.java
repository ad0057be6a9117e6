/*
 * Parses a source list response into a SourceResult with one SourceEntity per row. It is built
 * with no cache table, so nothing is stored on write.
 */
package com.ixvilio.kuaikan.entity.parser;

import com.ixvilio.kuaikan.entity.SourceEntity;
import com.ixvilio.kuaikan.fragment.bookchapter.SourceResult;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 来源列表请求结果的处理类<br/>
 * 单例<br/>
 */
public final class SerialListParser extends CachedParser {
	
	private final String tag = SerialListParser.class.getName();

	public static SerialListParser instance = null;
	
	private SerialListParser() {
		super(null);
	}
	
	public static SerialListParser getInstance() {
		if (instance == null) {
			instance = new SerialListParser();
		}
		
		return instance;
	}

	/**
	 * 返回SourceResult对象
	 */
	@Override
	protected final Object parseData(Object response) {
		if (response == null) return null;

		String jsonStr = (String) response;
		SourceResult source = null;
		JSONObject jsonObj = null;
		JSONArray rows = null;
		JSONObject temp = null;

		try {
			jsonObj = new JSONObject(jsonStr);
			source = new SourceResult();
			// 返回的来源信息
			source.name = jsonObj.optString("resourceid");
			source.count = jsonObj.optInt("serialid");

			rows = jsonObj.optJSONArray("rows");
			// sources is only created when rows has entries, so an empty list leaves it untouched.
			if (rows != null && rows.length() > 0) {
				int count = rows.length();
				if (count > 0) {
					source.sources = new ArrayList<SourceEntity>(count);
                } else {
                	source.sources = new ArrayList<SourceEntity>();
                }
				
				for (int i = 0; i < rows.length(); i++) {
					temp = rows.getJSONObject(i);
					if (temp != null) {
						source.sources.add(new SourceEntity(temp));
					}
				}
			}

			return source;
		} catch (JSONException ex) {
			ex.printStackTrace();
		}

		// Any element that is not an object aborts the parse and returns null rather than a
		// partial result, unlike the catalog parser.
		return null;
	}

} // End class
