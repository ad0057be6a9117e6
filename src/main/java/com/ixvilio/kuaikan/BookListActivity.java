/*
 * Lists books for the word extra. The word becomes the top-bar title and also keys a
 * BookListFragment built with code 4, which is added into frag_container from the base layout.
 */
package com.ixvilio.kuaikan;

import android.content.Intent;
import android.support.v4.app.FragmentTransaction;
import android.widget.TextView;

import com.ixvilio.kuaikan.fragment.sub.BookListFragment;

public class BookListActivity extends BaseListActivity {

	private final static String PAGE_NAME = BookListActivity.class.getName();
	
	public BookListActivity() {
		super(PAGE_NAME);
	}

	@Override
	protected final void initContent() {
		Intent intent = this.getIntent();
		if (intent != null) {
			// A missing extra gives null, and null is then used as both title and keyword.
			String keyword = intent.getStringExtra("word");
			TextView topTitleView = (TextView)findViewById(R.id.tv_top_title);
			topTitleView.setText(keyword);
			BookListFragment bookListFragment = BookListFragment.newInstanceWithKeyword(4, keyword);
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.add(R.id.frag_container, bookListFragment);
			transaction.commit();
		}
	}
}
