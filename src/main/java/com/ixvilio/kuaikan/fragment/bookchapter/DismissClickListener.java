/*
 * Closes the CatalogDialog it was built for on any click; CatalogDialog attaches it to the book
 * name.
 */
package com.ixvilio.kuaikan.fragment.bookchapter;

import android.view.View;

final class DismissClickListener implements View.OnClickListener {
	
	final CatalogDialog fragment;
	
	DismissClickListener(CatalogDialog fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View view) {
		fragment.dismiss();
	}
}
