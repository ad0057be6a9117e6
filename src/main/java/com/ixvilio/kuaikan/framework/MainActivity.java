package com.ixvilio.kuaikan.framework;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.TabHost;

import com.ixvilio.kuaikan.ChapterCallbacks;
import com.ixvilio.kuaikan.MianzeActivity;
import com.ixvilio.kuaikan.R;
import com.ixvilio.kuaikan.adapter.FragmentTabAdapter;
import com.ixvilio.kuaikan.fragment.BookCityFragment;
import com.ixvilio.kuaikan.fragment.BookManageFragment;
import com.ixvilio.kuaikan.fragment.SearchFragment;
import com.ixvilio.kuaikan.fragment.SettingFragment;

/**
 * Main screen: the shelf, book city, search and settings tabs over one pager. Tab changes move the
 * pager through FragmentTabAdapter; page changes move the tabs here.
 */
public class MainActivity extends FragmentActivity
		implements ChapterCallbacks.CountListener, ViewPager.OnPageChangeListener {

	private TabHost tabHost = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_main);

		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		// A TabHost taken from the layout needs setup before any tab is added.
		tabHost.setup();
		ViewPager viewPager = (ViewPager) findViewById(R.id.contentLayout);

		FragmentTabAdapter adapter = new FragmentTabAdapter(this, tabHost, viewPager);
		// The order of addTab gives the page index: 0 shelf, 1 book city, 2 search, 3 setting.
		// onShelfAction and onPageSelected rely on it.
		adapter.addTab(tabHost.newTabSpec("shelf").setIndicator(getString(R.string.nav_shelf)),
				BookManageFragment.class);
		adapter.addTab(tabHost.newTabSpec("bookcity").setIndicator(getString(R.string.nav_bookcity)),
				BookCityFragment.class);
		adapter.addTab(tabHost.newTabSpec("search").setIndicator(getString(R.string.nav_search)),
				SearchFragment.class);
		adapter.addTab(tabHost.newTabSpec("setting").setIndicator(getString(R.string.nav_setting)),
				SettingFragment.class);
		adapter.styleTabs();
		viewPager.setOnPageChangeListener(this);

		// Support library r7 has no child fragment manager, so the book city's own pager shares
		// this one: all pages are made now and kept, so that no page's view is created while the
		// main pager runs its fragment transactions inside a layout pass.
		viewPager.setOffscreenPageLimit(3);
		// With four pages and a limit of 3, every page stays alive wherever the pager stands, so
		// creating them all here creates them once.
		for (int i = 0; i < adapter.getCount(); i++) {
			adapter.instantiateItem(viewPager, i);
		}
		// Ends the batch of instantiateItem calls, as ViewPager does after adding pages itself.
		adapter.finishUpdate(viewPager);
	}

	/**
	 * 1: the shelf is empty or its tip was tapped, so the book city is shown; 2: the shelf's help.
	 */
	@Override
	public void onShelfAction(int action) {
		// Any other action is ignored.
		if (action == 1) {
			// Posted, because the shelf reports an empty shelf while the pager is creating its pages.
			tabHost.post(new Runnable() {
				@Override
				public void run() {
					// Index 1 is the book city; setting the tab moves the pager as well.
					tabHost.setCurrentTab(1);
				}
			});
		} else if (action == 2) {
			Intent iHelp = new Intent(this, MianzeActivity.class);
			iHelp.putExtra("from", "help");
			startActivity(iHelp);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// TabHost ignores the tab that is already current, so this does not loop with the adapter
		// moving the pager.
		tabHost.setCurrentTab(position);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
