/*
 * Base for list screens: it reads a category and keyword from the arguments, builds the request
 * URL, binds the shared loading and error views, then lets the subclass create its adapter, wire
 * its views and start loading, in that order. Each load goes through CacheLoadTask, which answers
 * from the cache when it can and otherwise queues a network request whose outcome reaches
 * TaskResultListener. Both paths call onLoadSuccess and toggle the same views, and the loaded flag
 * records whether the last load failed.
 */
package com.ixvilio.kuaikan.fragment.sub;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.ixvilio.kuaikan.R;
import com.ixvilio.kuaikan.config.ApiUrls;
import com.ixvilio.kuaikan.data.BaseCacheTable;
import com.ixvilio.libs.http.HttpError;
import com.ixvilio.libs.http.TaskEntity;
import com.ixvilio.libs.http.TaskExecutor;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixvilio.libs.util.LogUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public abstract class BaseListFragment extends Fragment implements View.OnClickListener,
	AdapterView.OnItemClickListener {
    
    /**
     * Reads and parses a cached response off the main thread; on a miss, with no cache table, or
     * when parsing yields null, onPostExecute hands the entity to TaskExecutor for a network
     * fetch.
     */
    public final class CacheLoadTask extends AsyncTask<String, Integer, Object> {
	private TaskEntity entity = null;
	private BaseCacheTable cache = null;

	public CacheLoadTask(TaskEntity entity, BaseCacheTable cache) {
	    this.entity = entity;
	    this.cache = cache;
	}

	@Override
	protected final void onPostExecute(Object result) {
	    if (result != null) {
		onLoadSuccess(result);

		// 加载成功
		loaded = true;
		loadingBarView.setVisibility(View.GONE);
		hideLoading();
	    } else {
		// 向服务器发起请求
		TaskExecutor.put(entity);
	    }
	}

	@Override
	protected final Object doInBackground(String... params) {
	    Object out = null;

	    if (cache != null) {
		String cachedJson = null;

		// Category 3 reads through getCachedData, every other category through getValidCache, both
		// keyed by the request's base URL.
		if (category == 3) {
		    cachedJson = cache.getCachedData(entity.baseUrl);
		} else {
		    cachedJson = cache.getValidCache(entity.baseUrl);
		}

		if (cachedJson != null) {
		    LogUtil.d(pageName, "从缓存取数据。url=" + entity.baseUrl);

		    out = entity.parser.parseInBackground(cachedJson);
		}
	    }

	    return out;
	}
    }

    private String pageName = null;

    private int layoutId = 0;

    protected int pageNo = 1;
    protected int totalCount = 0;
    protected int loadedCount = 0;
    /**
     * Starts true and is cleared only when TaskResultListener reports a failure; subclasses retry
     * on becoming visible while it is false.
     */
    protected boolean loaded = true;

    /**
     * Stays -1 when the fragment has no arguments, which buildUrl maps to an empty URL.
     */
    protected int category = -1;

    protected String keyword = null;

    protected PullToRefreshListView listView = null;
    protected View errorTipsView = null;
    protected View loadingBarView = null;
    protected View loadingView = null;

    protected TaskEntity.OnResultListener resultListener = new TaskResultListener(this);

    private BaseListFragment(int layoutId, byte nop) {
	this.layoutId = layoutId;
	this.pageName = null;
    }

    protected BaseListFragment(int layoutId) {
	this(layoutId, (byte) 0);
    }

    /**
     * Categories 0, 1 and 2 use their base URL as is; 4 and 11 share the base URL of 4, and 7 has
     * its own, each followed by the keyword URL-encoded as UTF-8 (for example "a b" becomes
     * "a+b"), so these need a non-null keyword. Any other category returns an empty string.
     */
    protected final String buildUrl() {
	String url = "";

	switch (category) {
	case 0:
	    url = ApiUrls.buildUrl(0);
	    break;
	case 1:
	    url = ApiUrls.buildUrl(1);
	    break;
	case 2:
	    url = ApiUrls.buildUrl(2);
	    break;
	case 4:
	case 11:
	    try {
		String paramValue = URLEncoder.encode(keyword, "utf-8");
		url = ApiUrls.buildUrl(4);
		url += paramValue;
	    } catch (UnsupportedEncodingException e) {
		e.printStackTrace();
	    }
	    break;
	case 7:
	    try {
		String paramValue = URLEncoder.encode(keyword, "utf-8");
		url = ApiUrls.buildUrl(7);
		url += paramValue;
	    } catch (UnsupportedEncodingException e) {
		e.printStackTrace();
	    }
	    break;
	default:
	    break;
	}

	return url;
    }

    
    @Override
    public final void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);

	if (getArguments() != null) {
	    // Only categories 0 to 2 get a pageName, so the others skip the analytics calls in onPause
	    // and onResume.
	    category = getArguments().getInt("tag");
	    keyword = getArguments().getString("keyword");

	    switch (category) {
	    case 0:
		pageName = "recommend";
		break;
	    case 1:
		pageName = "hot";
		break;
	    case 2:
		pageName = "finish";
		break;

	    default:
		break;
	    }
	}
    }

    
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	View view = inflater.inflate(layoutId, container, false);

	// These must be found before the subclass hooks run, because loadData may call showLoading,
	// which touches them.
	errorTipsView = view.findViewById(R.id.btn_load_error_tips);
	errorTipsView.setOnClickListener(this);

	loadingView = view.findViewById(R.id.pb_loading);
	loadingBarView = view.findViewById(R.id.layout_loading_bar);

	initAdapter();
	initViews(view);
	loadData();

	return view;
    }

    
    @Override
    public void onClick(View v) {
	if (v.getId() == R.id.btn_load_error_tips) {
	    pageNo = 1;

	    showLoading();

	    Handler handler = new Handler();
	    // reload runs 500 ms later on the main thread's queue, after pageNo was reset to 1.
	    handler.postDelayed(new RefreshRunnable(this), 500);
	}
    }

    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    
    @Override
    public final void onPause() {
	super.onPause();

	if (pageName != null) {
	    MobclickAgent.onPageEnd(pageName);
	}
    }

    
    @Override
    public final void onResume() {
	super.onResume();

	if (pageName != null) {
	    MobclickAgent.onPageStart(pageName);
	}
    }

    protected abstract void initAdapter();

    protected abstract void initViews(View contentView);

    protected abstract void loadData();

    protected abstract void reload();

    protected abstract void onLoadSuccess(Object object);

    protected abstract void onLoadError(HttpError error);

    protected final void showLoading() {
	errorTipsView.setVisibility(View.GONE);
	loadingView.setVisibility(View.VISIBLE);
	loadingBarView.setVisibility(View.VISIBLE);
    }

    /**
     * Package-private so TaskResultListener can call it; it hides only the bar.
     */
    void hideLoading() {
	loadingBarView.setVisibility(View.GONE);
    }
}
