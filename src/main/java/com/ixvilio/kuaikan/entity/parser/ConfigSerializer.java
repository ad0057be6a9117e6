package com.ixvilio.kuaikan.entity.parser;

import com.ixvilio.kuaikan.config.AppConfig;
import com.ixvilio.kuaikan.data.BaseCacheTable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses a JSON object response into an AppConfig.
 */
public class ConfigSerializer extends CachedParser {
	
	private final String TAG = ConfigSerializer.class.getName(); 
	
	public static ConfigSerializer instance = null;
	
	public final static ConfigSerializer getInstance() {
		// Passes a null cache with the write hook on; this only matters if no instance exists yet.
		return getInstance(null, true);
	}
	/**
	 * The first call fixes cache and useWriteHook; arguments of later calls are ignored.
	 */
	public final static ConfigSerializer getInstance(BaseCacheTable cache, boolean useWriteHook) {
		if(instance == null) {
			instance = new ConfigSerializer(cache, useWriteHook);
		}
		return instance;
	}
	
	@Override
	public final Object parseData(Object data) {
		// Null input or text that is not a JSON object gives null; non-String input throws
		// ClassCastException.
		AppConfig config = null;
		if(data != null) {
			String json = (String)data;
			try {
				JSONObject rootObj = new JSONObject(json);
				config = new AppConfig(rootObj);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return config;
	}

	public ConfigSerializer(BaseCacheTable cache, boolean useWriteHook) {
		super(cache, useWriteHook);
	}

}
