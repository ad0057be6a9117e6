/*
 * Base class for the plain list screens. It inflates a layout, layout_base_booklist unless another
 * is passed, and makes the back button call finish. initContent then fills the page. pageName
 * labels the page in MobclickAgent's start and end tracking in onResume and onPause.
 */
package com.ixvilio.kuaikan;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.umeng.analytics.MobclickAgent;

public abstract class BaseListActivity extends FragmentActivity implements View.OnClickListener {
	
	private int layoutResId = 0;
	private String pageName = null;
	
	protected BaseListActivity(int layoutResId, String pageName){
		this.layoutResId = layoutResId;
		this.pageName = pageName;
	}
	
	protected BaseListActivity(String pageName) {
		this(R.layout.layout_base_booklist, pageName);
	}
	
	protected abstract void initContent();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layoutResId);
		findViewById(R.id.top_btn_back).setOnClickListener(this);
		// initContent runs after setContentView, so subclasses can already find tv_top_title and
		// frag_container.
		initContent();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_btn_back:
			finish();
			break;

		default:
			break;
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(pageName);
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(pageName);
		MobclickAgent.onResume(this);
	}
}
