/*
 * Settings screen. It shows the disk cache size, a checkbox for update notifications stored as 1
 * or 0 in AppPreferences, and entries for sharing the app, the disclaimer and help pages, feedback
 * and clearing the cache. Clearing goes through a confirm dialog whose listeners are sibling
 * classes, and ClearCacheHandler calls updateCacheSize back when the clear ends. The size label is
 * also refreshed when views are bound and each time the page becomes visible to the user.
 */
package com.ixvilio.kuaikan.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.ixvilio.kuaikan.MianzeActivity;
import com.ixvilio.kuaikan.R;
import com.ixvilio.kuaikan.config.BlacklistManager;
import com.ixvilio.kuaikan.data.DiskBookCache;
import com.ixvilio.kuaikan.settings.AppPreferences;
import com.ixvilio.kuaikan.settings.ShareHelper;
import com.ixvilio.libs.util.DialogUtil;
import com.ixvilio.libs.util.TextUtil;
import com.umeng.fb.FeedbackAgent;

public class SettingFragment extends BaseFragment {
	
	private static final String TAG = BookManageFragment.class.getName();
	private TextView cacheSizeText  = null;
	/**
	 * Created and synced in onCreate, then used by the feedback entry in onClick.
	 */
	FeedbackAgent feedbackAgent  = null;

	public SettingFragment() {
		super(R.layout.layout_setting, TAG);
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Built in onCreate because it needs the activity, which is not attached when fields are
		// set up at construction.
		feedbackAgent = new FeedbackAgent(this.getActivity());
		this.feedbackAgent.sync();
	}
	
	@Override
	protected final void bindViews(View view) {
		((TextView) view.findViewById(R.id.tv_top_title)).setText(R.string.title_setting);
		// Any stored value other than 1 leaves the box unchecked.
		int enableUpdateNotify = AppPreferences.getInstance().getInt(
				"enable_update_notify");
		CheckBox cbEnableNotification = (CheckBox) view
				.findViewById(R.id.cb_update_notify);
		cbEnableNotification.setChecked(enableUpdateNotify == 1);
		// The listener is attached after setChecked, so setting the starting state does not write
		// the preference back.
		cbEnableNotification.setOnCheckedChangeListener(this);

		view.findViewById(R.id.tv_share_app).setOnClickListener(this);
		view.findViewById(R.id.tv_mianze).setOnClickListener(this);
		view.findViewById(R.id.tv_clear_cache).setOnClickListener(this);
		view.findViewById(R.id.tv_feedback).setOnClickListener(this);
		view.findViewById(R.id.tv_help).setOnClickListener(this);
		
		cacheSizeText = ((TextView) view.findViewById(R.id.tv_used_size));	
		this.updateCacheSize();
	}
	
	/**
	 * Package-visible so that ClearCacheHandler can refresh the label after a clear.
	 */
	final void updateCacheSize() {
        // The text view is null until bindViews runs, and visibility changes may come earlier.
        if (cacheSizeText != null){
            	// cache size in megabytes
            	double d = DiskBookCache.getInstance().getSize() / 1024.0d / 1024.0d;
            	float size = (float) d;
                String szStored = super.getString(R.string.txt_cache_size);
				// For example, 5,242,880 from getSize gives 5.00, which replaces %d in the
				// template. String.format uses the default locale, so the decimal separator may be
				// a comma.
				szStored = szStored.replace("%d",
                    String.format("%.2f", Float.valueOf(size)));
                this.cacheSizeText.setText(szStored);
        }
	}
	
	@Override
	public void onClick(View v) {
	    String shareInfo, downloadUrl;
		switch (v.getId()) {
		case R.id.tv_share_app:
			shareInfo = super.getString(R.string.share_info);
			downloadUrl = BlacklistManager.getInstance().getDownloadUrl();
			String info = shareInfo;
		    // The download link is appended only when it passes the URL check; otherwise only the
		    // share text is sent.
		    if (TextUtil.isValidUrl(downloadUrl)) {
			     info += "【下载地址】" + downloadUrl;
		    }
		    ShareHelper.share(getActivity(), info);
			break;
		case R.id.tv_mianze:
			// The disclaimer and help entries open the same activity and differ only in the from
			// extra, mianze or help.
			Intent iMz = new Intent(getActivity(), MianzeActivity.class);
			iMz.putExtra("from", "mianze");
			this.startActivity(iMz);
			break;						
		case R.id.tv_feedback:
			feedbackAgent.startFeedbackActivity();
			break;
		case R.id.tv_help:
			Intent iHelp = new Intent(getActivity(), MianzeActivity.class);
			iHelp.putExtra("from", "help");
			this.startActivity(iHelp);
			break;
		case R.id.tv_clear_cache:
			// Cancelable, so the back key dismisses the dialog without clearing; only the positive
			// button starts the clear.
			DialogUtil.getAlertDialog(getActivity(),
					R.style.CustomAlertDialog)
					.setTitle(R.string.dialog_clear_cache_title)
					.setMessage(R.string.dialog_clear_cache_hint)
					.setCancelable(true)
					.setNegativeButton(R.string.dialog_button_cancel,
							new CancelClickListener(this))
					.setPositiveButton(R.string.dialog_clear_cache_ok_button, new ConfirmClearListener(this))
					.create().show();
			break;
		}
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.cb_update_notify:
			// Saved as 1 or 0 to match the read in bindViews.
			AppPreferences.getInstance().putInt(
					"enable_update_notify",
					isChecked ? 1 : 0);
			break;
		}
	}
	
	@Override
    public final void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only becoming visible triggers a refresh; hiding the page leaves the label as it is.
        if (isVisibleToUser) {
        	this.updateCacheSize();
        }
    }
}
