/*
 * Base parser that converts a response in parseInBackground and then stores it in
 * writeDbInBackground. Storage goes either through the onWriteCache hook or by saving the raw
 * response string in the cache table.
 */
package com.ixvilio.kuaikan.entity.parser;

import com.ixvilio.kuaikan.data.BaseCacheTable;
import com.ixvilio.libs.http.ParserFactory;

/** 带有数据库写操作的Parser */
public abstract class CachedParser implements ParserFactory {

	protected BaseCacheTable cache = null;
	protected boolean parseEnabled = true;

	protected boolean useWriteHook = true;

	public CachedParser(BaseCacheTable cache, boolean useWriteHook) {
		this.cache = cache;
		this.useWriteHook = useWriteHook;
		this.parseEnabled = true;
	}

	public CachedParser(BaseCacheTable cache) {
		this(cache, true);
	}

	@Override
	public Object parseInBackground(Object response) {
		// With parsing disabled, the raw response passes through unchanged, which is why the write
		// path then parses it itself.
		if (response == null || !parseEnabled) return response;

		return parseData(response);
	}

	protected abstract Object parseData(Object response);

	/** 默认空回调 */
	protected void onWriteCache(String key, Object obj) { }

	@Override
	public void writeDbInBackground(String key, Object response, Object  obj) {
		if (cache == null) return;

		if (useWriteHook) {
			if (parseEnabled) {
				onWriteCache(key, obj);
			} else {
				onWriteCache(key, parseData(obj));
			}

			return;
		}

		// Without the hook, response must be a String.
		cache.saveEntry(key, (String) response);
	}

} // End class
