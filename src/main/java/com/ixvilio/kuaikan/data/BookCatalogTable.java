/*
 * Lazily created singleton for the book catalog cache, using SqlCacheTable's url-keyed layout,
 * which is created when the single instance is built.
 */
package com.ixvilio.kuaikan.data;

/**
 * 书籍的目录表
 */
public final class BookCatalogTable extends SqlCacheTable {
	/** 静态实例 */
	private static BookCatalogTable instance = null;
	
	/** 构建类实例 */
	public static BookCatalogTable getInstance () {
		if (instance == null) {
			instance = new BookCatalogTable();
		}
		
		return instance;
	}

	/** 指定表名的构造实例 */
	private BookCatalogTable() {
		super("book_catalog_table");
	}
}
