/*
 * Cancel button of the download confirm dialog; it does nothing beyond letting the dialog close.
 */
package com.ixvilio.kuaikan.fragment;

import android.content.DialogInterface;

final class DownloadCancelListener implements DialogInterface.OnClickListener {
	
	final BookManageFragment fragment;
	DownloadCancelListener(BookManageFragment fragment) {
		this.fragment = fragment;
	}
	@Override
	public final void onClick(DialogInterface dialog, int which) {
	}

}
