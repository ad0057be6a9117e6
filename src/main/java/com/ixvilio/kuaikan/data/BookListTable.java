/*
 * Lazily created singleton for the book list cache, adding only the table name to SqlCacheTable.
 */
package com.ixvilio.kuaikan.data;

/**
 * 书籍列表缓存表
 */
public final class BookListTable extends SqlCacheTable {
	
	/** 静态实例 */
	private static BookListTable instance = null;
	
	/** 构建类实例 */
	public static BookListTable getInstance() {
		if (instance == null) {
			instance = new BookListTable();
		}
		return instance;
	}

	/** 指定表名的构造实例 */
	private BookListTable() {
		super("book_list_table");
	}
}
