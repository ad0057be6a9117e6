/*
 * Detail page for one book and its shelf actions. loadData takes the id and name from the intent.
 * loadBook uses the stored shelf entry if there is one; otherwise it fetches the book through
 * LoadTask, and onLoadSucceeded binds the result. shelfBook holds the shelf entry or null and
 * decides what the shelf, read and download buttons do; each change to it is followed by
 * bindShelfActions. A book not on the shelf opens the reader for a result, and that result can add
 * the book to the shelf.
 */
package com.ixvilio.kuaikan;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvilio.kuaikan.config.ApiUrls;
import com.ixvilio.kuaikan.data.BookShelfTable;
import com.ixvilio.kuaikan.data.DiskBookCache;
import com.ixvilio.kuaikan.download.BookDownloadService;
import com.ixvilio.kuaikan.entity.BookDetail;
import com.ixvilio.kuaikan.entity.BookEntity;
import com.ixvilio.kuaikan.entity.ShelfBookEntity;
import com.ixvilio.kuaikan.entity.BookParcel;
import com.ixvilio.kuaikan.entity.parser.SerialInfoParser;
import com.ixvilio.kuaikan.util.DateUtil;
import com.ixvilio.libs.http.HttpError;
import com.ixvilio.libs.http.TaskEntity;
import com.ixvilio.libs.http.TaskExecutor;
import com.ixvilio.libs.image.ImageLoader;
import com.ixvilio.libs.util.ConnectionUtil;
import com.ixvilio.libs.util.DialogUtil;
import com.ixvilio.libs.util.LogUtil;
import com.ixvilio.libs.util.TextUtil;
import com.umeng.analytics.MobclickAgent;

public class BookDetailActivity extends BaseFragmentActivity {

	private static final String TAG = BookDetailActivity.class.getName();

	private ViewHolder viewHolder = null;

	/**
	 * Null until a book is bound; while it is null, the author, offline and add-to-shelf actions
	 * do nothing.
	 */
	private BookDetail bookDetail = null;

	/**
	 * Set from BookShelfTable in loadBook or by addToShelf, and cleared when the book is removed.
	 */
	private ShelfBookEntity shelfBook = null;

	/**
	 * Kept so reload can fetch the same book again.
	 */
	private String resourceId = null;

	public BookDetailActivity() {
		super(R.layout.layout_book_detail);
	}

	final class ViewHolder {
		ImageView coverView;
		TextView titleView;
		TextView authorView;
		TextView classifyView;
		TextView statusView;
		TextView updateTimeView;
		TextView lastChapterView;
		TextView chapterNumView;
		TextView descView;
	}
	@Override
	protected final void initViews() {
		viewHolder = new ViewHolder();
		viewHolder.coverView = (ImageView) findViewById(R.id.book_cover);
		// The title view is the top bar, so the name from the intent shows there before the
		// details arrive.
		viewHolder.titleView = (TextView) findViewById(R.id.tv_top_title);
		viewHolder.authorView = (TextView) findViewById(R.id.tv_book_author);
		viewHolder.classifyView = (TextView) findViewById(R.id.book_classify);
		viewHolder.statusView = (TextView) findViewById(R.id.book_status);
		viewHolder.updateTimeView = (TextView) findViewById(R.id.book_update_time);
		viewHolder.lastChapterView = (TextView) findViewById(R.id.book_last_chapter);
		viewHolder.chapterNumView = (TextView) findViewById(R.id.book_chapter_num);
		viewHolder.descView = (TextView) findViewById(R.id.book_desc);
	}

	@Override
	protected final void initListeners() {
		viewHolder.authorView.setOnClickListener(this);
		findViewById(R.id.top_btn_back).setOnClickListener(this);
		findViewById(R.id.btn_addshelf).setOnClickListener(this);
		findViewById(R.id.btn_read).setOnClickListener(this);
		findViewById(R.id.btn_offline_book).setOnClickListener(this);
	}

	@Override
	protected final void loadData() {
		// Without extras no load starts and resourceId stays null.
		Bundle extras = this.getIntent().getExtras();
		if (extras != null) {
			resourceId = extras.getString("resourceid");
			String resourceName = extras.getString("resourcename");
			viewHolder.titleView.setText(resourceName);
			loadBook(resourceId);
		}
	}

