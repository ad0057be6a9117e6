package com.ixvilio.kuaikan.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.o;

import com.ixvilio.kuaikan.fragment.sub.BookListFragment;
import com.ixvilio.kuaikan.fragment.sub.ClassifyFragment;

final class BookCityPagerAdapter extends o {

	final BookCityFragment owner;

	BookCityPagerAdapter(BookCityFragment owner, android.support.v4.app.i fm) {
		super(fm);
		this.owner = owner;
	}

	@Override
	public final int b() {
		// Must match the four tab buttons in BookCityFragment.
		return 4;
	}

	@Override
	public final Fragment a(int position) {
		// Page 3 is the classify page. Pages 0 to 2 are book lists keyed by their position.
		return position == 3 ?  ClassifyFragment.hideLoading() : BookListFragment.newInstance(position);
	}

}
