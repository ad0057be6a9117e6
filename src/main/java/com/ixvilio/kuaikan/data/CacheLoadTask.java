/*
 * Looks up a request's cached response on a background thread and, on a hit, parses it there with
 * the entity's parser. The main thread then gets a parsed object or null. The useCache flag
 * chooses between a plain read and one that rejects rows past the table's age limit, keyed by
 * entity.baseUrl. onPostExecute runs on the main thread and hands the entity to TaskExecutor
 * unless both a result and a listener are present.
 */
package com.ixvilio.kuaikan.data;

import android.os.AsyncTask;

import com.ixvilio.libs.http.TaskEntity;
import com.ixvilio.libs.http.TaskExecutor;
import com.ixvilio.libs.util.LogUtil;

/**
 * <p>
 * 缓存加载类
 * </p>
 * 
 * 先从缓存表中取数据并在后台解析，缓存未命中时交给TaskExecutor发起请求
 */
public class CacheLoadTask  extends AsyncTask<String, Integer, Object>{
	
	/** 缓存命中时的监听器 */
	public interface Listener {
	}
	
	/** TAG，方便打印log而已 */
	private final String TAG = CacheLoadTask.class.getName();
	/** 监听器 */
	private Listener listener = null;
	
	/** 请求任务，包含url和解析器 */
	protected TaskEntity entity = null;
	/** 用于查询的缓存表 */
	protected BaseCacheTable cache = null;
	/** 为true时直接取缓存，不检查有效期 */
	private boolean useCache = false;

	/**
	 * 内部不会真正启动HttpTask，只是对于Cache的查找工作
	 */
	@Override
	protected Object doInBackground(String... params) {
		
		// With no cache table the task returns null, which makes onPostExecute queue the request.
		if (cache != null) {
			String json = null;
			if (useCache) {
				/** 直接取缓存，不管缓存有效性 */
				json = cache.getCachedData(entity.baseUrl);
			} else {
				/** 判断有效性，只有有效的时候才取缓存数据 */
				json = cache.getValidCache(entity.baseUrl);
			}
			
			if (json != null) {
				LogUtil.d(TAG, "从缓存取数据。url="+entity.baseUrl);
				/** 在后台线程中解析缓存数据 */
				return entity.parser.parseInBackground(json);
			}
		}
		return null;
	}
	
	/** 内部使用的构造函数 */
	private CacheLoadTask(TaskEntity entity, byte flag) {
		this.entity = entity;
		/** 其余字段恢复默认值 */
		cache = null;
		listener = null;
		useCache = false;
	}
	
	/** 使用TaskEntity构造一次实例 */
	public CacheLoadTask(TaskEntity entity) {
		this(entity, (byte) 0);
	}

	/** 缓存命中且有监听器时不再发起请求，否则交给TaskExecutor执行 */
	@Override
	protected void onPostExecute(Object result) {
		if (result != null && listener != null) {
			@SuppressWarnings("unused") Listener callback = listener;
		} else {
			TaskExecutor.put(entity);
		}
	}
}
