/*
 * Shows channel categories in three grids (boy, girl and other), all filled from one request to
 * the URL built for category 3 and routed through CacheLoadTask with the book list cache. No
 * arguments are passed, so category stays -1, the cache is read through getValidCache and no
 * analytics page name is set. A successful load replaces each grid's contents, and tapping an
 * entry opens ClassifyBookActivity for that group.
 */
package com.ixvilio.kuaikan.fragment.sub;

import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.GridView;

import com.ixvilio.kuaikan.ClassifyBookActivity;
import com.ixvilio.kuaikan.R;
import com.ixvilio.kuaikan.adapter.ClassifyAdapter;
import com.ixvilio.kuaikan.config.ApiUrls;
import com.ixvilio.kuaikan.data.BookListTable;
import com.ixvilio.kuaikan.entity.ClassifyEntity;
import com.ixvilio.kuaikan.entity.parser.ClassifyRequest;
import com.ixvilio.libs.http.HttpError;
import com.ixvilio.libs.http.TaskEntity;
import com.ixvilio.libs.http.TaskExecutor;
import com.ixvilio.libs.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 分类界面
 */
public class ClassifyFragment extends BaseListFragment {
    private final static String logTag = ClassifyFragment.class.getName();

    private ClassifyAdapter boyAdapter = null;
    private ClassifyAdapter girlAdapter = null;
    private ClassifyAdapter otherAdapter = null;

    public ClassifyFragment() {
	super(R.layout.fragment_classify);
    }

    public static ClassifyFragment newInstance() {
	return new ClassifyFragment();
    }

    
    @Override
    protected final void initAdapter() {
	boyAdapter = new ClassifyAdapter(getActivity());
	girlAdapter = new ClassifyAdapter(getActivity());
	otherAdapter = new ClassifyAdapter(getActivity());

	LogUtil.d(logTag, "initObject(), from=" + category);
    }

    
    @Override
    protected final void initViews(View contentView) {
	GridView gridView = (GridView) contentView.findViewById(R.id.grid_boy_channel);
	// One item listener serves all three grids; onItemClick tells them apart through the parent's
	// adapter.
	gridView.setOnItemClickListener(this);
	gridView.setAdapter(boyAdapter);

	gridView = (GridView) contentView.findViewById(R.id.grid_girl_channel);
	gridView.setOnItemClickListener(this);
	gridView.setAdapter(girlAdapter);

	gridView = (GridView) contentView.findViewById(R.id.grid_other_channel);
	gridView.setOnItemClickListener(this);
	gridView.setAdapter(otherAdapter);
    }

    
    @Override
    protected final void loadData() {
	// Unlike the book list, the loading views are shown before the first request.
	showLoading();
	fetchChannels();
    }

    private void fetchChannels() {
	TaskEntity taskEntity = TaskExecutor.getTaskEntity(ApiUrls.buildUrl(3),
		resultListener, ClassifyRequest.getInstance(BookListTable.getInstance()));

	CacheLoadTask task = new CacheLoadTask(taskEntity, BookListTable.getInstance());
	task.execute();
    }

    
    @Override
    protected final void onLoadSuccess(Object object) {
	// Each list is looked up by its own key, "sepcialchannel" included as spelled; a missing key
	// passes null to fillAdapter.
	HashMap<String, ArrayList<ClassifyEntity>> result = (HashMap<String, ArrayList<ClassifyEntity>>) object;

	ArrayList<ClassifyEntity> entities = result.get("boychannel");
	fillAdapter(entities, boyAdapter);

	entities = result.get("girlchannel");
	fillAdapter(entities, girlAdapter);

	entities = result.get("sepcialchannel");
	fillAdapter(entities, otherAdapter);
    }

    
    @Override
    protected final void onLoadError(HttpError error) {
	LogUtil.d(error.getErrorMsg());
    }

    private static void fillAdapter(ArrayList<ClassifyEntity> entities, ClassifyAdapter adapter) {
	// Clearing first makes a reload replace the grid's items instead of adding to them.
	adapter.clearItems();
	adapter.addItems(entities);

	adapter.notifyDataSetChanged();
    }

    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	Adapter adapter = parent.getAdapter();

	ClassifyEntity entity = (ClassifyEntity) adapter.getItem(position);
	if (entity != null) {
	    Intent intent = new Intent(getActivity(), ClassifyBookActivity.class);

	    intent.putExtra("name", entity.name);
	    intent.putExtra("groupid", entity.groupId);

	    startActivity(intent);
	}
    }

    
    @Override
    public final void setUserVisibleHint(boolean isVisibleToUser) {
	super.setUserVisibleHint(isVisibleToUser);

	// Retries the channel request when the screen becomes visible after a failed load.
	if (isVisibleToUser && !loaded) {
	    showLoading();
	    fetchChannels();
	}

	LogUtil.d(logTag, "setUserVisibleHint() >>> isVisibleToUser=" + isVisibleToUser + ", from="
		+ category);
    }

    
    @Override
    protected final void reload() {
	// Called by the error-tips click after its delay.
	fetchChannels();
    }
}
