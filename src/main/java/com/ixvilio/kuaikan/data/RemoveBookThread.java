/*
 * Deletes one book's cached chapters on its own thread, from the database or from the book's
 * folder depending on card writability, then recomputes the shared cache size.
 */
package com.ixvilio.kuaikan.data;

import com.ixvilio.libs.util.DirectoryUtil;

final class RemoveBookThread extends Thread {
	/** 主类的引用 */
	final DiskBookCache cache;
	/** 要删除的书籍id */
	private final String bookId;
	
	RemoveBookThread(DiskBookCache c, String id) {
		cache = c;
		bookId = id;
	}

	/** 最终的执行体 */
	@Override
	public final void run() {
		/** 首先判断存储卡上面有没有权限 */
		if (!DirectoryUtil.canWriteSdcard()) {
			BookContentTable.getInstance().deleteBook(bookId);
		} else {
			DirectoryUtil.deleteDir(cache.cacheDir, bookId);
		}
		
		// cache size
		cache.cacheSize = DirectoryUtil.getFolderSize(cache.cacheDir);
	}
}
