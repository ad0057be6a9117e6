/*
 * Keeps the chosen page-flip mode as an index that is read from preferences when the class
 * initializes, with 0 as the default. The index selects from two resource arrays, one of values
 * and one of labels. setMode changes only memory, and save persists the index.
 */
package com.ixvilio.kuaikan.settings;

import com.ixvilio.kuaikan.R;
import com.ixvilio.libs.util.ContextUtil;

public final class FlipperModeSettings {
    private static int mode = -1;
    
    private static int[] modeValues = null;
    private static String[] modeLabels = null;
    
    static {
        mode = AppPreferences.getInstance().getInt("read_flipper_mode");
        if (mode == -1) {
            mode = 0;
        }
        
        // getModeValue and getModeLabel index these arrays with mode unchecked, so mode must be
        // below both arrays' lengths.
        modeValues = ContextUtil.getAppContext().getResources().getIntArray(R.array.read_flipper_mode_values);
        modeLabels = ContextUtil.getAppContext().getResources().getStringArray(R.array.read_flipper_mode_labels);
    }

    public static int getMode() {
        return mode;
    }
    
    public static void setMode(int mode) {
        FlipperModeSettings.mode = mode;
    }
    
    public static int getModeValue() {
        return modeValues[mode];
    }
    
    public static String getModeLabel() {
        return modeLabels[mode];
    }
    
    public static void save() {
        AppPreferences.getInstance().putInt("read_flipper_mode", FlipperModeSettings.mode);
    }
}
