/*
 * Runs the SQL text that subclasses build and reads back the data and time columns, through the
 * BookDatabaseHelper singleton fetched at construction. Lookups come in three key styles: by url,
 * by raw id, and by book plus chapter. Each read returns the data of the first matching row, or
 * null when no row matches. Writes delete the same key before inserting, so after a successful
 * delete a key has one row, and getValidCache also checks the row's age against its saved time.
 */
package com.ixvilio.kuaikan.data;

import android.database.Cursor;

import com.ixvilio.libs.util.LogUtil;

import java.util.ArrayList;

/**
 * <p>基础缓存的结构。</p>
 * 子类提供各种sql语句，本类负责执行并取出数据
 */
public abstract class BaseCacheTable {
	/** TAG */
	private final String TAG = BaseCacheTable.class.getSimpleName();
	/** 缓存过期的阈值，与缓存经过的分钟数比较 */
	protected final int maxAgeMinutes = 2880;
	/** 数据库 */
	protected BookDatabaseHelper db = null;
	
	/** 构造数据库句柄 */
	protected BaseCacheTable() {
		// All table instances share this one helper, so they read and write the same book.db file.
		db = BookDatabaseHelper.getInstance();
	}
	
	/** 转义sql字符串中的单引号，null原样返回 */
	protected static String escapeSql(String value) {
		// Doubling each single quote keeps a value inside a quoted SQL literal, so it's becomes
		// it''s. Numeric values such as chapter ids are appended without quotes and do not pass
		// through here.
		return value == null ? null : value.replace("'", "''");
	}
	
	/** 创建表 */
	public final void createTable() {
		// Subclass constructors call this while building their single instance. CREATE TABLE IF
		// NOT EXISTS makes the call harmless when the table already exists.
		String sql = createTableSql();
		db.execSql(sql);
	}
	
	/** 提供子类实现建表语句 */
	protected abstract String createTableSql();
	
	/** 判断指定id的数据是否存在 */
	public final boolean hasEntry(String id) {
		return exists(selectSqlRaw(id));
	}
	
	/** 判断章节是否已经存在 */
	public final boolean hasChapter(String bookId, int chapterId) {
		// The SQL comes from the overridable selectChapterSql, which BookContentTable supplies.
		return exists(selectChapterSql(bookId, chapterId));
	}
	
	/** 执行查询，判断是否有记录 */
	private boolean exists(String sql) {
		boolean result = false;
		Cursor cursor = db.rawQuery(sql);
		// Any matching row counts; its columns are never read.
		result = cursor.getCount() > 0;
		cursor.close();
		return result;
	}
	
	/** 判断缓存数据是否有效，考察缓存数据的过期时间 */
	public final String getValidCache(String url) {
		String result = null;
		
		/** 构建指定url地址的查询Sql */
		String sql = selectSql(url);
		LogUtil.d(TAG, "checkDataValid() >>> " + sql);
		Cursor cursor = db.rawQuery(sql);
		
		if (cursor.getCount() <= 0) {
			/** 指定的缓存数据不存在 */
			cursor.close();
		} else {
			// Only the first row is used; delete-before-insert normally leaves one row per key.
			cursor.moveToFirst();
			
			/** 从数据表中间取出当前记录的时间戳 */
			String cache_time = cursor.getString(cursor.getColumnIndex("time"));
			/** 取出当前的时间戳，转换为秒为单位的间隔 */
			long now = System.currentTimeMillis();
			// For example, a timestamp 7,200,000 ms old gives 7200 seconds, then 120 minutes.
			long interval_second = (now-Long.parseLong(cache_time)) / 1000;
			// Integer division truncates, so an age of 2879 minutes 59 seconds yields 2879 and the
			// row is still returned.
			int minutes = (int) (interval_second / 60L);
			LogUtil.d(TAG, "cache_time="+cache_time+", now="+now+", interval_second="+interval_second+", minutes="+minutes+", cache_expired_time=2880");
			// An age of exactly 2880 minutes, that is 48 hours, already counts as expired.
			if (minutes >= maxAgeMinutes) {
				LogUtil.d(TAG, "cache已经失效。sql="+sql);
			} else {
				result = cursor.getString(cursor.getColumnIndex("data"));
			}
			/** 无论缓存是否有效，游标都要关闭 */
			cursor.close();
		}
		
		// Null covers both a missing row and an expired one, and callers cannot tell them apart.
		return result;
	}

