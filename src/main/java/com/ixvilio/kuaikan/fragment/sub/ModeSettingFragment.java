/*
 * Reader settings panel for font size, screen brightness, the follow-system brightness option and
 * the background mode. The host activity must implement ModeSettingListener, checked in onAttach,
 * and receives font size and background mode changes, while brightness is applied to the activity
 * through ScreenUtil. onCreateView only looks up the widgets; initViews, which restores the stored
 * values and attaches the listeners, must be called after it. The three settings stores are
 * written out in onDestroy.
 */
package com.ixvilio.kuaikan.fragment.sub;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import com.ixvilio.kuaikan.R;
import com.ixvilio.kuaikan.settings.BrightnessSettings;
import com.ixvilio.kuaikan.settings.FontSizeSettings;
import com.ixvilio.kuaikan.settings.ReadModeSettings;
import com.ixvilio.kuaikan.settings.ReadModeSettings.BgMode;
import com.ixvilio.libs.util.ScreenUtil;

public class ModeSettingFragment extends Fragment implements View.OnClickListener {

    public interface ModeSettingListener {

        /**
         * Receives the current font size, sent from refreshFontButtons
         * after every size change and once at init.
         */
        public void onFontSizeChanged(float fontSize);

        /**
         * Receives the mode of the checked radio button; restoring the stored choice in initViews
         * does not send it.
         */
        public void onBgModeChanged(BgMode bgMode);
    }

    /**
     * Holds the widgets looked up in onCreateView; it is null until then, so initViews must not
     * run earlier.
     */
    final class ModeSettingViews {
        Button fontDecButton;
        Button fontIncButton;
        SeekBar brightnessBar;
        RadioGroup modeGroup;
        RadioButton selectedModeButton;
        CheckBox systemBrightCheck;
    }

    ModeSettingViews views = null;
    private ModeSettingListener listener = null;

    
    @Override
    public final void onAttach(Activity activity) {
	super.onAttach(activity);

	try {
	    listener = (ModeSettingListener) activity;
	} catch (ClassCastException e) {
	    // Rethrown with a message naming the activity, so a host without the interface fails at
	    // attach time.
	    throw new ClassCastException(activity.toString()
		    + " must be implement interface OnModeSettingFragmentListener.");
	}
    }

    
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	View contentView = inflater.inflate(R.layout.fragment_read_mode_setting, null);
	// Returning true consumes every touch on the panel so it is not dispatched further, for
	// example to views behind it.
	contentView.setOnTouchListener(new View.OnTouchListener() {

	    @Override
	    public boolean onTouch(View v, MotionEvent event) {
		return true;
	    }
	});

	views = new ModeSettingViews();
	views.brightnessBar = (SeekBar) contentView.findViewById(R.id.read_seekbar_bright);
	views.systemBrightCheck = (CheckBox) contentView.findViewById(R.id.cb_system_bright);
	views.fontDecButton = (Button) contentView.findViewById(R.id.btn_font_dec);
	views.fontIncButton = (Button) contentView.findViewById(R.id.btn_font_inc);
	views.modeGroup = (RadioGroup) contentView.findViewById(R.id.rd_group_setting);
	int checkedRadioId = ReadModeSettings.getRadioId();
	views.selectedModeButton = (RadioButton) contentView.findViewById(checkedRadioId);

