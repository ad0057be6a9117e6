/*
 * On a background thread, adds a shelf entry for each file in a directory, using the file name as
 * the key and the trimmed UTF-8 text as the data. When the loop ends it sends ImportHandler what
 * 0.
 */
package com.ixvilio.kuaikan.fragment;

import android.os.Handler;

import com.ixvilio.kuaikan.data.BookShelfTable;
import com.ixvilio.libs.util.DirectoryUtil;

import java.io.File;

final class ImportBooksThread extends Thread {

   final BookManageFragment owner;

	private final File bookDir;

	Handler handler = new ImportHandler(this);

        ImportBooksThread(BookManageFragment hostFragment, File bookPath) {
            this.owner   = hostFragment;
            this.bookDir = bookPath;
        }
	
	@Override
    public final void run() {
	    File[] files = this.bookDir.listFiles();
	    for(int i=0; i<files.length; i++){
			File file    = files[i];
			String bname = file.getName();
			String data  = DirectoryUtil.readFile(file, "utf-8");
			// Unreadable files, whose data is null, are skipped. Keys already on the shelf are
			// left as they are, so importing the same folder twice adds nothing new.
			if (data!=null && !BookShelfTable.getInstance().hasEntry(bname)) {
				BookShelfTable.getInstance().replaceEntry(bname, data.trim());
			}
		}
		this.handler.sendEmptyMessage(0);
	}
}
