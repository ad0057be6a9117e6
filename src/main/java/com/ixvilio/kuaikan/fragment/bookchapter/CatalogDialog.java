/*
 * Shows a book's chapter catalogue in a dialog and reports a chosen chapter number to the hosting
 * activity. When CatalogManager returns a stored chapter list, the whole list is shown with an
 * order toggle and a jump-to-chapter box. Otherwise a spinner of ten-chapter pages is shown, and
 * each selection fetches that page through PageSelectListener. currentPage, sortOrder and book are
 * package-visible because PageSelectListener reads and writes them. Picking a row or entering a
 * valid jump number ends in onItemSelected on the ChapterListener, followed by dismiss.
 */
package com.ixvilio.kuaikan.fragment.bookchapter;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixvilio.kuaikan.ChapterCallbacks.ChapterListener;
import com.ixvilio.kuaikan.R;
import com.ixvilio.kuaikan.adapter.CatalogAdapter;
import com.ixvilio.kuaikan.download.CatalogManager;
import com.ixvilio.kuaikan.entity.BookParcel;
import com.ixvilio.kuaikan.entity.ChapterEntity;
import com.ixvilio.libs.http.HttpError;
import com.ixvilio.libs.util.LogUtil;
import com.ixvilio.libs.util.ViewUtil;

import java.util.ArrayList;

public class CatalogDialog extends BaseListFragment {

	private static final String TAG = CatalogDialog.class.getName();
	
	private View rootView = null;
	private ListView chapterListView = null;
	private EditText gotoInput = null;
	private Spinner pageSpinner = null;

	private CatalogAdapter adapter = null;
	
	/**
	 * One-based page number; the spinner position is kept one less.
	 */
	int currentPage = 1;
	/**
	 * Number of ten-chapter pages, computed in readArguments.
	 */
	private int pageCount = 0;
	
	/**
	 * Either "asc" or "desc"; the order button toggles it, and page requests send it as the sort
	 * parameter.
	 */
	String sortOrder = "asc";
	
	BookParcel book = null;
	
	private ChapterListener listener = null;
	
	public CatalogDialog() {
		super(R.layout.fragment_catalog);
	}
	
	public static CatalogDialog newInstance(String from, BookParcel book) {
		CatalogDialog dialog = new CatalogDialog();
		Bundle args = new Bundle();
		args.putString("from", from);
		args.putParcelable("book_info", book);
		dialog.setArguments(args);
		return dialog;
	}
	
