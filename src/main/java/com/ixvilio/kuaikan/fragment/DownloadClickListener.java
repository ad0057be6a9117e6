/*
 * Start button of the download confirm dialog. It calls downloadBook for the held book, or
 * downloadAll when the book is null. It passes confirmOnMobile false so the dialog does not open
 * again.
 */
package com.ixvilio.kuaikan.fragment;

import android.content.DialogInterface;

import com.ixvilio.kuaikan.entity.ShelfBookEntity;

final class DownloadClickListener implements DialogInterface.OnClickListener {

	final BookManageFragment fragment;
	private final ShelfBookEntity book;
	private final boolean restart;

	DownloadClickListener(BookManageFragment fragment, ShelfBookEntity clickedBook, boolean restart) {
		this.fragment = fragment;
		this.book = clickedBook;
		this.restart = restart;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if (book != null) {
			fragment.downloadBook(book, false, restart);
		} else {
			fragment.downloadAll(false);
		}
	}
}
