/*
 * Supplies the SQL for a generic key-value cache table with id, data and time columns, named by
 * the subclass. Url-based methods use the MD5 of the url bytes as the id, while the raw variants
 * take the id as given. Each builder puts values inside single-quoted literals after escapeSql.
 * Inserts are stamped with the current epoch milliseconds as text.
 */
package com.ixvilio.kuaikan.data;

import android.content.ContentValues;

import com.ixvilio.libs.util.Md5Util;

public abstract class SqlCacheTable extends BaseCacheTable {
	
	/** 缓存的表名 */
	private String tableName = null;

	/** 指定表名构造实例 */
	public SqlCacheTable (String tableName) {
		super();
		// tableName must be set before createTable runs, because createTableSql reads it.
		this.tableName = tableName;
		/** 构建的时候创建表 */
		createTable();
	}

	/**
	 * 创建表
	 */
	@Override
	public String createTableSql() {
		StringBuffer sql = new StringBuffer("CREATE TABLE IF NOT EXISTS ");
		sql.append(tableName);
		// id holds either a url digest or a raw id such as a book id.
		sql.append(" (_id INTEGER PRIMARY KEY ASC AUTOINCREMENT,id char(64) , data TEXT , time char(13)");
		sql.append(")");
		return sql.toString();
	}

	/** 删除指定url的缓存数据的sql，id为url的md5 */
	@Override
	public final  String deleteSql(String url) {
		// The same url string always maps to the same id, so save, read and delete meet on one
		// row.
		return buildDelete(Md5Util.MD5Encode(url.getBytes()));
	}

	/** 删除指定id的内容的sql */
	@Override
	protected final  String deleteSqlRaw(String id) {
		return buildDelete(id);
	}

	/** 构建按id删除的sql */
	private String buildDelete(String id) {
		StringBuffer sql = new StringBuffer("delete from ");
		sql.append(tableName);
		sql.append(" where id='"+escapeSql(id)+"'");
		return sql.toString();
	}
	
	/** 插入数据的sql，id是url的md5 */
	@Override
	public final  String insertSql(String url, String data) {
		return buildInsert(Md5Util.MD5Encode(url.getBytes()), data);
	}
	

	/** 插入Raw的Sql语句 */
	@Override
	protected final  String insertSqlRaw(String id, String data) {
		return buildInsert(id, data);
	}

	/** 构建插入语句 */
	private String buildInsert(String id, String data) {
		StringBuffer sql = new StringBuffer("insert into ");
		sql.append(tableName);
		sql.append("(id,data,time)");
		sql.append(" values('"+escapeSql(id)+"','"+escapeSql(data)+"','"+String.valueOf(System.currentTimeMillis())+"')");
		return sql.toString();
	}

	/** 查询全部的sql语句 */
	@Override
	public String selectAllSql() {
		StringBuffer sql = new StringBuffer("select * from ");
		sql.append(this.tableName);
		// Equal-length millisecond strings sort the same as numbers, so the newest rows come
		// first.
		sql.append(" order by time desc");
		return sql.toString();
	}

	/** 查询指定url的缓存数据的sql */
	@Override
	public final String selectSql(String url) {
		return buildSelect(Md5Util.MD5Encode(url.getBytes()));
	}
	
	/** 直接使用表中的id查询缓存数据的sql */
	@Override
	public final  String selectSqlRaw(String id) {
		return buildSelect(id);
	}

	/** 构建按id查询的sql */
	private String buildSelect(String id) {
		/** 不考虑记录的更新时间 */
		StringBuffer sql = new StringBuffer("select * from ");
		sql.append(tableName);
		sql.append(" where id='"+escapeSql(id)+"'");
		return sql.toString();
	}

	/** 根据id更新记录的数据和时间 */
	public final int updateData(String id, String data) {
		ContentValues values = new ContentValues();
		values.put("data", data);
		values.put("time", String.valueOf(System.currentTimeMillis()));
		String[] whereArgs = new String[] { id };
		// Unlike the builders, this binds its values as arguments. It returns zero when no row has
		// that id, and it never inserts a missing row.
		return db.update(tableName, values, "id=?", whereArgs);
	}
}