	@Override
	public final void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			listener = (ChapterListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must be implement OnDialogListener");
		}
	}
	
	@Override
	protected final void readArguments() {
		book = getArguments().getParcelable("book_info");
		// A non-positive current chapter is treated as chapter 1, so the list index and page math
		// below start from at least 1.
		if (book.serialId <= 0) {
			book.serialId = 1;
		}
		// Ceiling division by ten: serialNum 25 gives (25+9)/10 = 3 pages.
		pageCount = (book.serialNum + 10 - 1) / 10;
		int currentId = book.serialId;
		// Finds the page holding the current chapter. Ascending, serialId 13 gives (13+9)/10 = 2;
		// descending with 25 chapters it counts from the end, (25-13+9)/10 = 2.
		if (sortOrder.equalsIgnoreCase("desc")) {
			currentPage = (book.serialNum - currentId + 10 - 1) / 10;
		} else {
			currentPage = (book.serialId + 10 - 1) / 10;
		}
	}

	@Override
	protected final void initViews(View view) {
		rootView = view;
		
		chapterListView = (ListView) view.findViewById(R.id.listview_book);
		chapterListView.setOnItemClickListener( this );
		// The adapter receives the current chapter id settled in readArguments.
		adapter = new CatalogAdapter(getActivity(), book.serialId);
		chapterListView.setAdapter(adapter);
		
		TextView nameText = (TextView) view.findViewById(R.id.book_name);
		nameText.setText( book.resourceName );
		// Tapping the book name closes the dialog.
		nameText.setOnClickListener( new DismissClickListener( this ) );
	}
	
	private void initPageSpinner() {
		// Paged mode hides the order button and the first bottom bar, so sorting is offered only
		// with a stored catalogue.
		rootView.findViewById(R.id.layout_bottom1).setVisibility(View.GONE);
		rootView.findViewById(R.id.btn_catalog_order).setVisibility(View.GONE);
		rootView.findViewById(R.id.btn_prev_page).setOnClickListener(this);
		rootView.findViewById(R.id.btn_next_page).setOnClickListener(this);
		pageSpinner = (Spinner) rootView.findViewById(R.id.spinner_page_no);
		ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(
				getActivity(), R.layout.layout_spinner);
		for (int idx = 1; idx <= pageCount; idx++) {
			spinnerAdapter.add("" + idx + "");
		}
		spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		pageSpinner.setAdapter(spinnerAdapter);
		// Selecting currentPage - 1 lines the spinner up with the page found in readArguments;
		// page loads happen in PageSelectListener when a selection is reported.
		pageSpinner.setSelection(currentPage - 1);
		pageSpinner.setOnItemSelectedListener(new PageSelectListener( this ));
	}

	@Override
	protected final void loadData() {
		loadCatalog();
	}
	
	@Override
	protected final void retryLoad() {
		loadCatalog();
	}
	
	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.btn_load_error_tips) {
			// The error tip keeps the base retry behaviour.
			super.onClick(view);
		} else if (id == R.id.btn_catalog_order) {
			Button btn = (Button) view;
			if (sortOrder.equalsIgnoreCase("asc")) {
				sortOrder = "desc";
				btn.setText(R.string.txt_forward_order);
			} else {
				sortOrder = "asc";
				btn.setText(R.string.txt_reverse_order);
			}
			// Changing the order restarts at page 1 and reloads the stored list in the new order;
			// if CatalogManager returns null, the cleared list is not refilled.
			currentPage = 1;
			adapter.clearChapters();
			ArrayList<ChapterEntity> chapters = CatalogManager.loadChapters(book.resourceId, sortOrder);
			if (chapters != null) {
				adapter.addChapters(chapters);
				adapter.notifyDataSetChanged();
				// Scrolls to the top, since the first row now belongs to the other end of the
				// catalogue.
				chapterListView.setSelection(0);
				hideLoadingBar();
				hideLoadingView();
			}
		} else if (id == R.id.btn_goto_catalog) {
			String serialId = gotoInput.getText().toString();
			// Blank input is ignored.
			if (!serialId.trim().equalsIgnoreCase("")) {
				int jumpId = Integer.parseInt(serialId);
				// Out of range, for example 0 or 30 when serialNum is 25, the text is selected so
				// the user can retype, and the dialog stays open.
				if (jumpId <= 0 || jumpId > book.serialNum) {
					gotoInput.setSelection(0, serialId.length());
				} else {
					ViewUtil.hideSoftKeyboard(getActivity(), gotoInput);
					if (listener != null) {
						listener.onItemSelected(jumpId);
					}
					dismiss();
				}
			}
		} else if (id == R.id.btn_prev_page) {
			// Prev and next only move the spinner, and they are wired only in paged mode; the page
			// load itself comes from the spinner's selection callback.
			if (currentPage > 1) {
				currentPage--;
				if (pageSpinner != null) {
					pageSpinner.setSelection(currentPage - 1);
				}
			}
		} else if (id == R.id.btn_next_page) {
			if (currentPage < pageCount) {
				currentPage++;
				if (pageSpinner != null) {
					pageSpinner.setSelection(currentPage - 1);
				}
			}
		}
	}
	
	private void loadCatalog() {
		// A non-null list means the catalogue is stored, so no network request is made on this
		// path.
		ArrayList<ChapterEntity> chapters = CatalogManager.loadChapters(book.resourceId, sortOrder);
		if (chapters != null) {
			// Stored mode hides the second bottom bar and sets up the order and jump controls
			// instead of paging.
			rootView.findViewById(R.id.layout_bottom2).setVisibility(View.GONE);
			Button orderBtn = (Button) rootView.findViewById(R.id.btn_catalog_order);
			orderBtn.setOnClickListener( this );
			if (sortOrder.equalsIgnoreCase("asc")) {
				orderBtn.setText(R.string.txt_reverse_order);
			} else {
				orderBtn.setText(R.string.txt_forward_order);
			}
			Button gotoBtn = (Button) rootView.findViewById(R.id.btn_goto_catalog);
			gotoBtn.setOnClickListener( this );
			gotoInput = (EditText) rootView.findViewById(R.id.tv_goto_chapter_id);
			String hint = getString(R.string.txt_goto_hint);
			// The hint's {0} placeholder is replaced with the chapter count.
			gotoInput.setHint(hint.replace("{0}", book.serialNum + ""));
			adapter.setChapters(chapters);
			adapter.notifyDataSetChanged();
			// Scrolls to the current chapter; serialId is at least 1 here, so the row index is at
			// least 0.
			chapterListView.setSelection( book.serialId - 1);
			hideLoadingBar();
			hideLoadingView();
		} else {
			// With no stored catalogue the dialog falls back to paged loading, where the spinner
			// triggers each request.
			initPageSpinner();
		}
	}

	@Override
	protected final void onLoadSuccess(Object result) {
		// Page results requested by PageSelectListener arrive here as CatalogResult, and their
		// chapters are passed to setChapters.
		CatalogResult catalogResult = (CatalogResult) result;
		if (catalogResult != null) {
			ArrayList<ChapterEntity> chapters = catalogResult.chapters;
			if (chapters != null) {
				adapter.setChapters(chapters);
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	protected final void onLoadError(HttpError e) {
		LogUtil.d(TAG, e.getErrorCode() + " : " + e.getErrorMsg());
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Adapter adapter = parent.getAdapter();
		// Rows map straight to ChapterEntity, and the host receives that chapter's serialId.
		ChapterEntity entity = (ChapterEntity) adapter.getItem(position);
		if (listener != null) {
			listener.onItemSelected(entity.serialId);
		}
		dismiss();
	}
}
