/*
 * Runs on a background thread and writes each selected shelf book as trimmed UTF-8 JSON into a 书架
 * folder under the current root directory, one file per resource id. It reports through an
 * ExportHandler: what 0 when every book is written, or what -1 with the failing book's name.
 */
package com.ixvilio.kuaikan.fragment;

import android.os.Handler;

import com.ixvilio.kuaikan.entity.ShelfBookEntity;
import com.ixvilio.libs.util.DirectoryUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

final class ExportBooksThread extends Thread {

   final BookManageFragment owner;

	private final ArrayList books;

	/**
	 * The handler is created with the thread object, not in run, so it binds to the constructing
	 * thread's looper and its messages are handled there.
	 */
	Handler handler = new ExportHandler(this);

	ExportBooksThread(BookManageFragment hostFragment, ArrayList select) {
		this.owner    = hostFragment;
        // A raw list; each element is cast to ShelfBookEntity when read, so a non-book element
        // would throw.
        this.books = select;
	}

	@Override
	public final void run() {
		File sourceDir = new File(DirectoryUtil.getInstance()
				.getCurrentRootDir(), "书架");
		if (!sourceDir.exists())
			sourceDir.mkdirs();
		
		for(int i=0; i<this.books.size(); i++) {
		    ShelfBookEntity book = (ShelfBookEntity)this.books.get(i);
			byte[] content = null;
			try {
				content = book.toJson().toString().trim().getBytes("utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} 
			
			// A book whose bytes could not be produced is skipped and does not count as a failure.
			if ( content == null) {
				continue;
			}

			// stop at the first book that cannot be written
			if (DirectoryUtil
					.writeFile(sourceDir, book.resourceId, content) != 0) {
				// Any writeFile result other than 0 counts as a failure, and the book name travels
				// in obj.
				this.handler.obtainMessage(-1,
						book.resourceName)
						.sendToTarget();
				return;
			}
		}
		// Sent only when every book was written, so a failure is not followed by success.
		this.handler.sendEmptyMessage(0);
	}
}
