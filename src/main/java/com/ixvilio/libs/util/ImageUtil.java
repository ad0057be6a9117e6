package com.ixvilio.libs.util;

import android.graphics.Bitmap;

public class ImageUtil {
	/**
	 * @return the bitmap scaled to exactly width x height, or null without a bitmap.
	 */
	public static Bitmap imageZoom(Bitmap bitmap, int width, int height) {
		if (bitmap == null) {
			return null;
		}
		// Filtering is on for smoother scaling; the aspect ratio is not kept.
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}
}
