/*
 * Keeps the prefetch mode index, read from preferences at class initialization with 0 as the
 * default. setMode persists the index immediately. getModeValue loads its resource array on the
 * first call and then indexes it with mode.
 */
package com.ixvilio.kuaikan.settings;

import com.ixvilio.kuaikan.R;
import com.ixvilio.libs.util.ContextUtil;

public final class PrefetchSettings {
    private static int mode = -1;
    
    private static int[] modeValues = null; 

    static {
        mode = AppPreferences.getInstance().getInt("prefetch_mode");
        if (mode == -1) {
            mode = 0;
        }
    }

    public static void setMode(int mode) {
        PrefetchSettings.mode = mode;
        AppPreferences.getInstance().putInt("prefetch_mode", PrefetchSettings.mode);
    }

    public static int getMode() {
        return mode;
    }
    
    /**
     * 返回预读模式对应的值
     */
    public static int getModeValue() {
    	// The array is loaded once and reused; mode must be below its length.
    	if (modeValues == null) {
    		modeValues = ContextUtil.getAppContext().getResources().getIntArray(R.array.prefetch_setting_values);
    	}
        
    	return modeValues[mode];
    }
}
