/*
 * Process-wide startup. It turns on analytics debug mode and logging, stores the application
 * context and loads the local config. For one channel it then merges an old cache directory into
 * the current one. Only after that step is DirectoryUtil initialised with the current directory
 * name; then the book database is set up and BookUpdateService is started. syncShelfProgress
 * copies a reader's position back into the stored shelf entry.
 */
package com.ixvilio.kuaikan;

import android.app.Application;
import android.content.Intent;

import com.ixvilio.kuaikan.config.RemoteConfig;
import com.ixvilio.kuaikan.data.BookDatabaseHelper;
import com.ixvilio.kuaikan.data.BookShelfTable;
import com.ixvilio.kuaikan.download.BookUpdateService;
import com.ixvilio.kuaikan.entity.ShelfBookEntity;
import com.ixvilio.kuaikan.entity.BookParcel;
import com.ixvilio.libs.util.ContextUtil;
import com.ixvilio.libs.util.DirectoryUtil;
import com.ixvilio.libs.util.LogUtil;
import com.ixvilio.libs.util.Utils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class MainApplication extends Application {
	private static final String TAG = MainApplication.class.getName();

	@Override
	public void onCreate() {
		super.onCreate();
		MobclickAgent.setDebugMode(true);
		LogUtil.Show_Log = true;
		ContextUtil.setAppContext(getApplicationContext());
		RemoteConfig.getInstance().loadLocalConfig();
		//360渠道：把旧的资源目录合并为当前资源目录
		String channelName = Utils.getMetaData(getApplicationContext(), "UMENG_CHANNEL");
		if (channelName.equalsIgnoreCase("360助手")) {
			String dirName = getString(R.string.dir_name);
			File cacheDir = DirectoryUtil.getFileCacheDir();
			File cacheDirTemp = new File(cacheDir, dirName);
			if (!cacheDirTemp.exists()) {
				File oldDir = new File(cacheDir, "快看小说");
				if (oldDir.exists()) {
					oldDir.renameTo(cacheDirTemp);
				}
			} else {
				// When both folders exist, book and image files move from the current folder into
				// the old one, and the old tree is then renamed to the current name.
				File oldDir = new File(cacheDir, "快看小说");
				if (oldDir.exists()) {
					File tempBooks = new File(oldDir, "book");
					File cacheDirBooks = new File(cacheDirTemp, "book");
					File[] books = cacheDirBooks.listFiles();
					if (books != null) {
						for (File book : books) {
							book.renameTo(new File(tempBooks, book.getName()));
						}
					}
					// File.delete removes a directory only when it is empty, so these deletes
					// succeed only if every move above did; the final rename needs cacheDirTemp
					// gone.
					new File(cacheDirTemp,"book").delete();
					
					File tempImages = new File(oldDir, "images");
					File cacheDirImages = new File(cacheDirTemp, "images");
					File[] images = cacheDirImages.listFiles();
					if (images != null) {
						for (File image : images) {
							image.renameTo(new File(tempImages, image.getName()));
						}
					}
					
					new File(cacheDirTemp,"images").delete();
					cacheDirTemp.delete();
					oldDir.renameTo(cacheDirTemp);
				}
			}
		}
		String dirName = getString(R.string.dir_name);
		// Runs after the merge, so it sees the resulting directory.
		DirectoryUtil.initInstance(dirName);

		BookDatabaseHelper.init();

		Intent intent = new Intent(getApplicationContext(), BookUpdateService.class);
		startService(intent);
	}
	
	public static void syncShelfProgress(BookParcel book) {
		ShelfBookEntity bookEntity = BookShelfTable.getInstance().getBook(book.resourceId);
		// A book not on the shelf is not saved; for a shelved one only the position fields and
		// chapter name change.
		if (bookEntity != null) {
			bookEntity.serialId = book.serialId;
			bookEntity.readPageNo = book.readPageNo;
			bookEntity.readOffset = book.readOffset;
			bookEntity.serialName = book.serialName;
			BookShelfTable.getInstance().updateData(bookEntity.resourceId, bookEntity.toJson().toString());
		}
	}
}
