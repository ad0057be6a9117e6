/*
 * Handles one search response for an old-format book. It takes the first row whose name and author
 * match the book, ignoring case, and adds that row to the bookshelf unless its resourceid is
 * already there. Once every pending book has been handled, it deletes both index files, so a later
 * load finds no index.
 */
package com.ixvilio.kuaikan.data.oldversion;

import com.ixvilio.kuaikan.data.BookShelfTable;
import com.ixvilio.kuaikan.entity.ShelfBookEntity;
import com.ixvilio.libs.http.TaskEntity;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文件名：ResultDeliveryTask.java
 * 旧版本加入书籍到书架的解析类
 */
final class ResultDeliveryTask implements Runnable {

	final NovelCache cache;

	private final TaskEntity entity;

	ResultDeliveryTask(NovelCache cache, TaskEntity taskEntity) {
		this.cache = cache;
		this.entity = taskEntity;
	}

	@Override
	public final void run() {
		try {
			if(entity.outObject != null) {
				String obj = (String)entity.outObject;
				// Removing the entry marks this book as handled; an empty map is what triggers the
				// index deletion below.
				Novel novel = cache.novelMap.remove(entity.taskId);
				JSONObject jsonResult = new JSONObject(obj);
				JSONArray jsonArray = jsonResult.optJSONArray("rows");
				JSONObject jsonObj;
				if (jsonArray != null && jsonArray.length() > 0) {
					for (int i = 0; i < jsonArray.length(); i++) {
						jsonObj = jsonArray.getJSONObject(i);
						if (jsonObj.optString("resourcename").equalsIgnoreCase(novel.bookName) && jsonObj.optString("author").equalsIgnoreCase(novel.author)) {
							if (!BookShelfTable.getInstance().hasEntry(jsonObj.optString("resourceid"))) {
								ShelfBookEntity book = new ShelfBookEntity(jsonObj);
								BookShelfTable.getInstance().replaceEntry(book.resourceId, book.toJson().toString());
							}
							// Only the first matching row counts; a match already on the shelf is
							// not re-added but still ends the search.
							break;
						}
					}
				}
				// 所有旧书籍处理完后删除索引文件
				if(cache.novelMap.isEmpty())
				{
					File indexFile = cache.internalFile("book.index");
					if (indexFile != null && indexFile.exists()) {
						indexFile.delete();
					}
					indexFile = cache.externalFile("book.index");
					if (indexFile != null && indexFile.exists()) {
						indexFile.delete();
					}
					// Reset to null so the map reads as no migration pending.
					cache.novelMap = null;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
