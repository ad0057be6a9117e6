/*
 * Screen for reading preferences: full-screen mode and volume-key flipping as checkboxes, plus
 * flip mode and screen-off time chosen through single-choice dialogs. Each change is written to
 * preferences at once and ORs a bit into resultFlags, which is sent back through setResult so the
 * caller can tell what changed. The dialogs' listeners update the two label fields and call
 * addResultFlag from outside this class.
 */
package com.ixvilio.kuaikan;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.ixvilio.kuaikan.settings.AppPreferences;
import com.ixvilio.kuaikan.settings.FlipperModeSettings;
import com.ixvilio.kuaikan.settings.ScreenOffSettings;
import com.ixvilio.libs.util.DialogUtil;

public class ReadSettingActivity extends FragmentActivity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	private final String TAG = ReadSettingActivity.class.getName();

	/**
	 * The label fields are package-visible so the dialog listeners can refresh them after a
	 * choice.
	 */
	TextView flipperModeText = null;
	TextView screenCloseTimeText = null;
	/**
	 * Starts at 1, so every result this screen sets has bit 1 on, plus a bit for each kind of
	 * change.
	 */
	private int resultFlags = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_read_setting);

		TextView title = (TextView) findViewById(R.id.tv_top_title);
		title.setText(R.string.title_read_setting);
		View backBtn = findViewById(R.id.top_btn_back);
		backBtn.setOnClickListener(this);
		findViewById(R.id.layout_flipper_mode).setOnClickListener(this);
		findViewById(R.id.layout_screen_close_time).setOnClickListener(this);

		CheckBox cb = (CheckBox) findViewById(R.id.cb_enable_fullscreen);
		// The check state is restored before the listener is attached, so restoring does not fire
		// onCheckedChanged or add result flags.
		restoreCheckState(cb, R.id.cb_enable_fullscreen);
		cb.setOnCheckedChangeListener(this);
		
		cb = (CheckBox) findViewById(R.id.cb_volumn_clip);
		restoreCheckState(cb, R.id.cb_volumn_clip);
		cb.setOnCheckedChangeListener(this);
		
		flipperModeText = (TextView) findViewById(R.id.tv_flipper_mode);
		screenCloseTimeText = (TextView) findViewById(R.id.tv_screen_close_time);

		flipperModeText.setText(FlipperModeSettings.getModeLabel());
		screenCloseTimeText.setText(ScreenOffSettings.getTimeLabel());
	}

	/**
	 * 从Preferences中读取CheckBox的选中状态
	 */
	private static void restoreCheckState(final CheckBox cb, final int id) {
		if(id == R.id.cb_enable_fullscreen) {
			int fullscreen = AppPreferences.getInstance().getInt(
					"enable_full_screen");
			// A stored -1 counts as 1, so the box is checked; any other value besides 1, such as
			// 0, leaves it unchecked.
			cb.setChecked((fullscreen == -1 ? 1 : fullscreen) == 1);
		} else if(id == R.id.cb_volumn_clip) {
			int volumn = AppPreferences.getInstance().getInt(
					"enable_volumn_flip");
			cb.setChecked((volumn == -1 ? 1 : volumn) == 1);
		}
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		final int id = buttonView.getId();
		// Stored as 1 or 0, which restoreCheckState reads back: 1 is checked, 0 is unchecked.
		final int value = isChecked ? 1 : 0;
		if (id == R.id.cb_enable_fullscreen) {
			AppPreferences.getInstance().putInt(
					"enable_full_screen", value);
			addResultFlag(2);
		} else if(id == R.id.cb_volumn_clip) {
			AppPreferences.getInstance().putInt(
					"enable_volumn_flip", value);
			addResultFlag(4);
		}
	}

	@Override
	public void onClick(View v) {
		final int id = v.getId();
		if (id == R.id.top_btn_back) {
			finish();
		} else if (id == R.id.layout_screen_close_time) {
			// The current index is passed as checkedItem so the dialog opens with the saved choice
			// selected.
			final int checkedItem = ScreenOffSettings.getTimeIndex();
			DialogUtil
					.getAlertDialog(this, R.style.CustomAlertDialog)
					.setTitle(R.string.dialog_title_screen_off_time)
					.setCancelable(true)
					.setSingleChoiceItems(R.array.screen_off_time_labels,
							checkedItem, new ScreenOffTimeListener(this))
					.setNegativeButton(R.string.dialog_button_cancel,
							new ScreenOffCancelListener(this)).create().show();
		} else if(id == R.id.layout_flipper_mode) {
			final int checkedItem = FlipperModeSettings.getMode();
			DialogUtil
					.getAlertDialog(this, R.style.CustomAlertDialog)
					.setTitle(R.string.dialog_title_read_flipper_mode)
					.setCancelable(true)
					.setSingleChoiceItems(R.array.read_flipper_mode_labels,
							checkedItem, new FlipperModeListener(this))
					.setNegativeButton(R.string.dialog_button_cancel,
							new FlipperModeCancelListener(this)).create().show();
		}
	}

	/**
	 * Bits only accumulate; repeating a flag changes nothing. For example, toggling full screen
	 * and then choosing a flip mode gives 1 | 2 | 8 = 11. setResult runs on every call, so the
	 * result is current whenever the screen finishes.
	 */
	void addResultFlag(int flag) {
		resultFlags |= flag;
		setResult(resultFlags);
	}
}
