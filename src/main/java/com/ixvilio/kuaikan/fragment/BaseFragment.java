/*
 * Base for fragments that inflate a fixed layout and report page start and end to MobclickAgent.
 * onCreateView inflates the constructor's layout, then calls bindViews and then setupViews, which
 * subclasses override. onResume and onPause are final, so each reported page start gets a matching
 * end. Click and checked-change handlers are empty defaults.
 */
package com.ixvilio.kuaikan.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.umeng.analytics.MobclickAgent;

public abstract class BaseFragment extends Fragment 
			implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	private String pageName = null;
	private int layoutId = 0;

	/**
	 * Call MobclickAgent.onPageEnd() if pageName not null
	 */
	@Override
	public final void onPause() {
		super.onPause();
		if(pageName != null) {
			MobclickAgent.onPageEnd(pageName);
		}
	}

	/**
	 * Call MobclickAgent.onPageStart() if pageName not null
	 */
	@Override
	public final void onResume() {
		super.onResume();
		if(pageName != null) {
			MobclickAgent.onPageStart(pageName);
		}
	}

	/**
	 * layoutResId must be a layout resource id, since onCreateView inflates it. A null pageName
	 * turns analytics reporting off.
	 */
	protected BaseFragment(int layoutResId, String pageName) {
		super();
		this.layoutId = layoutResId;
		this.pageName = pageName;
	}

	@Override
	public void onCheckedChanged(CompoundButton btn, boolean checked) {}

	@Override
	public void onClick(View view) {}

	protected void bindViews(View mainView) {}

	protected void setupViews(LayoutInflater inflater, View mainView) {}

	/**
	 * Inflates the layout and lets subclasses bind and set up its views.
	 */
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		final View view = inflater.inflate(layoutId, group, false);
		bindViews(view);
		setupViews(inflater, view);
		return view;
	}

}
