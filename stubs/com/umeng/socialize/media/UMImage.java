/*
 * Stand-in for the Umeng social share SDK: an image given by URL. Nothing is downloaded.
 */
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
	private final String url;

	public UMImage(Context context, String url) {
		this.url = url;
	}

	public String toUrl() {
		return url;
	}
}
