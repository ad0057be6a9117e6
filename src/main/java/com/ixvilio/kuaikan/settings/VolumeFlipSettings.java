/*
 * Volume-key page flipping is on when the stored value is 1 or the key was never stored (-1 counts
 * as 1); any other value turns it off.
 */
package com.ixvilio.kuaikan.settings;

public final class VolumeFlipSettings {
    public static boolean isVolumeFlipEnabled() {
    	int value = AppPreferences.getInstance().getInt("enable_volumn_flip");
    	return (value == -1 ? 1 : value) == 1;
    }
}
