/*
 * Search screen. bindViews sets the title, wires the search and clear buttons to this fragment's
 * onClick and embeds a ResultListFragment. A search starts BookListActivity with the query in the
 * word extra, and the clear button empties the input field.
 */
package com.ixvilio.kuaikan.fragment;

import android.content.Intent;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvilio.kuaikan.BookListActivity;
import com.ixvilio.kuaikan.R;
import com.ixvilio.kuaikan.fragment.sub.ResultListFragment;

public class SearchFragment extends BaseFragment {

	private static final String TAG = SearchFragment.class.getName();
	private EditText searchEdit = null;	
	public SearchFragment() {
		super(R.layout.fragment_search, TAG);
	}

	@Override
	protected final void bindViews(View view) {
		((TextView) view.findViewById(R.id.tv_top_title)).setText(R.string.title_search);
		view.findViewById(R.id.btn_search).setOnClickListener(this);
		view.findViewById(R.id.btn_clear_word).setOnClickListener(this);
		
		searchEdit = (EditText) view.findViewById(R.id.search_edit);
		// A new result fragment is added into frag_container, with a fade, every time bindViews
		// runs.
		ResultListFragment resultFragment = ResultListFragment.newInstance();
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.add(R.id.frag_container, resultFragment);
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		ft.commit();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_search:
			// The trimmed text is sent even when it is empty, since no check stops an empty query.
			this.search(searchEdit.getText().toString().trim());
			break;
		case R.id.btn_clear_word:
			searchEdit.setText("");
			break;
		}
	}

	/**
	 * The content is passed unchanged; trimming happens only on the button path.
	 */
	public final void search(String content) {
		Intent intent = new Intent(getActivity(), BookListActivity.class);
		intent.putExtra("word", content);
		this.startActivity(intent);
	}
}
