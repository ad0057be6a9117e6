/*
 * Turns a book list response string into a PageResult. It first parses the text as a JSON object,
 * then hands that object's text to a fresh ResourceListParser. One shared instance is created
 * lazily, using the cache from the first call.
 */
package com.ixvilio.kuaikan.entity.parser;

import com.ixvilio.kuaikan.data.BaseCacheTable;
import com.ixvilio.kuaikan.fragment.sub.PageResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses a book list page response into a PageResult built from its "rows" array and "datanum"
 * count.
 */
public class BookListParser extends CachedParser {
	private final String TAG = BookListParser.class.getName(); 
	
	public static BookListParser instance = null;
	
	/**
	 * Only the first call's cache is kept; later calls return the same instance and ignore their
	 * argument.
	 */
	public final static BookListParser getInstance(BaseCacheTable cache) {
		if(instance == null) {
			instance = new BookListParser(cache);
		}
		return instance;
	}
	
	@Override
	public final Object parseData(Object data) {
		// Stays null for null input, and for text that is not a JSON object, whose JSONException
		// is only printed.
		PageResult books = null;
		if(data != null) {
			String json = (String) data;
			try {
				final JSONObject rootObj = new JSONObject(json);
				books = (PageResult) new ResourceListParser(null).parseData(rootObj.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return books;
	}
	
	private BookListParser(BaseCacheTable cache) {
		// Passes false for the flag that ConfigSerializer calls useWriteHook.
		super(cache, false);
	}
}
