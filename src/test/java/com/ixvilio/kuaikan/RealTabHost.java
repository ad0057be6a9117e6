package com.ixvilio.kuaikan;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Replaces Robolectric's stand-ins for TabHost and its TabSpec, so that the platform's own TabHost
 * runs: its tab indicators show and can be tapped, and the first added tab becomes the current
 * one, as on a device.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {
	/**
	 * Declares no methods, so every TabSpec call runs the platform's own code, as the class
	 * comment above relies on.
	 */
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}
}
