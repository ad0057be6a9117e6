/*
 * Stand-in for the Umeng social share SDK: the share service. Instead of the share board,
 * openShare logs the share text, the image URL and the offered platforms.
 */
package com.umeng.socialize.controller;

import android.app.Activity;
import android.util.Log;

import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.media.UMImage;

import java.util.Arrays;

public class UMSocialService {
	private static final String TAG = "UmengStandIn";
	private final SocializeConfig config = new SocializeConfig();
	private String content = null;
	private UMImage media = null;

	public SocializeConfig getConfig() {
		return config;
	}

	public void setShareContent(String content) {
		this.content = content;
	}

	public void setShareMedia(UMImage media) {
		this.media = media;
	}

	/**
	 * forceLogin is ignored; the SDK would demand login first.
	 */
	public void openShare(Activity activity, boolean forceLogin) {
		Log.i(TAG, "openShare text: " + content);
		Log.i(TAG, "openShare image: " + (media == null ? null : media.toUrl()));
		Log.i(TAG, "openShare platforms: " + Arrays.toString(config.getPlatforms()));
	}
}
