/*
 * Stores chapter JSON as files named by chapter id in a per-book folder of the disk cache
 * directory. When DirectoryUtil reports the card not writable, it falls back to BookContentTable.
 * cacheSize is a running total: saveChapter adds each written length, while the clear and remove
 * threads recompute it from the folder on their own threads. resetBook is the shared step that
 * clears a shelf book's cache progress and writes it back to the shelf table.
 */
package com.ixvilio.kuaikan.data;

import com.ixvilio.kuaikan.download.CatalogManager;
import com.ixvilio.kuaikan.entity.BookChapter;
import com.ixvilio.kuaikan.entity.ShelfBookEntity;
import com.ixvilio.libs.util.DirectoryUtil;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 磁盘书籍缓存，使用文件来保存书籍章节内容，存储卡不可用时改用数据库表
 * 内部记录缓存大小，清理缓存在线程中完成
 */
public final class DiskBookCache {

	/** 静态实例 */
	private static DiskBookCache instance = null;
	
	/** 外部调用的缓存清空回调接口 */
	public interface ClearCallback {
		void onCleared();
	}

	/** 磁盘缓存目录 */
	File cacheDir = null;
	/** 磁盘缓存大小 */
	long cacheSize = 0;

	/** 构建实例 */
	private DiskBookCache() {
		cacheDir = DirectoryUtil.getInstance().getDiskCacheDir("book");
		cacheSize = DirectoryUtil.getFolderSize(cacheDir);
	}
	
	/** 外部使用进行构建 */
	public static DiskBookCache getInstance() {
		if (instance == null) {
			instance = new DiskBookCache();
		}
		return instance;
	}

	/** 取出指定书籍的指定章节的内容 */
	public final BookChapter getChapter(String bookId, int chapterId) {
		BookChapter result = null;
		
		/** 首先判断存储卡上面有没有权限读取书籍 */
		if (!DirectoryUtil.canWriteSdcard()) {
			result = BookContentTable.getInstance().getContent(bookId, chapterId);
		} else {
			/** 判断存储卡上是否有这个章节的缓存文件 */
			final File file = new File(cacheDir, bookId+"/"+chapterId);
			if (file.exists()) {
				final String content = DirectoryUtil.readFile(file, "utf-8");
				if (content != null) {
					JSONObject json = null;
					try {
						json = new JSONObject(content);
						result = new BookChapter(bookId, json);
					} catch (JSONException e) {
						// A file that fails to parse returns null, the same as a missing file.
						e.printStackTrace();
					}
				}
			}
		}
		return result;
	}

	/**
	 * 保存指定书籍的指定章节
	 */
	public final int saveChapter(String bookId, int chapterId, String content) {
		/** 首先确保目录已经被创建 */
		File dir = new File(cacheDir, bookId);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		
		/** 这里计算下内容的实际大小 */
		cacheSize += content.getBytes().length;
		/** 直接使用默认的编码 */
		return DirectoryUtil.writeFile(dir, String.valueOf(chapterId), content.getBytes());
	}
	
	/** 判断是否已经有这个缓存 */
	public final boolean hasChapter(String bookId, int chapterId) {
		boolean result = false;
		if (!DirectoryUtil.canWriteSdcard()) {
			result = BookContentTable.getInstance().hasChapter(bookId, chapterId);
		} else {
			// Only checks that the file exists, so an empty or unparsable file still counts as
			// cached.
			result = new File(cacheDir, bookId+"/"+chapterId).exists();
		}
		return result;
	}

	/** 启动一次异步线程来执行清理缓存的操作 */
	public final void clear(final ClearCallback callback) {
		// Returns at once; the callback fires later on the new thread.
		new ClearCacheThread(this, callback).start();
	}

	/** 重置书籍的下载状态并更新书架表中的记录 */
	static void resetBook(ShelfBookEntity book) {
		book.cacheType = 0;
		book.cacheLastChapterId = 0;
		book.cacheLastCatalogPage = 0;
		// The whole entity is serialized again and written by book id, which also stamps a new
		// time on the shelf row.
		BookShelfTable.getInstance().updateData(book.resourceId, book.toJson().toString());
	}

	/** 取出缓存的大小 */
	public final long getSize() {
		// May lag behind a running clear or remove, which update the field only when they finish.
		return cacheSize;
	}
	
	/**
	 * 删除指定的书籍
	 */
	public static boolean removeBook(String bookId, int chapterCount) {
		// 取得单件实例
		final DiskBookCache self = DiskBookCache.getInstance();
		
		// 异步删除书籍的章节缓存
		new RemoveBookThread(self, bookId).start();
		// Deletion runs asynchronously, so the catalog clearing and the shelf delete may run before
		// the files are gone.
		CatalogManager.clearCatalog(bookId, chapterCount);
		// 最后从书架表删除该书籍记录
		return BookShelfTable.getInstance().deleteById(bookId);
	}
}
