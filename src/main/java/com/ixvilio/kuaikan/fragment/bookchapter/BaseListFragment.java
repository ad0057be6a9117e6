/*
 * Provides the shared base for the dialog-style list screens. It inflates the subclass layout,
 * wires the loading bar, progress bar and error tip, and runs the subclass hooks in a fixed order:
 * readArguments in onCreate, then initViews and loadData in onCreateView. Subclasses start remote
 * loads with CacheLoadTask, which tries a cache table off the main thread and otherwise hands the
 * request to TaskExecutor. Outcomes come back through resultListener and end in onLoadSuccess or
 * onLoadError. Tapping the error tip shows loading again and calls retryLoad half a second later.
 */
package com.ixvilio.kuaikan.fragment.bookchapter;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.ixvilio.kuaikan.R;
import com.ixvilio.kuaikan.data.BaseCacheTable;
import com.ixvilio.libs.http.HttpError;
import com.ixvilio.libs.http.TaskEntity;
import com.ixvilio.libs.http.TaskExecutor;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixvilio.libs.util.LogUtil;

public abstract class BaseListFragment extends DialogFragment implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private static final String TAG = BaseListFragment.class.getName();
	
	/**
	 * Kept from onCreateView so subclasses can inflate extra rows in initViews, as
	 * BookSourceDialog does for its footer.
	 */
	protected LayoutInflater inflater = null;
	protected PullToRefreshListView listView = null;
	protected View errorTipsView = null;
	protected View loadingBar = null;
	protected View progressBar = null;
	
	/**
	 * Layout resource passed up by each subclass constructor and inflated in onCreateView.
	 */
	private int layoutId = 0;
	
	/**
	 * One callback per fragment; subclasses pass it into each TaskEntity so network results come
	 * back to these hooks.
	 */
	protected TaskEntity.OnResultListener resultListener = new ResultCallback( this );
	
	protected BaseListFragment(int layout) {
		layoutId = layout;
	}
	
	@Override
	public final void onCreate(Bundle state) {
		super.onCreate(state);
		// Set before the dialog is built so it shows without a title bar; readArguments runs here
		// so its fields are ready before any view exists.
		setStyle(STYLE_NO_TITLE, 0);
		readArguments();
	}
	
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view =inflater.inflate(layoutId, container, false);
		this.inflater = inflater;
		// The shared views are looked up before initViews and loadData, because a finished load
		// calls hideLoadingBar or showLoading, which use them.
		errorTipsView = view.findViewById(R.id.btn_load_error_tips);
		errorTipsView.setOnClickListener( this );
		progressBar = view.findViewById(R.id.pb_loading);
		loadingBar = view.findViewById(R.id.layout_loading_bar);
		initViews(view);
		loadData();
		return view;
	}
	
	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.btn_load_error_tips) {
			showLoading();
			// The retry runs 500 ms after the loading bar reappears, on the thread that created
			// the Handler.
			new Handler().postDelayed( new RetryRunnable( this ), 500);
		}
	}
	
	// 读取相关参数
	protected abstract void readArguments();
	
	// 初始化视图控件
	protected abstract void initViews(View view);
	
	// 加载数据的几种方式,本地缓存或者后台
	protected abstract void loadData();
	
	// 结果成功
	protected abstract void onLoadSuccess(Object result);
	
	// 结果错误
	protected abstract void onLoadError(HttpError e);
	
	// 重试加载
	protected abstract void retryLoad();
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
	}
	
	protected final void hideLoadingBar() {
		loadingBar.setVisibility(View.GONE);
	}
	
	protected final void showLoading() {
		errorTipsView.setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);
		loadingBar.setVisibility(View.VISIBLE);
	}
	
	protected final void hideLoadingView() {
		loadingBar.setVisibility(View.GONE);
	}
	
	final protected class CacheLoadTask extends AsyncTask<String, Integer, Object> {

		private TaskEntity entity = null;
		private BaseCacheTable cache = null;
		
		public CacheLoadTask(TaskEntity e, BaseCacheTable c) {
			cache = c;
			entity = e;
		}
		
		public CacheLoadTask(TaskEntity taskEntity) {
			this(taskEntity, null);
		}

		@Override
		protected final Object doInBackground(String... params) {
			if (cache != null) {
				// An explicit key wins; without one the base URL is the cache key.
				String key = entity.key == null ? entity.baseUrl : entity.key;
				String cached = cache.getValidCache(key);
				if (cached != null) {
					LogUtil.d(TAG, "" + key);
					// Parsing happens on the background thread, so only the parsed object reaches
					// the UI thread.
					return entity.parser.parseInBackground(cached);
				}
			}
			return null;
		}
		
		@Override
		protected final void onPostExecute(Object result) {
			// Runs on the UI thread. A cache hit is delivered like a network result; a miss, or a
			// task built without a cache table, is passed to TaskExecutor.put, and its outcome
			// returns through the entity's listener.
			if (result != null) {
				onLoadSuccess(result);
				hideLoadingBar();
				hideLoadingView();
			} else {
				TaskExecutor.put(entity);
			}
		}
	}
}