	/** 不经过有效性验证，直接取出的数据 */
	public final String getCachedData(String url) {
		// Uses the same url lookup as getValidCache but skips the age check, so old rows are
		// returned too.
		return queryData(selectSql(url));
	}

	/** 使用表中的id直接取出数据 */
	public final String getDataByKey(String id) {
		return queryData(selectSqlRaw(id));
	}
	
	/** 得到章节的数据 */
	public final String getChapterData(String bookId, int chapterId) {
		return queryData(selectChapterSql(bookId, chapterId));
	}

	/** 从数据库中间取出数据 */
	private String queryData(String sql) {
		String result = null;
		Cursor cursor = db.rawQuery(sql);
		if (cursor.getCount() <= 0) {
			cursor.close();
		} else {
			cursor.moveToFirst();
			result = cursor.getString(cursor.getColumnIndex("data"));
			cursor.close();
		}
		return result;
	}
	
	/** 取出全部的记录 */
	public final ArrayList<String> getAllData() {
		// An empty table gives null, not an empty list.
		ArrayList<String> result = null;
		String sql = selectAllSql();
		Cursor cursor = db.rawQuery(sql);
		if (cursor.getCount() <= 0) {
			cursor.close();
		} else {
			int index = cursor.getColumnIndex("data");
			result = new ArrayList<String>(cursor.getCount());
			cursor.moveToFirst();
			// The do-while reads the row that moveToFirst landed on before advancing; the count
			// check guarantees that row exists.
			do {
				result.add(cursor.getString(index));
			} while (cursor.moveToNext());
			
			cursor.close();
		}
		return result;
	}
	
	/**
	 * 保存数据进入数据库 
	 */
	public final boolean saveEntry(String url, String data) {
		/** 先删除旧记录，使得每个url只保留最新的记录 */
		deleteEntry(url);
		String sql = insertSql(url, data);
		return db.execSql(sql);
	}
	
	/** 使用Raw的表Id来保存 */
	public final boolean replaceEntry(String id, String data) {
		deleteById(id);
		// Same delete-then-insert order as saveEntry, but the id is used as given rather than
		// derived from a url.
		return db.execSql(insertSqlRaw(id, data));
	}
	
	/** 保存指定书籍的某个章节的内容 */
	public final boolean saveChapter(String bookId, int chapterId, String data) {
		db.execSql(deleteChapterSql(bookId, chapterId));
		return db.execSql(insertChapterSql(bookId, chapterId, data));
	}
	
	/** 删除指定url的缓存数据 */
	public final boolean deleteEntry(String url) {
		return db.execSql(deleteSql(url));
	}
	
	/** 删除指定id的数据 */
	public final boolean deleteById(String id) {
		return db.execSql(deleteSqlRaw(id));
	}
	
	/** 查询指定章节的sql，子类按需实现 */
	protected String deleteChapterSql(String bookId, int chapterId) {
		// BookContentTable overrides all three chapter builders with its own book and chapter
		// columns.
		return null;
	}
	
	/** 插入指定章节的sql，子类按需实现 */
	protected String insertChapterSql(String bookId, int chapterId, String data) {
		return null;
	}
	
	/** 查询指定章节的sql，子类按需实现 */
	protected String selectChapterSql(String bookId, int chapterId) {
		return null;
	}
	
	/** 获取指定记录的sql */
	protected abstract String selectSql(String url);
	
	/** 直接使用id键作为查询值的sql */
	protected abstract String selectSqlRaw(String id);
	
	/** 获取所有记录的sql */
	protected abstract String selectAllSql();
	
	/** 内部执行插入数据库的指令，建议外部使用saveEntry来间接实现 */
	protected abstract String insertSql(String url, String data);
	
	/** 删除指定url的缓存数据的sql */
	protected abstract String deleteSql(String url);
	
	/** 删除指定id的内容的sql */
	protected abstract String deleteSqlRaw(String id);
	
	/** 插入Raw的Sql语句 */
	protected abstract String insertSqlRaw(String id, String data);
}
