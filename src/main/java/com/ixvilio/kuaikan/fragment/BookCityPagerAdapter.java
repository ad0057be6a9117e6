/*
 * Supplies the four book-city pages. Positions 0 to 2 are book list fragments built with their
 * position, and position 3 is the classify fragment.
 */
package com.ixvilio.kuaikan.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;

import com.ixvilio.kuaikan.fragment.sub.BookListFragment;
import com.ixvilio.kuaikan.fragment.sub.ClassifyFragment;

final class BookCityPagerAdapter extends FragmentPagerAdapter {

	final BookCityFragment owner;

	BookCityPagerAdapter(BookCityFragment owner, android.support.v4.app.FragmentManager fm) {
		super(fm);
		this.owner = owner;
	}

	@Override
	public final int getCount() {
		return 4;
	}

	@Override
	public final Fragment getItem(int position) {
		return position == 3 ?  ClassifyFragment.newInstance() : BookListFragment.newInstance(position);
	}

}
