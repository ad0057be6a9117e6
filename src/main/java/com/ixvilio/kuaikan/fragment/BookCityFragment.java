/*
 * Shows four book-city pages in a ViewPager, kept in step with four radio tab buttons. Selecting a
 * page checks its tab, and checking a tab moves the pager, so each side follows the other. The
 * order of tabIds must match the adapter's page order.
 */
package com.ixvilio.kuaikan.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.ixvilio.kuaikan.R;

public class BookCityFragment extends Fragment 
		implements ViewPager.OnPageChangeListener, CompoundButton.OnCheckedChangeListener {

	private ViewPager pager = null;
	private FragmentPagerAdapter pagerAdapter = null;
	private RadioButton [] tabButtons = null; 
	/**
	 * Index i is the tab for pager page i: recommend, hot, finished, classify.
	 */
	private final int [] tabIds = {R.id.btn_tab_recommend, 
			R.id.btn_tab_hot, R.id.btn_tab_finished, R.id.btn_tab_classify};

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pagerAdapter = new BookCityPagerAdapter(this, getFragmentManager());
		// Filled in onCreateView; its size must match tabIds.
		tabButtons = new RadioButton[4];
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.layout_bookcity, null);
		pager = (ViewPager)(view.findViewById(R.id.pager));
		// With four pages, a limit of 3 keeps every page alive, so switching tabs does not rebuild
		// them.
		pager.setOffscreenPageLimit(3);
		pager.setOnPageChangeListener(this);
		pager.setAdapter(pagerAdapter);
		for(int i = 0; i < 4; i++) {
			tabButtons[i] = (RadioButton)(view.findViewById(tabIds[i]));
			tabButtons[i].setOnCheckedChangeListener(this);
		}
		// Opens on the hot tab. Its checked-change callback then moves the pager to page 1.
		tabButtons[1].setChecked(true);

		return view;
	}

	@Override
	public final void onPageSelected(int position) {
		// Checking a button that is already checked fires no change, so this does not loop back
		// through onCheckedChanged.
		tabButtons[position].setChecked(true);

	}

	@Override
	public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public final void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Unchecking the previous tab also lands here; only the newly checked button moves the
		// pager.
		if(isChecked) {
			// Recommend, and any id not matched below, stays at page 0.
			int item = 0;
			switch(buttonView.getId()) {
			case R.id.btn_tab_hot: 
				item = 1;
				break;
			case R.id.btn_tab_finished: 
				item = 2;
				break;
			case R.id.btn_tab_classify: 
				item = 3;
				break;
			}
			pager.setCurrentItem(item, true);
		}
	}

}
