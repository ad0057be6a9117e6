/*
 * Parses a book list page into a PageResult of BookEntity items. On write it re-encodes that page
 * to JSON, so the cached entry can later be read by the same parseData.
 */
package com.ixvilio.kuaikan.entity.parser;

import com.ixvilio.kuaikan.data.BaseCacheTable;
import com.ixvilio.kuaikan.entity.BookEntity;
import com.ixvilio.kuaikan.fragment.sub.PageResult;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 列表资源请求结果的处理类
 */
public class ResourceListParser extends CachedParser {

	private final String tag = ResourceListParser.class.getName();

	/**
	 * 构造方法<br/>
	 * @param cache 写操作目标表
	 */
	public ResourceListParser(BaseCacheTable cache) {
		// Uses the write hook, so writes go through onWriteCache with the parsed page rather than
		// the raw response.
		super(cache);
	}

	/**
	 * 返回PageResult
	 */
	@Override
	public final Object parseData(Object response) {
		if (response == null) return null;

		String jsonStr = (String) response;
		PageResult page = null;
		int total = 0;
		JSONObject jsonObj = null;
		JSONArray rows = null;

		try {
			jsonObj = new JSONObject(jsonStr);
			
			page = new PageResult();
			// total comes from datanum and may exceed pageCount, which counts only the rows in
			// this response, e.g. datanum 120 with 20 rows.
			total = jsonObj.optInt("datanum");
			page.total = total;

			rows = jsonObj.optJSONArray("rows");
			if (rows != null && rows.length() > 0) {
				if (rows != null && rows.length() > 0) {
					page.pageCount = rows.length();
					page.items = new ArrayList<BookEntity>(page.pageCount);
					for (int i = 0; i < rows.length(); i++) {
						jsonObj = rows.getJSONObject(i);
						page.items.add(new BookEntity(jsonObj));
					}
				}
			} else {
				// With no rows, items stays unset, and onWriteCache then writes nothing because
				// toJsonString needs items.
				page.pageCount = 0;
			}

			return page;
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return null;
	}

	/** writeDb回调 */
	@Override
	public final void onWriteCache(String key, Object obj) {
		if (cache == null || obj == null) return;
		
		PageResult page = (PageResult) obj;
		String jsonStr = toJsonString(page);
		if (jsonStr != null) {
			cache.saveEntry(key, jsonStr);
		}
	}
	
	/** 将PageResult转化为JSON字符串 */
	private static String toJsonString(PageResult page) {
		if (page == null || page.items == null) return null;

		JSONObject jsonObj = new JSONObject();
		try {
			// Writes only datanum and rows, the two keys parseData reads; pageCount is recomputed
			// from rows when the entry is parsed again.
			jsonObj.put("datanum", page.total);

			JSONArray rows = new JSONArray();
			for (int i = 0; i < page.items.size(); i++) {
				rows.put(page.items.get(i).toJson());
			}

			jsonObj.put("rows", rows);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonObj.toString();
	}

} // End class
