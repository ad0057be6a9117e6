/*
 * Holds the one SQLiteOpenHelper for book.db, created lazily, and a single writable SQLiteDatabase
 * reused by every statement. execSql, rawQuery and update are synchronized on the helper. Each of
 * them reopens the connection first if it was never opened or has been closed. Schema creation is
 * left to the cache tables, which send CREATE TABLE IF NOT EXISTS through execSql.
 */
package com.ixvilio.kuaikan.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixvilio.libs.util.ContextUtil;
import com.ixvilio.libs.util.LogUtil;

/** 数据库外部类 */
public final class BookDatabaseHelper extends SQLiteOpenHelper {
	
	/** 单件实例 */
	private static BookDatabaseHelper instance = null;
	/** 数据库文件路径，创建数据库时记录 */
	private String dbPath = null;
	/** 可写的数据库句柄 */
	private SQLiteDatabase database = null;

	/** 指定数据库名称 */
	private BookDatabaseHelper(Context context) {
	    // Version 1 with an empty onUpgrade, so raising this number would run no migration.
	    super(context, "book.db", null, 1);
	}
	
	/** 获得实例 */
	public static BookDatabaseHelper getInstance() {
		if (instance == null) {
			init();
		}
		return instance;
	}

	/** 初始化单件实例 */
	public static void init() {
		if (instance == null) {
			instance = new BookDatabaseHelper(ContextUtil.getAppContext());
		}
	}

	/** 数据库创建时只记录路径，表由各缓存表自行创建 */
	@Override
	public final void onCreate(SQLiteDatabase db) {
		// dbPath is set only when the file is created, and it is the path used later to reopen a
		// closed connection.
		dbPath = db.getPath();
	}
	
	/** 打开为了修改的数据库连接 */
	private void openDatabase() {
		try {
		    if (database == null) {
		      database = getWritableDatabase();
		    }
		    
		    if (!database.isOpen()) {
		    	// Reopens read-write by the saved path when the cached handle has been closed
		    	// elsewhere.
		    	database = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE);
		    }
		  } catch (SQLException ex) {
			  ex.printStackTrace();
		  }
	}

	
	@Override
	public final void close() {
		if (database != null) {
			database.close();
			// Clearing the field sends the next call back through getWritableDatabase.
			database = null;
		}
	}
	
	/** 数据库升级，暂不处理 */
	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
	
	/**
	 * 执行sql语句，成功返回true
	 */
	public final synchronized boolean execSql(String sql) {
		LogUtil.i("DB Operate", "execSQL() sql:" + sql);
		boolean result = false;
		try {
			openDatabase();
			database.execSQL(sql);
			// Reached only when execSQL returned without throwing an SQLException.
			result = true;
		} catch (SQLException ex) {
			ex.printStackTrace();
		}
		return result;
	}

	/**
	 * 使用Sqlite提供的rawQuery来执行查询，出错时返回null
	 */
	public final synchronized Cursor rawQuery(String sql) {
		String[] selectionArgs = null;
		Cursor cursor = null;
		// Arguments are never bound here, so every value must already be written into the SQL
		// text.
		LogUtil.i("DB Operate", "rawQuery sql:" + sql + " args:" + (selectionArgs == null ? "null" : selectionArgs.toString()));
		
		openDatabase();
		try {
			cursor = database.rawQuery(sql, selectionArgs);
		} catch (SQLException ex) {
			ex.printStackTrace();
		}
		return cursor;
	}

	/** 更新指定表中的记录 */
	public final synchronized int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
		LogUtil.i("DB Operate", "update sql:" + table);
		openDatabase();
		// Returns the number of rows changed. Unlike execSql, an SQLException here is not caught
		// and reaches the caller.
		return database.update(table, values, whereClause, whereArgs);
	}
}
