/*
 * Parses a catalog page response into a CatalogResult holding the page number, page count and a
 * list of ChapterEntity rows. Raw responses are saved without the write hook.
 */
package com.ixvilio.kuaikan.entity.parser;

import com.ixvilio.kuaikan.data.BaseCacheTable;
import com.ixvilio.kuaikan.entity.ChapterEntity;
import com.ixvilio.kuaikan.fragment.bookchapter.CatalogResult;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 目录数据请求结果的处理类<br/>
 * 单例<br/>
 */
public class PagedListParser extends CachedParser {
	
	private final String tag = PagedListParser.class.getName();

	public static PagedListParser instance = null;
	
	private PagedListParser(BaseCacheTable cache) {
		super(cache, false);
	}
	
	public static PagedListParser getInstance(BaseCacheTable cache) {
		if (instance == null) {
			instance = new PagedListParser(cache);
		}
		
		return instance;
	}

	/**
	 * 返回CatalogResult对象
	 */
	@Override
	public final Object parseData(Object response) {
		if (response == null) return null;

		String jsonStr = (String) response;
		CatalogResult catalog = null;
		JSONObject jsonObj = null;
		JSONArray rows = null;
		JSONObject temp = null;

		try {
			jsonObj = new JSONObject(jsonStr);
			catalog = new CatalogResult();
			// page_No arrives as a string; a missing or non-numeric value gives 0.
			catalog.start = jsonObj.optInt("page_No");
			catalog.total = jsonObj.optInt("page_count");

			rows = jsonObj.optJSONArray("rows");
			if (rows != null && rows.length() > 0) {
				// chapters is only created when rows has entries, so an empty catalog page leaves
				// it as CatalogResult set it.
				catalog.chapters = new ArrayList<ChapterEntity>();

				for (int i = 0; i < rows.length(); i++) {
					temp = rows.getJSONObject(i);
					if (temp != null) {
						catalog.chapters.add(new ChapterEntity(temp));
					}
				}
			}

			return catalog;
		} catch (JSONException ex) {
			ex.printStackTrace();
		}

		// If the JSON text itself is invalid, catalog is still null. If a later row is not an
		// object, the partly filled catalog is returned.
		return catalog;
	}

} // End class