	return contentView;
    }

    public final void initViews() {
	refreshFontButtons();

	// In night mode the stored radio is not restored here.
	if (!ReadModeSettings.isNightMode()) {
	    int checkedId = ReadModeSettings.getRadioId();
	    views.modeGroup.check(checkedId);
	}

	views.brightnessBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
	    public void onStopTrackingTouch(SeekBar seekBar) {
	    }

	    public void onStartTrackingTouch(SeekBar seekBar) {
	    }

	    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		BrightnessSettings.setBrightValue(progress);

		applyBrightness(progress);
	    }
	});

	views.systemBrightCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

	    @Override
	    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		BrightnessSettings.setBrightMode(isChecked);

		// Checking the box uses the system default brightness (-1); unchecking restores the stored
		// 0-100 value.
		if (BrightnessSettings.isBrightMode()) {
		    applyBrightness(-1);
		} else {
		    applyBrightness(BrightnessSettings.getBrightValue());
		}
	    }
	});

	views.fontDecButton.setOnClickListener(this);
	views.fontIncButton.setOnClickListener(this);

	// Attached after the stored mode was checked above, so restoring it does not fire a mode
	// change.
	views.modeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

	    @Override
	    public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.rb_mode_huyan:
		    notifyBgMode(BgMode.BG_MODE_HUYAN);
		    break;
		case R.id.rb_mode_brown:
		    notifyBgMode(BgMode.BG_MODE_BROWN);
		    break;
		case R.id.rb_mode_book:
		    notifyBgMode(BgMode.BG_MODE_BOOK);
		    break;
		case R.id.rb_mode_night:
		    notifyBgMode(BgMode.BG_MODE_NIGHT);
		    break;
		default:
		    break;
		}
	    }
	});

	// setProgress runs after the listener is attached, so it may also store and apply the value;
	// setChecked comes last, so a stored follow-system choice can switch to the default brightness
	// after the manual value was applied.
	views.brightnessBar.setProgress(BrightnessSettings.getBrightValue());

	applyBrightness(BrightnessSettings.getBrightValue());

	views.systemBrightCheck.setChecked(BrightnessSettings.isBrightMode());
    }

    private void notifyBgMode(BgMode mode) {
	listener.onBgModeChanged(mode);
    }

    /**
     * A negative value selects the system default; otherwise the 0-100 value is scaled and
     * truncated, for example 50 gives 127.5 and becomes 127.
     */
    private void applyBrightness(int brightValue) {
	if (brightValue < 0) {
	    ScreenUtil.setDefaultScreenBrightness(getActivity());
	} else {
	    // Map the 0-100 setting to the 0-255 screen range
	    int brightValAdap = (int) (brightValue * 2.55);
	    ScreenUtil.setCurrentScreenBrightness(getActivity(), brightValAdap);
	}
    }

    private void changeFontSize(int actionId) {
	FontSizeSettings.changeSize(actionId);

	refreshFontButtons();
    }

    private void refreshFontButtons() {
	float fontSize = FontSizeSettings.getFontSize();

	listener.onFontSizeChanged(fontSize);

	// At the minimum only the decrease button is disabled, at the maximum only the increase
	// button; between them both are enabled.
	if (FontSizeSettings.isMinSize()) {
	    views.fontDecButton.setEnabled(false);
	} else if (FontSizeSettings.isMaxSize()) {
	    views.fontIncButton.setEnabled(false);
	} else {
	    views.fontDecButton.setEnabled(true);
	    views.fontIncButton.setEnabled(true);
	}
    }

    
    @Override
    public void onClick(View view) {
	switch (view.getId()) {
	// 0 decreases, 1 increases the font size
	case R.id.btn_font_dec:
	    changeFontSize(0);
	    break;
	case R.id.btn_font_inc:
	    changeFontSize(1);
	    break;
	case R.id.rb_mode_book:
	    notifyBgMode(BgMode.BG_MODE_BOOK);
	    break;
	case R.id.rb_mode_brown:
	    notifyBgMode(BgMode.BG_MODE_BROWN);
	    break;
	case R.id.rb_mode_huyan:
	    notifyBgMode(BgMode.BG_MODE_HUYAN);
	    break;
	case R.id.rb_mode_night:
	    notifyBgMode(BgMode.BG_MODE_NIGHT);
	    break;
	default:
	    break;
	}
    }

    
    @Override
    public final void onDestroy() {
	super.onDestroy();

	FontSizeSettings.save();
	ReadModeSettings.save();
	BrightnessSettings.save();
    }

}