	@Override
	protected final void reload() {
		showLoading();
		loadBook(resourceId);
	}

	private void loadBook(String bookId) {
		// A shelved book is shown from its stored fields, with no network request.
		shelfBook = BookShelfTable.getInstance().getBook(bookId);
		if (shelfBook == null) {
			// The id is appended directly to the URL that ApiUrls builds for code 10. Whatever
			// SerialInfoParser returns reaches onLoadSucceeded, which casts it to BookDetail.
			// bindShelfActions is not called on this path, so the buttons keep the layout's own
			// icon and text.
			String url = ApiUrls.buildUrl(10) + bookId;
			TaskEntity taskEntity = TaskExecutor.getTaskEntity(url, resultListener, SerialInfoParser.getInstance());
			new LoadTask(taskEntity).execute();
		} else {
			bindShelfActions(shelfBook);
			bookDetail = new BookDetail(shelfBook);
			bindDetail(bookDetail);
			// The bar is hidden here directly because no task is started that would reach
			// onTaskSucceeded.
			hideLoadingBar();
			hideLoading();
		}
	}

	@Override
	protected final void onLoadSucceeded(Object obj) {
		bookDetail = (BookDetail) obj;
		bindDetail(bookDetail);
	}

	@Override
	protected final void onLoadFailed(HttpError e) {
		// Only logs; onTaskFailed, which calls this, shows the error tip.
		LogUtil.d(TAG, e.getErrorMsg());
	}

	private void bindDetail(BookDetail book) {
		if (book != null) {
			// The same text, author plus txt_author_book, becomes the title of the author page.
			viewHolder.authorView.setText(book.author + getString(R.string.txt_author_book));
			viewHolder.classifyView.setText(book.subject);
			viewHolder.updateTimeView.setText(DateUtil.formatTimeAgo(book.lastUpdateTime));
			viewHolder.lastChapterView.setText(book.lastSerialName);
			// For example, a serialNum of 120 shows 共 120 章.
			viewHolder.chapterNumView.setText("共 " + book.serialNum + " 章");
			viewHolder.descView.setText(getResources().getString(R.string.two_space) + book.summary);
			// Only isFinish == 1 counts as finished; any other value shows as updating.
			if (book.isFinish == 1) {
				viewHolder.statusView.setText(R.string.book_status_finished);
			} else {
				viewHolder.statusView.setText(R.string.book_status_updating);
			}
			// The cover loads only for a valid picUrl whose parsed form is non-null; otherwise the
			// view keeps its current image.
			if (TextUtil.isValidUrl(book.picUrl)) {
				String imageUrl = BookEntity.parsePicUrl(book.picUrl, true);
				if (imageUrl != null) {
					ImageLoader.getInstance().loadImage(imageUrl, viewHolder.coverView);
				}
			}
		}
	}

