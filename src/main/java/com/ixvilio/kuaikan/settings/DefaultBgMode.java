/*
 * Default background index: the ordinal of BG_MODE_HUYAN, its first constant, which is 0.
 */
package com.ixvilio.kuaikan.settings;

public final class DefaultBgMode {
    // 默认护眼
    public static final int defaultBgMode = ReadModeSettings.BgMode.BG_MODE_HUYAN.ordinal();
}
