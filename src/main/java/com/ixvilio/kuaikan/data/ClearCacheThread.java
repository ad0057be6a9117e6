/*
 * Clears cached chapter content on its own thread, then resets every shelf book's cache fields and
 * recomputes the cache size before calling back. It uses the same card check as DiskBookCache.
 * When the card is not writable, it deletes database rows for each shelf book; otherwise it
 * deletes the whole cache directory.
 */
package com.ixvilio.kuaikan.data;

import com.ixvilio.kuaikan.entity.ShelfBookEntity;
import com.ixvilio.libs.util.DirectoryUtil;

import java.util.ArrayList;

/** 清除缓存线程 */
final class ClearCacheThread extends Thread {
	/** 磁盘缓存实例 */
	final DiskBookCache cache;
	
	/** 回调 */
	private final DiskBookCache.ClearCallback callback;
	
	ClearCacheThread(DiskBookCache diskCache, DiskBookCache.ClearCallback cb) {
		cache = diskCache;
		callback = cb;
	}

	/** 线程执行 */
	@Override
	public final void run() {
		/** 存储卡不可写时章节内容保存在数据库中 */
		if (!DirectoryUtil.canWriteSdcard()) {
			// 重置书架上的书籍，再删除数据库中的章节内容
			final ArrayList<ShelfBookEntity> array = BookShelfTable.getInstance().getAllItems();
			// All books are reset before any rows are deleted. getAllItems returns null for an
			// empty shelf or a bad row, and the loops then do nothing.
			for (int i=0; array != null && i<array.size(); ++i) {
				DiskBookCache.resetBook(array.get(i));
			}
			for (int i=0; array != null && i<array.size(); ++i) {
				BookContentTable.getInstance().deleteBook(array.get(i).resourceId);
			}
		} else {
			DirectoryUtil.deleteDir(cache.cacheDir);
			// 重置所有的书籍
			final ArrayList<ShelfBookEntity> array = BookShelfTable.getInstance().getAllItems();
			for (int i=0; array != null && i<array.size(); ++i) {
				DiskBookCache.resetBook(array.get(i));
			}
		}
		// 更新大小
		cache.cacheSize = DirectoryUtil.getFolderSize(cache.cacheDir);
		
		// 回调函数
		if (callback != null) {
			// Runs on this worker thread, not the main thread.
			callback.onCleared();
		}
	}
}
