/*
 * Tracks an index into a fixed table of nine sizes, 14 to 30 in steps of 2, with index 3 (size 20)
 * as the default. getFontSize clamps the index and scales the size by SCALED_DENSITY. changeSize
 * steps the index by one within the bounds, and save persists it.
 */
package com.ixvilio.kuaikan.settings;

import com.ixvilio.libs.util.DeviceUtil;

public final class FontSizeSettings {
    private final static float[] sizes = new float[] {14, 16, 18, 20, 22, 24, 26, 28, 30};
    private static int size = 0;
    
    static {
        size = AppPreferences.getInstance().getInt("font_size");
        if (size == -1) {
            size = 3;
        }
    }

    public static boolean isMinSize() {
        return size == 0;
    }
    
    public static boolean isMaxSize() {
        return size == sizes.length - 1;
    }
    
    public static float getFontSize() {
        // The clamp writes back into size; e.g. index 3 at density 2.0 returns 20 × 2.0 = 40.
        if (size >= sizes.length) {
            size = sizes.length - 1;
        } else if (size < 0) {
            size = 0;
        }
        
        return sizes[size] * DeviceUtil.SCALED_DENSITY;
    }
    
    /**
     * Any direction other than 0 or 1 leaves the size unchanged.
     */
    public static void changeSize(int direction) { // 0: 缩小, 1: 放大
        if (direction == 0 && !isMinSize()) {
            size--;
        } else if (direction == 1 && !isMaxSize()) {
            size++;
        }
    }
    
    public static void save() {
        AppPreferences.getInstance().putInt("font_size", size);
    }
}
