/*
 * Parses the category response into a HashMap from channel key to a list of ClassifyEntity. Since
 * the write hook is off, the raw response string is saved in the cache table.
 */
package com.ixvilio.kuaikan.entity.parser;

import com.ixvilio.kuaikan.data.BaseCacheTable;
import com.ixvilio.kuaikan.entity.ClassifyEntity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索栏分类请求结果的处理类<br/>
 * 单例类
 */
public class ClassifyRequest extends CachedParser {

	private final String tag = ClassifyRequest.class.getName();

	/**
	 * Public, but also set lazily by getInstance; the first cache passed is kept.
	 */
	public static ClassifyRequest instance = null;

	private ClassifyRequest(BaseCacheTable cache) {
		super(cache, false);
	}

	public static ClassifyRequest getInstance(BaseCacheTable cache) {
		if (instance == null) {
			instance = new ClassifyRequest(cache);
		}

		return instance;
	}

	/**
	 * 返回以频道名为键,ArrayList<ClassifyEntity>为值的HashMap
	 */
	@Override
	public final Object parseData(Object response) {
		if (response == null) return null;

		String jsonStr = (String) response;
		JSONObject jsonObj = null;
		JSONArray rows = null;

		try {
			jsonObj = new JSONObject(jsonStr);

			// Only the three fixed keys are read. A channel whose array is absent or empty gets no
			// map entry, so callers may find fewer than three keys.
			HashMap<String, ArrayList<ClassifyEntity>> channelMap =
				new HashMap<String, ArrayList<ClassifyEntity>>();

			// 男生频道
			rows = jsonObj.optJSONArray("boychannel");
			if (rows != null && rows.length() > 0) {
				channelMap.put("boychannel", parseChannels(rows));
			}

			// 女生频道
			rows = jsonObj.optJSONArray("girlchannel");
			if (rows != null && rows.length() > 0) {
				channelMap.put("girlchannel", parseChannels(rows));
			}

			// 专题频道
			rows = jsonObj.optJSONArray("sepcialchannel");
			if (rows != null && rows.length() > 0) {
				channelMap.put("sepcialchannel", parseChannels(rows));
			}

			return channelMap;
		} catch (JSONException e) {
			e.printStackTrace();

			return null;
		}
	}

	/** 解析JSONArray中的所有对象 */
	private static ArrayList<ClassifyEntity> parseChannels(JSONArray rows) throws JSONException {
		ArrayList<ClassifyEntity> channels = new ArrayList<ClassifyEntity>();
		JSONObject obj = null;

		for (int i = 0; i < rows.length(); i++) {
			obj = rows.getJSONObject(i);
			channels.add(new ClassifyEntity(obj));
		}

		return channels;
	}

} // End class
