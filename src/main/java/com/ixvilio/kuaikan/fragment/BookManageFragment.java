/*
 * Shows the shelf from BookShelfTable in a pull-to-refresh list and runs the book actions:
 * opening, downloading, deleting, sharing, importing and exporting. Helper classes in this package
 * hold this fragment and call its package-private members. ShelfRefreshListener and
 * ShelfResultListener share pendingTasks while checking for new chapters. The download dialog
 * listeners call downloadBook or downloadAll. DownloadReceiver is registered for two broadcast
 * actions. The host activity must implement ChapterCallbacks.CountListener, which gets
 * onShelfAction(1) for an empty shelf and onShelfAction(2) for help.
 */
package com.ixvilio.kuaikan.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.ixvilio.kuaikan.BookDetailActivity;
import com.ixvilio.kuaikan.ChapterCallbacks;
import com.ixvilio.kuaikan.R;
import com.ixvilio.kuaikan.ReadActivity;
import com.ixvilio.kuaikan.adapter.BookshelfAdapter;
import com.ixvilio.kuaikan.config.BlacklistManager;
import com.ixvilio.kuaikan.data.DiskBookCache;
import com.ixvilio.kuaikan.data.BookShelfTable;
import com.ixvilio.kuaikan.download.BookDownloadService;
import com.ixvilio.kuaikan.entity.ShelfBookEntity;
import com.ixvilio.kuaikan.entity.BookParcel;
import com.ixvilio.kuaikan.settings.ShareHelper;
import com.ixvilio.kuaikan.util.LoadingDialog;
import com.ixvilio.libs.http.TaskEntity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixvilio.libs.util.ConnectionUtil;
import com.ixvilio.libs.util.DialogUtil;
import com.ixvilio.libs.util.DirectoryUtil;
import com.ixvilio.libs.util.TextUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class BookManageFragment extends BaseFragment 
			implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	private final static String TAG = BookManageFragment.class.getName(); 

	/**
	 * Package-private so the helper listeners can read the book list and end the refresh.
	 */
	BookshelfAdapter adapter = null;
	PullToRefreshListView listView = null;

	private View emptyTips = null;

	/**
	 * Maps each refresh request's taskId to its book. It is null whenever no pull refresh is
	 * running: ShelfRefreshListener fills it, and ShelfResultListener empties and clears it.
	 */
	HashMap<Integer, ShelfBookEntity> pendingTasks = null; 
	private ChapterCallbacks.CountListener callback = null;
	private BroadcastReceiver downloadReceiver = null;
	TaskEntity.OnResultListener resultListener = new ShelfResultListener(this);
	public BookManageFragment() {
		// TAG doubles as the analytics page name.
		super(R.layout.layout_bookshelf, TAG);
	}

	@Override
	public final void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// Casting here makes a wrong host fail at attach time, not later when a shelf action
			// is sent.
			callback = (ChapterCallbacks.CountListener)activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must be implement OnFragmentListener");
		}
	}
	@Override
	protected final void setupViews(LayoutInflater inflater, View mainView) {
		adapter = new BookshelfAdapter(getActivity());
		PullToRefreshBase.OnRefreshListener<ListView> refreshListener = new ShelfRefreshListener(this);
		listView = (PullToRefreshListView)mainView.findViewById(R.id.listview_book);
		// Only a pull down from the top starts a refresh, and scrolling is blocked while it runs.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		listView.setScrollingWhileRefreshingEnabled(false);
		listView.setOnRefreshListener(refreshListener);

		final ListView view = listView.getRefreshableView();
		view.setFooterDividersEnabled(true);
		// Added before setAdapter, which older Android versions require for footer views.
		view.addFooterView(inflater.inflate(R.layout.layout_list_footer_empty_view, null));

		view.setOnItemClickListener(this);
		view.setOnItemLongClickListener(this);

		adapter.setListView(view);
		adapter.setItemClickListener(new BookLoadListener(this));
		view.setAdapter(adapter);

		emptyTips = mainView.findViewById(R.id.empty_tips);
		emptyTips.setOnClickListener(this);

		mainView.findViewById(R.id.top_btn_more).setOnClickListener(this);
		mainView.findViewById(R.id.top_btn_help).setOnClickListener(this);
		// true lets an empty shelf send onShelfAction(1) when the page first opens.
		refreshBookList(true);
		registerDownloadReceiver();
	}
	@Override
	public final void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// listView is null until setupViews runs, so visibility hints that come earlier are
		// skipped. After that, every time the page becomes visible the list reloads without the
		// empty-shelf callback.
		if(isVisibleToUser && listView != null) {
			refreshBookList(false);
		}
	}
	
	/**
	 * A null item list counts as an empty shelf. An empty shelf calls onShelfAction(1) only when
	 * showCallback is true.
	 */
	void refreshBookList(boolean showCallback) {
		final ArrayList<ShelfBookEntity> books = BookShelfTable.getInstance().getAllItems();
		if(books != null) {
			adapter.setBooks(books);
			adapter.notifyDataSetChanged();
			listView.setVisibility(View.VISIBLE);
			emptyTips.setVisibility(View.GONE);
		} else {
			listView.setVisibility(View.GONE);
			emptyTips.setVisibility(View.VISIBLE);
			if(callback != null && showCallback) {
				callback.onShelfAction(1);
			}
		}
	}

	/**
	 * Changes only the in-memory entity of the first row whose resourceId matches ignoring case,
	 * and writes nothing to BookShelfTable. A missing id changes nothing.
	 */
	void updateDownloadProgress(String resourceId, int chapterId) {
		if(adapter != null) {
			ArrayList<ShelfBookEntity> books = adapter.getBooks();
			for(int i = 0; i < books.size(); i++) {
				if(books.get(i).resourceId.equalsIgnoreCase(resourceId)) {
					ShelfBookEntity book = books.get(i);
					book.cacheLastChapterId = chapterId;
					book.cacheType = 4;
					adapter.notifyDataSetChanged();
					return;
				}
			}
		}
	}

	/**
	 * Like updateDownloadProgress, this touches only the first matching entity held by the
	 * adapter.
	 */
	void updateSerialNum(String resourceId, int serialNum) {
		if(adapter != null) {
			ArrayList<ShelfBookEntity> books = adapter.getBooks();
			for(int i = 0; i < books.size(); i++) {
				if(books.get(i).resourceId.equalsIgnoreCase(resourceId)) {
					books.get(i).serialNum = serialNum;
					adapter.notifyDataSetChanged();
					return;
				}
			}
		}
	}

	@Override
	public final void onDetach() {
		super.onDetach();
		// The receiver was registered on the activity, so it is removed here. Clearing the field
		// lets registerDownloadReceiver register again later.
		if(downloadReceiver != null) {
			getActivity().unregisterReceiver(downloadReceiver);
			downloadReceiver = null;
		}
	}

	final void registerDownloadReceiver() {
		// The null check keeps repeated calls, such as those from downloadBook, from adding a
		// second receiver.
		if(downloadReceiver == null) {
			downloadReceiver = new DownloadReceiver(this);
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("com.ixvilio.kuaikan.action.DOWNLOAD_BOOK");
			intentFilter.addAction("com.ixvilio.kuaikan.action.UPDATE_BOOK");
			getActivity().registerReceiver(downloadReceiver, intentFilter);
		}
	}

	@Override
	public void onClick(View view) {
		// Tapping the empty-shelf tips acts only while they are shown.
		if(emptyTips == view) {
			if(emptyTips.getVisibility() == View.VISIBLE && callback != null) {
				callback.onShelfAction(1);
			}
		} else if(view.getId() == R.id.top_btn_more) {
			AlertDialog menuDialog = DialogUtil.getAlertDialog(getActivity(), R.style.CustomAlertDialog).setTitle(
					R.string.title_shelf).setCancelable(true).setItems(
							R.array.book_shelf_more_labels, new ActionDialogListener(this)).create();
			menuDialog.show();
		} else if(view.getId() == R.id.top_btn_help) {
			if(callback != null) {
				callback.onShelfAction(2);
			}
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		ShelfBookEntity book = (ShelfBookEntity)parent.getAdapter().getItem(position);
		// The empty footer row holds no book
		if(book == null) {
			return false;
		}
		showBookMenu(book);
		return true;
	}

	static void stopAllDownloads() {
		BookDownloadService.cancelAll();
	}

	void exportBookshelf() {
		ArrayList<ShelfBookEntity> books = adapter.getBooks();
		// An empty list only shows a toast. Otherwise a loading dialog opens and ExportBooksThread
		// gets the adapter's list.
		if(books.isEmpty()) {
			Toast.makeText(getActivity(), "书架没有需要导出的书。", Toast.LENGTH_LONG).show();
		} else {
			LoadingDialog.show(getActivity(), "书架导出中...");
			new ExportBooksThread(this, books).start();
		}
	}

	void importBookshelf() {
		// Imports come from a fixed subfolder of the current root directory. If it does not exist,
		// only a toast is shown.
		File dir = new File(DirectoryUtil.getInstance().getCurrentRootDir(), "书架");
		if(!dir.exists()) {
			Toast.makeText(getActivity(), "没有找到可以导入到书架的书。", Toast.LENGTH_LONG).show();
		} else {
			LoadingDialog.show(getActivity(), "书架导入中...");
			new ImportBooksThread(this, dir).start();
		}
	}

	void showBookMenu(ShelfBookEntity book) {
		AlertDialog handleDialog = DialogUtil.getAlertDialog(getActivity(), R.style.CustomAlertDialog).setTitle(
				book.resourceName).setCancelable(true).setItems(
						R.array.book_shelf_handle_labels, new BookActionDialogListener(this, book)).create();
		handleDialog.show();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		ShelfBookEntity book = (ShelfBookEntity)(parent.getAdapter().getItem(position));
		if(book == null) {
			return;
		}
		// Opening a book copies serialNum into lastSerialNum and saves the entity to
		// BookShelfTable before the reader starts.
		if(book.lastSerialNum != book.serialNum) {
			book.lastSerialNum = book.serialNum;
			BookShelfTable.getInstance().updateData(book.resourceId, book.toJson().toString());
			adapter.notifyDataSetChanged();
		}
		Intent intent = new Intent(getActivity(), ReadActivity.class);
		// The book is read again from the table, so the reader gets the stored entity. If the book
		// is gone, nothing opens.
		ShelfBookEntity info = BookShelfTable.getInstance().getBook(book.resourceId);
		if(info != null) {
			BookParcel parcel = new BookParcel(info);
			final Bundle bundle = new Bundle();
			bundle.putString("from", "book_shelf");
			bundle.putParcelable("book_info", parcel);
			intent.putExtras(bundle);
			// Request code 100 is matched in onActivityResult to reload the shelf when the reader
			// returns.
			startActivityForResult(intent, 100);
		}
	}
	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 100) {
			// Waits 500 ms on a Handler for the current thread's looper, then reloads without the
			// empty-shelf callback.
			new Handler().postDelayed(new ShelfRefreshRunnable(this), 500);
		}
	}

	/**
	 * Queues every shelf book that still has chapters to download.
	 */
	void downloadAll(boolean confirmOnMobile) {
		// A network type of -1 stops with a toast. When confirmOnMobile is true, any type other
		// than 0 opens the confirm dialog, whose start button calls back with confirmOnMobile
		// false.
		if(ConnectionUtil.getNetworkType() == -1) {
			Toast.makeText(getActivity(), "没有发现可用的网络。", Toast.LENGTH_LONG).show();
		} else if(confirmOnMobile && ConnectionUtil.getNetworkType() != 0) {
			showDownloadDialog(null, false);
		} else {
			ArrayList<ShelfBookEntity> books = adapter.getBooks();
			if(books != null && !books.isEmpty()) {
				int count = 0;
				for(int i = 0; i < books.size(); i++) {
					ShelfBookEntity entity2 = books.get(i);
					// Queues only books whose cached chapter is below serialNum, from
					// cacheLastChapterId up to serialNum. For example, cached 10 of 25 queues 10
					// to 25, while 25 of 25 is skipped.
					if(entity2.cacheLastChapterId < entity2.serialNum) {
						count ++;
						BookDownloadService.startDownload(entity2.resourceId, entity2.resourceName, 
								entity2.cacheLastChapterId, entity2.serialNum);
					}
				}
				// A shelf with nothing left to fetch and an empty or null list both end with the
				// same toast.
				if(count == 0) {
					Toast.makeText(getActivity(), "没有需要下载的书籍。", Toast.LENGTH_LONG).show();
					return;
				}
				Toast.makeText(getActivity(), "有" + count + "本书加入到下载队列。", Toast.LENGTH_LONG).show();
				return;
			}
			Toast.makeText(getActivity(), "没有需要下载的书籍。", Toast.LENGTH_LONG).show();
		}
	}

	void downloadBook(ShelfBookEntity book, boolean confirmOnMobile, boolean restart) {
		if(restart) {
			// The reset is made on the passed entity before the already-downloaded check, so a
			// finished book downloads again from the start. It stays reset even if the network
			// check then stops the download.
			book.cacheLastChapterId = 0;
		}
		if(book.cacheLastChapterId >= book.serialNum) {
			Toast.makeText(getActivity(), book.resourceName + "已下载。", Toast.LENGTH_LONG).show();
		} else if(ConnectionUtil.getNetworkType() == -1) {
			Toast.makeText(getActivity(), "没有发现可用的网络。", Toast.LENGTH_LONG).show();
		} else if(confirmOnMobile && ConnectionUtil.getNetworkType() != 0) {
			showDownloadDialog(book, restart);
		} else {
			Toast.makeText(getActivity(), R.string.toast_download_wifi_tips, Toast.LENGTH_LONG).show();
			// Makes sure the receiver exists before the download starts; this does nothing if it
			// is already registered.
			registerDownloadReceiver();
			BookDownloadService.startDownload(book.resourceId, book.resourceName, 
					book.cacheLastChapterId, book.serialNum);
		}
	}

	/**
	 * A null clickedBook marks a dialog opened by downloadAll, which DownloadClickListener uses to
	 * pick its callback.
	 */
	private void showDownloadDialog(ShelfBookEntity clickedBook, boolean restart) {
		AlertDialog.Builder builder = DialogUtil.getAlertDialog(getActivity(), R.style.CustomAlertDialog)
				.setTitle(R.string.dialog_download_title)
				.setMessage(R.string.dialog_download_hint).setCancelable(true)
				.setNegativeButton(R.string.dialog_button_cancel, new DownloadCancelListener(this));
		AlertDialog dialog = builder.setPositiveButton(R.string.dialog_button_start_download, 
				new DownloadClickListener(this, clickedBook, restart)).create();
		dialog.show();
	}

	void deleteBook(String resourceId, int type) {
		// The toast shows only when removeBook reports success, but the list reloads either way.
		if(DiskBookCache.removeBook(resourceId, type)) {
			Toast.makeText(getActivity(), R.string.toast_del_book_shelf_ok, Toast.LENGTH_SHORT).show();
		}
		refreshBookList(false);
	}

	void showBookDetail(String resourceId, String resourceName) {
		Intent intent = new Intent(getActivity(), BookDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("resourceid", resourceId);
		bundle.putString("resourcename", resourceName);
		intent.putExtras(bundle);
		getActivity().startActivity(intent);
	}

	void shareBook(String resourceName, String introduction) {
		// The text is the name in 《》 plus at most the first 50 characters of the introduction. For
		// example, a 120-character introduction is cut to 50.
		String prefix = "《" + resourceName + "》 : ";
		String text;
		if(introduction.length() > 50) {
			text = prefix + introduction.substring(0, 50);
		} else {
			text = prefix + introduction;
		}
		String url = BlacklistManager.getInstance().getDownloadUrl();
		// The URL and its prefix are appended only when the URL passes TextUtil.isValidUrl;
		// otherwise the shortened text is shared alone.
		String content = TextUtil.isValidUrl(url)
				? text + "...更多详情请下载快看免费小说:" + url : text;
		ShareHelper.share(getActivity(), content);
	}
}
