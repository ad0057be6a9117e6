package com.ixvilio.kuaikan.data;

import org.json.JSONException;
import org.json.JSONObject;

import com.ixvilio.kuaikan.entity.BookChapter;

/**
 * 书籍内容缓存表
 */
public final class BookContentTable extends SqlCacheTable {

	/** 静态实例 */
	private static BookContentTable instance = null;
	
	/** 取得类实例 */
	public static BookContentTable getInstance() {
		if (instance == null) {
			instance = new BookContentTable();
		}
		return instance;
	}

	/** 指定表名称的构造实例 */
	private BookContentTable() {
		super("book_content_table");
	}
	
	/** 按书籍id和章节id保存内容的表结构 */
	@Override
	public final String createTableSql() {
		// Rows are keyed by book_id and chapter_id instead of id, so only the chapter methods of
		// the base class apply to this table.
		return "CREATE TABLE IF NOT EXISTS book_content_table (_id INTEGER PRIMARY KEY ASC AUTOINCREMENT,"
				+ "book_id char(10) , chapter_id int , data TEXT , time char(13) )";
	}
	
	/** 删除特定章节的sql语句 */
	@Override
	public final  String deleteChapterSql(String bookId, int chapterId) {
		StringBuffer sql = new StringBuffer("delete from book_content_table");
		// chapterId is an int, so it is concatenated unquoted; bookId is escaped.
		sql.append(" where book_id='"+escapeSql(bookId)+"' and chapter_id="+chapterId);
		return sql.toString();
	}
	
	/** Deletes every chapter of one book: rows here are keyed by book_id, not id. */
	@Override
	protected final String deleteSqlRaw(String bookId) {
		return "delete from book_content_table where book_id='" + escapeSql(bookId) + "'";
	}
	
	/** 插入特定章节的sql语句 */
	@Override
	public final  String insertChapterSql(String bookId, int chapterId, String data) {
		StringBuffer sql = new StringBuffer("insert into book_content_table");
		sql.append("(book_id,chapter_id,data,time)");
		sql.append(" values('"+escapeSql(bookId)+"',"+chapterId+",'"+escapeSql(data)+"','"+String.valueOf(System.currentTimeMillis())+"')");
		return sql.toString();
	}

	/** 查询指定书籍的指定章节的sql */
	@Override
	public final  String selectChapterSql(String bookId, int chapterId) {
		StringBuffer sql = new StringBuffer("select * from book_content_table");
		sql.append(" where book_id='"+escapeSql(bookId)+"' and chapter_id="+chapterId);
		return sql.toString();
	}

	@Override
	public final  String selectAllSql() {
		// This overrides the base query with the fixed table name.
		return "select * from book_content_table order by time desc";
	}
	
	/** 取出缓存的某个章节的内容，如果没有则返回null */
	public final BookChapter getContent(String bookId, int chapterId) {
		BookChapter result = null;
		final String json = this.getChapterData(bookId, chapterId);
		if (json != null) {
			try {
				result = new BookChapter(bookId, new JSONObject(json));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
}
