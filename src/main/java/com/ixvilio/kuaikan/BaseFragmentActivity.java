/*
 * Base activity for pages that load data and then show it, with a shared spinner, loading bar and
 * retry tip. onCreate inflates the subclass layout and finds those three views, then calls
 * initViews, initListeners and loadData in that order. A load ends in onTaskSucceeded or
 * onTaskFailed; each runs the subclass hook first, then sets loadSucceeded and the view
 * visibilities. LoadTask can parse a cached copy on a background thread before it hands the
 * request to TaskExecutor. resultListener is built per instance for subclasses to pass into their
 * TaskEntity.
 */
package com.ixvilio.kuaikan;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.ixvilio.kuaikan.data.BaseCacheTable;
import com.ixvilio.libs.http.HttpError;
import com.ixvilio.libs.http.TaskEntity;
import com.ixvilio.libs.http.TaskExecutor;
import com.ixvilio.libs.util.LogUtil;

/**
 * 带加载进度与错误提示视图的Activity基类。
 *
 */
public abstract class BaseFragmentActivity extends FragmentActivity implements View.OnClickListener {

	private static final String TAG = BaseFragmentActivity.class.getName();

	protected View errorTipsView = null;

	protected View loadingBarView = null;

	protected View loadingView = null;

	protected boolean loadSucceeded = true;

	protected TaskEntity.OnResultListener resultListener = null;

	private int layoutResId = 0;

	protected BaseFragmentActivity(int layoutResId) {
		this.layoutResId = layoutResId;
		resultListener = new ResultListener(this);
	}

	protected abstract void reload();

	protected abstract void onLoadFailed(HttpError error);

	protected abstract void onLoadSucceeded(Object obj);

	protected abstract void initViews();

	protected abstract void initListeners();

	protected abstract void loadData();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layoutResId);
		// Every subclass layout must contain btn_load_error_tips, pb_loading and
		// layout_loading_bar; if one is absent its field is null and the first call on it throws.
		errorTipsView = findViewById(R.id.btn_load_error_tips);
		errorTipsView.setOnClickListener(this);
		loadingView = findViewById(R.id.pb_loading);
		loadingBarView = findViewById(R.id.layout_loading_bar);
		// The hooks run only after the three views are found, so loadData can already call
		// showLoading or hideLoading.
		initViews();
		initListeners();
		loadData();
	}

	/**
	 * 加载失败：显示错误提示
	 */
	final void onTaskFailed(HttpError error) {
		// The subclass hook runs before loadSucceeded changes, so inside it the flag still holds
		// the previous outcome.
		onLoadFailed(error);
		loadSucceeded = false;
		// hideLoading hides the bar, and the next lines show it again, so after a failure the bar
		// is visible with the spinner gone and the error tips shown.
		hideLoading();
		loadingView.setVisibility(View.GONE);
		loadingBarView.setVisibility(View.VISIBLE);
		errorTipsView.setVisibility(View.VISIBLE);
	}

	/**
	 * 加载成功：隐藏加载进度
	 */
	final void onTaskSucceeded(Object result) {
		onLoadSucceeded(result);
		loadSucceeded = true;
		hideLoadingBar();
		hideLoading();
	}

	protected final void hideLoadingBar() {
		loadingBarView.setVisibility(View.GONE);
	}

	protected final void showLoading() {
		errorTipsView.setVisibility(View.GONE);
		loadingView.setVisibility(View.VISIBLE);
		loadingBarView.setVisibility(View.VISIBLE);
	}

	/**
	 * Hides only the bar layout; the spinner and the error tips keep their visibility.
	 */
	protected final void hideLoading() {
		loadingBarView.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_load_error_tips:
			// The tip is swapped for the spinner at once, and RetryRunnable runs 500 ms later on a
			// Handler created here on the main thread.
			showLoading();
			//延迟500ms刷新页面
			new Handler().postDelayed(new RetryRunnable(this), 500);
			break;
		default:
			break;
		}
	}

	/**
	 * 异步任务，优先从本地缓存加载数据，无有效缓存时提交网络请求
	 *
	 */
	final class LoadTask extends AsyncTask<String, Integer, Object> {

		private TaskEntity taskEntity = null;
		private BaseCacheTable bookCache = null;

		/**
		 * @return 缓存数据的解析结果，无有效缓存时为null
		 */
		@Override
		protected final Object doInBackground(String... url) {
			Object result = null;
			String jsonData;
			// The cache is read only when bookCache is set; otherwise the result stays null.
			if (bookCache != null) {
				//读取有效缓存并解析
				jsonData = bookCache.getValidCache(taskEntity.baseUrl);
				if (jsonData != null) {
					LogUtil.d(TAG, "从缓存取数据。url="+taskEntity.baseUrl);
					result = taskEntity.parser.parseInBackground(jsonData);
				}
			}
			return result;
		}

		public LoadTask(TaskEntity taskEntity) {
			this(taskEntity,(byte)0);
		}
		private LoadTask(TaskEntity taskEntity, byte type) {
			bookCache = null;
			this.taskEntity = taskEntity;
		}

		@Override
		protected final void onPostExecute(Object result) {
			// Runs on the main thread. A parsed cache hit goes straight to onTaskSucceeded, while
			// a null result, including every case with no cache set, submits the task to
			// TaskExecutor.
			if (result != null) {
				onTaskSucceeded(result);
			} else {
				TaskExecutor.put(taskEntity);
			}
		}

	}
}
