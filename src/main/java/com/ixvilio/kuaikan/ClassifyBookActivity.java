/*
 * Lists the books of one group. The name extra becomes the top-bar title, while the groupid extra,
 * not the name, keys a BookListFragment built with code 7 and added to frag_container.
 */
package com.ixvilio.kuaikan;

import android.content.Intent;
import android.support.v4.app.FragmentTransaction;
import android.widget.TextView;

import com.ixvilio.kuaikan.fragment.sub.BookListFragment;

public class ClassifyBookActivity extends BaseListActivity{

	private final static String PAGE_NAME = ClassifyBookActivity.class.getName();
	
	public ClassifyBookActivity() {
		super(PAGE_NAME);
	}
	
	@Override
	protected final void initContent() {
		// A null intent skips setup entirely, leaving the base layout's defaults.
		Intent intent = this.getIntent();
		if (intent != null) {
			String name = intent.getStringExtra("name");
			String groupId = intent.getStringExtra("groupid");
			TextView topTitleView = (TextView)findViewById(R.id.tv_top_title);
			topTitleView.setText(name);
			BookListFragment bookListFragment = BookListFragment.newInstanceWithKeyword(7, groupId);
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.add(R.id.frag_container, bookListFragment);
			transaction.commit();
		}
	}
}
