/*
 * Shows the books of one author. It reads the title and author extras from the launching intent
 * and puts the title in the top bar. It then adds a BookListFragment built from the author, with
 * code 11, into frag_container from the base layout.
 */
package com.ixvilio.kuaikan;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.widget.TextView;

import com.ixvilio.kuaikan.fragment.sub.BookListFragment;

public class AuthorBookActivity extends BaseListActivity {

	private final static String PAGE_NAME =AuthorBookActivity.class.getName();
	
	public AuthorBookActivity() {
		super(PAGE_NAME);
	}

	@Override
	protected final void initContent() {
		Intent intent = this.getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			// Without extras nothing is added, and the container stays empty under the layout's
			// default title.
			if (bundle != null) {
				String title = bundle.getString("title");
				String author = bundle.getString("author");
				TextView topTitleView = (TextView)findViewById(R.id.tv_top_title);
				topTitleView.setText(title);
				BookListFragment bookListFragment = BookListFragment.newInstanceWithKeyword(11, author);
				FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
				transaction.add(R.id.frag_container, bookListFragment);
				transaction.commit();
			}
		}
	}

}
