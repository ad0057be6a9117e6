/*
 * Keeps shelf books as JSON rows keyed directly by book id and reads them back as ShelfBookEntity
 * objects. It works through the raw-id paths of the base classes, getDataByKey, deleteById and
 * updateData, rather than url hashing.
 */
package com.ixvilio.kuaikan.data;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import com.ixvilio.kuaikan.entity.ShelfBookEntity;

/**
 * 书架表
 */
public final class BookShelfTable extends SqlCacheTable {
	
	/** 静态实例 */
	private static BookShelfTable instance = null;

	/** 外部构造实例 */
	public static BookShelfTable getInstance() {
		if (instance == null) {
			instance = new BookShelfTable();
		}
		return instance;
	}
	
	/** 指定表名的构造实例 */
	private BookShelfTable() {
		super("book_shelf_table");
	}
	
	/** 书架表的id为书籍id */
	@Override
	public final String createTableSql() {
		// id is char(10) here where the generic layout uses char(64); SQLite does not enforce
		// either length.
		return "CREATE TABLE IF NOT EXISTS book_shelf_table (_id INTEGER PRIMARY KEY ASC AUTOINCREMENT,"
				+ "id char(10) , data TEXT , time char(13) )";
	}
	
	/** 根据书籍id取出书架上的书籍，没有则返回null */
	public final ShelfBookEntity getBook(String bookId) {
		ShelfBookEntity result = null;
		final String json = super.getDataByKey(bookId);
		if (json != null) {
			try {
				result = new ShelfBookEntity(new JSONObject(json));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
	/** 取出所有的书籍项 */
	public final ArrayList<ShelfBookEntity> getAllItems() {
		ArrayList<ShelfBookEntity> result = null;
		ArrayList<String> list = super.getAllData();
		// Null from getAllData means an empty table and is passed on as null.
		if (list != null) {
			result = new ArrayList<ShelfBookEntity>(list.size());
			try {
				for (int i=0; i<list.size(); ++i) {
					result.add(new ShelfBookEntity(new JSONObject(list.get(i))));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				result.clear();
				result = null;
			}
		}
		return result;
	}
}
