/*
 * Keeps the screen-off timeout choice as an index, read from preferences at class initialization
 * with 3 as the default. The index selects from resource arrays of values and labels. setTimeIndex
 * changes only memory, and save persists it.
 */
package com.ixvilio.kuaikan.settings;

import com.ixvilio.kuaikan.R;
import com.ixvilio.libs.util.ContextUtil;

public final class ScreenOffSettings {
    private static int timeIndex = -1;
    
    private static int[] timeValues = null;
    private static String[] timeLabels = null;
    
    static {
        timeIndex = AppPreferences.getInstance().getInt("screen_off_time");
        if (timeIndex == -1) {
            timeIndex = 3;
        }
        
        // getTimeValue and getTimeLabel index these arrays unchecked, so timeIndex must be below
        // both lengths.
        timeValues = ContextUtil.getAppContext().getResources().getIntArray(R.array.screen_off_time_values);
        timeLabels = ContextUtil.getAppContext().getResources().getStringArray(R.array.screen_off_time_labels);
    }

    public static int getTimeIndex() {
        return timeIndex;
    }
    
    public static void setTimeIndex(int timeIndex) {
        ScreenOffSettings.timeIndex = timeIndex;
    }
    
    public static int getTimeValue() {
        return timeValues[timeIndex];
    }
    
    public static String getTimeLabel() {
        return timeLabels[timeIndex];
    }
    
    public static void save() {
        AppPreferences.getInstance().putInt("screen_off_time", ScreenOffSettings.timeIndex);
    }
}
