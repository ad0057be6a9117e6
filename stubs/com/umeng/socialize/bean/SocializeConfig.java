/*
 * Stand-in for the Umeng social share SDK: the share service's configuration. Only the offered
 * platforms are kept; the rest is accepted and ignored.
 */
package com.umeng.socialize.bean;

import android.app.Activity;
import android.content.Context;

import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;

public class SocializeConfig {
	private SHARE_MEDIA[] platforms = new SHARE_MEDIA[0];

	public void setPlatforms(SHARE_MEDIA... platforms) {
		this.platforms = platforms;
	}

	public SHARE_MEDIA[] getPlatforms() {
		return platforms;
	}

	public void setPlatformOrder(SHARE_MEDIA... order) {
	}

	public UMWXHandler supportWXPlatform(Context context, String appId, String contentUrl) {
		return new UMWXHandler();
	}

	public UMWXHandler supportWXCirclePlatform(Context context, String appId, String contentUrl) {
		return new UMWXHandler();
	}

	public void supportQQPlatform(Activity activity, String targetUrl) {
	}

	public void setSsoHandler(UMSsoHandler handler) {
	}
}