	/**
	 * With a shelf book the shelf button shows the remove icon, and the read button says continue
	 * once its chapter id is above 0; with null it shows the add icon.
	 */
	private void bindShelfActions(ShelfBookEntity shelfBook) {
		Drawable drawable = null;
		Button readBtn = (Button)findViewById(R.id.btn_read);
		if (shelfBook != null) {
			drawable= getResources().getDrawable(R.drawable.ic_del_bookshelf);
			// setCompoundDrawables draws with the drawable's own bounds, so they are set to its
			// intrinsic size; with empty bounds no icon would show.
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			LinearLayout addShelfBtnLayout = (LinearLayout) findViewById(R.id.btn_addshelf);
			// The shelf button is a layout whose first child is the text view that carries the
			// icon.
			TextView addShelfBtn = (TextView) addShelfBtnLayout.getChildAt(0);
			addShelfBtn.setCompoundDrawables(drawable, null, null, null);
			if (shelfBook.serialId > 0) {
				readBtn.setText(R.string.txt_continue_read_book);
			} else {
				readBtn.setText(R.string.txt_read_book);
			}
		} else {
			readBtn.setText(R.string.txt_read_book);
			drawable= getResources().getDrawable(R.drawable.ic_add_bookshelf);
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			LinearLayout addShelfBtnLayout = (LinearLayout) findViewById(R.id.btn_addshelf);
			TextView addShelfBtn = (TextView) addShelfBtnLayout.getChildAt(0);
			addShelfBtn.setCompoundDrawables(drawable, null, null, null);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LogUtil.d(TAG, "requestCode="+requestCode+", resultCode="+resultCode);
		// 100 is the request code used when the reader opens for a book not on the shelf; result
		// code 16 from it adds the book and shows the usual toast.
		if (requestCode == 100 && resultCode == 16) {
			addToShelf(false);
		}
	}

	@Override
	public void onClick(View v) {
		// The base class handles the error-tip retry and ignores every other id, so the switch
		// below still runs for those.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_book_author: {
			if (bookDetail != null) {
				Intent intent = new Intent(this, AuthorBookActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("from", "book_detail");
				bundle.putString("title", bookDetail.author + getString(R.string.txt_author_book));
				bundle.putString("author", bookDetail.author);
				intent.putExtras(bundle);
				this.startActivity(intent);
			}
		}
		break;
		case R.id.btn_addshelf:
			if (shelfBook == null) {
				addToShelf(false);
			} else {
				if (shelfBook != null) {
					// The toast depends on removeBook's result, but the page treats the book as
					// removed either way and resets the icons.
					boolean result = DiskBookCache.removeBook(shelfBook.resourceId, shelfBook.serialNum);
					if (result) {
						Toast.makeText(BookDetailActivity.this, R.string.toast_del_book_shelf_ok,Toast.LENGTH_SHORT).show();
					}
					shelfBook = null;
					bindShelfActions(shelfBook);
				}
			}
			break;
		case R.id.btn_read: {
			BookParcel book = null;
			Intent intent = new Intent(this, ReadActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("from", "book_shelf");
			if (shelfBook != null) {
				// The stored entry, which the reader updated if it was opened from here before.
				book = new BookParcel(BookShelfTable.getInstance().getBook(shelfBook.resourceId));
			} else {
				book = new BookParcel(bookDetail);
			}
			bundle.putParcelable("book_info", book);
			intent.putExtras(bundle);
			// Books not on the shelf open for a result so the reader can ask to add them; shelf
			// books are marked as on the shelf.
			if (shelfBook == null) {
				this.startActivityForResult(intent, 100);
			} else {
				book.isReadRecord = 1;
				this.startActivity(intent);
			}
		}
		break;
		case R.id.btn_offline_book:
			if (bookDetail != null) {
				downloadBook(this, true);
			}
			break;
		case R.id.top_btn_back:
			finish();
			break;
		default:
			break;
		}
	}

	private void addToShelf(boolean isDownload) {
		//add bookDetail to bookshelf
		if (shelfBook == null && bookDetail != null) {
			shelfBook = new ShelfBookEntity(bookDetail);
			// The entry is stored as JSON keyed by resourceId, and shelfBook is set even if the
			// write fails.
			boolean result = BookShelfTable.getInstance().replaceEntry(shelfBook.resourceId, shelfBook.toJson().toString());
			// Downloads pass true to skip this toast, since downloadBook shows its own.
			if (result && !isDownload) {
				Toast.makeText(BookDetailActivity.this, R.string.toast_add_book_shelf_ok,Toast.LENGTH_SHORT).show();
			}
			bindShelfActions(shelfBook);
		}
	}

	/**
	 * With isCheck set and a network type other than 0, a confirmation dialog decides; otherwise
	 * the book is shelved and the download starts at once.
	 */
	final void downloadBook(final Context context, boolean isCheck) {
		if (isCheck && ConnectionUtil.getNetworkType() != 0) {
			DialogUtil.getAlertDialog(context, R.style.CustomAlertDialog).setTitle(R.string.dialog_download_title)
					.setMessage(R.string.dialog_download_hint)
					.setCancelable(true)
					.setNegativeButton(R.string.dialog_button_cancel, new CancelClickListener(this))
					.setPositiveButton(R.string.dialog_button_start_download, new DownloadClickListener(this, context))
					.create().show();
		} else {
			// When shelfBook is null this needs bookDetail to create it, because the next lines
			// read shelfBook's fields.
			addToShelf(true);
			Toast.makeText(context, context.getString(R.string.toast_download_wifi_tips), Toast.LENGTH_LONG).show();
			BookDownloadService.startDownload(shelfBook.resourceId, shelfBook.resourceName, shelfBook.cacheLastChapterId, shelfBook.serialNum);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
