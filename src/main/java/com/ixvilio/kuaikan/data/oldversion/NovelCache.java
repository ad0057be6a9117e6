/*
 * Reads book records of the older format from a book.index file that holds one JSON object per
 * line, and starts one search request per book. loadTasks drives the flow: loadNovels parses the
 * index, and each request's task id is mapped to its Novel in novelMap. NovelResultListener passes
 * each response to ResultDeliveryTask. That task removes the book from novelMap and deletes the
 * index files once the map is empty, so novelMap is the state shared between them.
 */
package com.ixvilio.kuaikan.data.oldversion;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.ixvilio.kuaikan.config.ApiUrls;
import com.ixvilio.libs.http.TaskEntity;
import com.ixvilio.libs.http.TaskExecutor;
import com.ixvilio.libs.util.DirectoryUtil;
import com.ixvilio.libs.util.LogUtil;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文件名：NovelCache.java
 * 旧版本的书籍缓存类, 从索引文件中读取书籍
 */
public class NovelCache {
	final String tag = NovelCache.class.getName();
	private File internalDir;
	private File externalDir;
	/**
	 * Task id to book; null until loadTasks finds an index, and set back to null once the last
	 * entry has been handled.
	 */
	HashMap<Integer, Novel> novelMap = null;

	// 构造方法
	public NovelCache(Context context) {
		// With a null context both directories stay null, so internalFile and externalFile return
		// null and nothing loads.
		if (context != null) {
			internalDir = new File(context.getFilesDir(), ".ixvilioBook");
			if (DirectoryUtil.canWriteSdcard()) {
				externalDir = new File(Environment.getExternalStorageDirectory(), ".ixvilioBook");
			}
			LogUtil.d(tag, "mInternalPath=" + internalDir);
			LogUtil.d(tag, "mExternalPath=" + externalDir);
		}
	}

	/**
	 * Returns null when neither index can be read. The external index is tried only when the
	 * internal one gives no array, so an internal index that parses wins even when it is empty.
	 * Read and parse errors are printed and treated as a missing file.
	 */
	private List<Novel> loadNovels() {
		List<Novel> newList = null;
		JSONArray indexArray = null;
		
		File internalFile = internalFile("book.index");
		try {
			indexArray = readIndex(internalFile);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		LogUtil.d(tag, "1.internal:" + (indexArray != null ? indexArray.toString() : "null"));
		if (indexArray == null) {
			File f = externalFile("book.index");
			try {
				indexArray = readIndex(f);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			LogUtil.d(tag, "2.external:" + (indexArray != null ? indexArray.toString() : "null"));
		}
		
		if (indexArray != null) {
			newList = new LinkedList<Novel>();
			Novel novel = null;
			// Entries that fromJson rejects, such as ones without mId, are left out.
			for (int i = 0; i < indexArray.length(); i++) {
				try {
					novel = Novel.fromJson(indexArray.getJSONObject(i));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (novel != null){
					newList.add(novel);
				}
			}
		}
		return newList;
	}
	
	/**
	 * Null for an empty name or a missing directory; the file itself need not exist.
	 */
	File internalFile(String fileName) {
		File ret = null;
		if (!TextUtils.isEmpty(fileName) && internalDir != null && internalDir.exists())
		{
			ret = new File(internalDir, fileName);
		}
		return ret;
	}
	
	final File externalFile(String fileName) {
		File ret = null;
		if (!TextUtils.isEmpty(fileName) && externalDir != null && externalDir.exists()) {
			ret = new File(externalDir, fileName);
		}
		return ret;
	}
	
	// 索引文件每行一个书籍的JSON对象
	private static JSONArray readIndex(File f) throws JSONException, IOException {
		// Returns null for a missing or unreadable file. The file is read in 10240-char blocks and
		// split on '\n'; any text after a block's last newline stays in colBuilder and joins the
		// next block. For example, a block ending in {"mId":"1 followed by a block starting "}\n
		// gives one object. A blank line makes JSONObject throw, which ends the whole read.
		if (f != null && f.exists() && f.canRead()) {
			JSONArray bookArray = new JSONArray();
			FileReader reader = new FileReader(f);
			StringBuilder colBuilder = new StringBuilder(1024);
			char[] buff = new char[10240];
			int size = -1;
			int i;
			int lastIndex;
			while ((size = reader.read(buff)) != -1) {
				lastIndex = 0;
				for (i = 0; i < size; i++) {
					if (buff[i] == '\n') {
						colBuilder.append(buff, lastIndex, i - lastIndex);
						JSONObject jsonCol = new JSONObject(colBuilder.toString());
						bookArray.put(jsonCol);
						colBuilder.setLength(0);
						lastIndex = i + 1;
					}
				}
				if (lastIndex < size) {
					colBuilder.append(buff, lastIndex, size - lastIndex);
				}
			}
			// The last entry needs no newline after it
			if (colBuilder.length() > 0) {
				bookArray.put(new JSONObject(colBuilder.toString()));
			}
			reader.close();
			return bookArray;
		}
		return null;
	}

	/**
	 * Does nothing when no index was found; otherwise it replaces novelMap and queues one request
	 * per book.
	 */
	public final void loadTasks() {
		List<Novel> myNovelList = loadNovels();
		if (myNovelList != null) {

			novelMap = new HashMap<Integer, Novel>();
			Novel novel = null;
			TaskEntity taskEntity = null;
			for (int j = 0; j < myNovelList.size(); j++) {
				novel = myNovelList.get(j);
				taskEntity = TaskExecutor.getTaskEntity(ApiUrls.buildUrl(4) + novel.bookName, resultListener);
				TaskExecutor.put(taskEntity);
				novelMap.put(taskEntity.taskId, novel);
			}
		}
	}
	
	/**
	 * Shared by every request from this cache; it holds this cache so delivery tasks can reach
	 * novelMap.
	 */
	protected TaskEntity.OnResultListener resultListener = new NovelResultListener(this);
}
