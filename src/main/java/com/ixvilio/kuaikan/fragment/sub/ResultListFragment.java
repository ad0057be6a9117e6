/*
 * Shows a grid of hot search words, and opens BookListActivity with a word when it is tapped.
 * loadData and the refresh button both show the loading state and queue one TaskExecutor task.
 * That task's HotWordParser turns the JSON reply into a NameList, which is handed to the inherited
 * resultListener. A successful load replaces the grid's words, and a failure is only logged.
 */
package com.ixvilio.kuaikan.fragment.sub;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.ixvilio.kuaikan.BookListActivity;
import com.ixvilio.kuaikan.R;
import com.ixvilio.kuaikan.adapter.HotWordAdapter;
import com.ixvilio.kuaikan.config.ApiUrls;
import com.ixvilio.kuaikan.entity.NameList;
import com.ixvilio.libs.http.HttpError;
import com.ixvilio.libs.http.ParserFactory;
import com.ixvilio.libs.http.TaskExecutor;
import com.ixvilio.libs.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索页搜索栏下方的热词列表
 */
public class ResultListFragment extends BaseListFragment {
    private final static String logTag = ResultListFragment.class.getName();

    /**
     * Created in initAdapter. It must exist before initViews binds it to the grid, or the grid
     * gets a null adapter.
     */
    private HotWordAdapter adapter = null;

    public ResultListFragment() {
	super(R.layout.fragment_hotword);
    }

    public static ResultListFragment newInstance() {
	return new ResultListFragment();
    }

    @Override
    protected final void initAdapter() {
	adapter = new HotWordAdapter(getActivity());
    }

    @Override
    protected final void initViews(View contentView) {
	GridView gridView = (GridView) contentView.findViewById(R.id.gv_hotword);
	// The fragment itself takes item taps, so onItemClick below handles the grid.
	gridView.setOnItemClickListener(this);
	gridView.setAdapter(adapter);

	contentView.findViewById(R.id.btn_refresh_hotword).setOnClickListener(this);
    }

    @Override
    protected final void loadData() {
	showLoading();
	fetchHotWords();
    }

    private void fetchHotWords() {
	// Every load and refresh fetches a fresh list, because the parser writes nothing to a database
	// to read back later.
	TaskExecutor.put(TaskExecutor.getTaskEntity(ApiUrls.buildUrl(5), resultListener, new HotWordParser()));
    }

    @Override
    protected final void onLoadSuccess(Object object) {
	// A reload replaces the words instead of appending them.
	NameList list = (NameList) object;
	// Clearing before adding means two loads never show their words twice.
	adapter.clearItems();
	if (list.names != null) {
	    adapter.addItems(list.names);
	}
	adapter.notifyDataSetChanged();
    }

    @Override
    protected final void onLoadError(HttpError error) {
	// The failure only reaches the log, and LogUtil writes nothing unless Show_Log is set.
	LogUtil.d(logTag, error.getErrorMsg());
    }

    @Override
    public void onClick(View v) {
	// The base class sees every click first, and only the refresh button is handled here.
	super.onClick(v);

	// 换一批
	if (v.getId() == R.id.btn_refresh_hotword) {
	    showLoading();
	    reload();
	}
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	// The grid's adapter must hold String items. A null word does nothing.
	String word = (String) parent.getAdapter().getItem(position);
	// Searches the word the same way SearchFragment.search does.
	if (word != null) {
	    Intent intent = new Intent(getActivity(), BookListActivity.class);
	    intent.putExtra("word", word);
	    startActivity(intent);
	}
    }

    @Override
    protected final void reload() {
	fetchHotWords();
    }

    /**
     * Parses {"rows":[{"name":"..."},...]} into a NameList; nothing is cached.
     */
    private static final class HotWordParser implements ParserFactory {

	@Override
	public final Object parseInBackground(Object response) {
	    // A null reply parses to null rather than to an empty NameList.
	    if (response == null) return null;

	    try {
		// The reply must be a String; any other type throws ClassCastException, which this catch
		// does not handle.
		JSONObject jsonObj = new JSONObject((String) response);
		return new NameList(jsonObj.optJSONArray("rows"), 0);
	    } catch (JSONException e) {
		e.printStackTrace();
	    }

	    // Malformed JSON also yields null.
	    return null;
	}

	@Override
	public final void writeDbInBackground(String key, Object response, Object obj) {
	}
    }
}
