package com.ixvilio.kuaikan.fragment;

import android.content.DialogInterface;

final class CancelClickListener2 implements DialogInterface.OnClickListener {
	
	final BookManageFragment fragment;
	CancelClickListener2(BookManageFragment fragment) {
		this.fragment = fragment;
	}
	@Override
	public final void onClick(DialogInterface dialog, int which) {
	}

}
