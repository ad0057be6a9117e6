/*
 * Keeps the reading background as an index plus a separate night-mode flag, both read from
 * preferences at class initialization and written back by save. The index maps to the BgMode enum
 * and to parallel resource tables in enum order. Setters change memory only.
 */
package com.ixvilio.kuaikan.settings;

import com.ixvilio.kuaikan.R;

public final class ReadModeSettings {
    public static enum BgMode {
        BG_MODE_HUYAN,
        BG_MODE_BROWN,
        BG_MODE_BOOK,
        BG_MODE_NIGHT,
        BG_MODE_NIGHT2;
        
        /**
         * Indices 0 to 3 map directly; every other value, e.g. 4, 7 or -2, yields BG_MODE_NIGHT2.
         */
        public static BgMode fromIndex(int rdmode) {
            BgMode bgMode;
            switch (rdmode) {
                case 0: {
                    bgMode = BG_MODE_HUYAN;
                    break;
                }
                    
                case 1: {
                    bgMode = BG_MODE_BROWN;
                    break;
                }
                    
                case 2: {
                    bgMode = BG_MODE_BOOK;
                    break;
                }
                    
                case 3: {
                    bgMode = BG_MODE_NIGHT;
                    break;
                }

                default: {
                    bgMode = BG_MODE_NIGHT2;
                    break;
                }
            }
            
            return bgMode;
        }
    }
    
    private static int readMode = -1;
    private static int nightMode = -1; // 是否夜间模式, 0: 否; 1:是
    
    /**
     * Only four entries, so getRadioId needs readMode from 0 to 3, while the tables below have
     * five.
     */
    private static final int[] radioIds = new int[] {R.id.rb_mode_huyan, R.id.rb_mode_brown, R.id.rb_mode_book, R.id.rb_mode_night};
    /**
     * Entry i matches ordinal i; e.g. ordinal 1 (BROWN) selects the paper drawable, the brown
     * background color and the brown text color.
     */
    private static final int[] backgrounds = new int[] {R.color.read_mode_huyan_bg_color, R.drawable.paper, R.drawable.mode_bg_book, R.drawable.mode_bg_night, R.color.read_mode_night2_bg_color};
    private static final int[] bgColors = new int[] {R.color.read_mode_huyan_bg_color, R.color.read_mode_brown_bg_color, R.color.read_mode_white_bg_color, R.color.read_mode_night_bg_color, R.color.read_mode_night2_bg_color};
    private static final int[] textColors = new int[] {R.color.read_mode_green_text_color, R.color.read_mode_brown_text_color, R.color.read_mode_white_text_color, R.color.read_mode_night_text_color, R.color.read_mode_night2_text_color};

    static {
        readMode = AppPreferences.getInstance().getInt("read_mode");
        if (readMode == -1) {
            // Without a stored value the mode is the default ordinal 0, BG_MODE_HUYAN.
            readMode = DefaultBgMode.defaultBgMode;
        }
        
        nightMode = AppPreferences.getInstance().getInt("night_mode");
        if (nightMode == -1) {
            nightMode = 0;
        }
    }

    public static void turnOffNightMode() {
        ReadModeSettings.nightMode = 0;
    }

    public static boolean isNightMode() {
        return nightMode == 1;
    }

    public static void toggleNightMode() {
        // Any value other than 1 counts as off, so toggling from it sets 1.
        if (isNightMode()) {
            nightMode = 0;
        } else {
            nightMode = 1;
        }
    }
    
    public static BgMode getBgMode() {
        return BgMode.fromIndex(readMode);
    }
    
    public static void setBgMode(BgMode bgMode) {
        readMode = bgMode.ordinal();
    }
    
    public static int getRadioId() {
        return radioIds[readMode];
    }

    /**
     * These take an explicit mode index rather than readMode; valid indices are 0 to 4.
     */
    public static int getBackground(int currentMode) {
        return backgrounds[currentMode];
    }
    
    public static int getBgColor(int currentMode) {
        return bgColors[currentMode];
    }
    
    public static int getTextColor(int currentMode) {
        return textColors[currentMode];
    }
    
    /**
     * Persists both values; the flag and the background index are stored under separate keys.
     */
    public static void save() {
        AppPreferences.getInstance().putInt("night_mode", nightMode);
        AppPreferences.getInstance().putInt("read_mode", readMode);
    }
}
