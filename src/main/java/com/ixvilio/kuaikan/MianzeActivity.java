/*
 * Shows one of two static text pages: the help title and content when the from extra equals help,
 * ignoring case, and otherwise the mianze texts. The back button gets a BackClickListener.
 */
package com.ixvilio.kuaikan;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

public class MianzeActivity extends FragmentActivity {

	private final String pageName = MianzeActivity.class.getName();  
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_mianze);
		Intent intent = getIntent();
		String from = intent.getStringExtra("from");
		// A null extra falls to the else branch, because the literal is the receiver.
		if ("help".equalsIgnoreCase(from)) {
			((TextView)findViewById(R.id.tv_top_title)).setText(R.string.help_title);
			((TextView)findViewById(R.id.tv_help_content)).setText(R.string.help_content);
		} else {
			((TextView)findViewById(R.id.tv_top_title)).setText(R.string.mianze_title);
			((TextView)findViewById(R.id.tv_help_content)).setText(R.string.mianze_content);
		}
		findViewById(R.id.top_btn_back).setOnClickListener(new BackClickListener(this));
	}
}
