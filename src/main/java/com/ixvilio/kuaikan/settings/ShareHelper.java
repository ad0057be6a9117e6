/*
 * Builds and caches one social share service from the share SDK. The first call configures it with
 * the platform list, their order, the WeChat and QQ entries and the SSO handlers. Later calls
 * return the cached service and ignore the Activity passed in. share gets the service if needed,
 * sets the text, attaches the image URL from BlacklistManager when it is valid, and opens the
 * share panel.
 */
package com.ixvilio.kuaikan.settings;

import android.app.Activity;

import com.ixvilio.kuaikan.R;
import com.ixvilio.kuaikan.config.BlacklistManager;
import com.ixvilio.libs.util.TextUtil;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.TencentWBSsoHandler;

/**
 * 获得分享服务对象UMSocialService并进行社交分享
 */
public final class ShareHelper {
	/**
	 * Cached across calls, so share content set by one call stays on the service until the next
	 * call replaces it.
	 */
	private static UMSocialService service = null;

	/**
	 * 获取分享服务对象
	 * @param act 如果是第一次调用，必须传入一个Activity对象
	 * @return 分享服务对象
	 */
	public static UMSocialService getSocialService(Activity act) {
		// On the first call act must be non-null, since it supplies resources and the platform
		// setup.
		if (service == null) {
			service = UMServiceFactory.getUMSocialService("com.umeng.share", RequestType.SOCIAL);
			
			// 设置显示的分享平台
			service.getConfig().setPlatforms(SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA,
	                SHARE_MEDIA.TENCENT, SHARE_MEDIA.QQ, SHARE_MEDIA.RENREN, SHARE_MEDIA.DOUBAN, SHARE_MEDIA.EMAIL, SHARE_MEDIA.WEIXIN);
			
			// 设置排序
			service.getConfig().setPlatformOrder(SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA,
					SHARE_MEDIA.TENCENT, SHARE_MEDIA.RENREN, SHARE_MEDIA.DOUBAN, SHARE_MEDIA.EMAIL , SHARE_MEDIA.QQ, SHARE_MEDIA.WEIXIN);

	        // 微信配置信息
			String wchatTitle = act.getResources().getString(R.string.app_title);
			
			// The same id is passed to both the WeChat and WeChat-circle entries.
			String appId = "YOUR_WECHAT_APP_ID";
			// 添加微信平台
			service.getConfig().supportWXPlatform(act, appId, "http://www.umeng.com/social").setWXTitle(wchatTitle);
			
			// 支持微信朋友圈
			service.getConfig().supportWXCirclePlatform(act, appId, "http://www.umeng.com/social").setCircleTitle(wchatTitle);
			
			// 添加QQ支持, 并且设置QQ分享内容的target url
			service.getConfig().supportQQPlatform(act, "http://www.umeng.com/social");
	        
			// 添加SSO的QQ空间
			service.getConfig().setSsoHandler(new QZoneSsoHandler(act));
			
			// 添加SSO的新浪微博
			service.getConfig().setSsoHandler(new SinaSsoHandler());
			
			// 添加SSO的腾讯微博
			service.getConfig().setSsoHandler(new TencentWBSsoHandler());
		}
		
		return service;
	}
	
	/**
	 * 进行社交分享
	 * @param activity 需要的Activity
	 * @param content 需要分享的文本内容
	 */
	public static void share(Activity activity, String content) {
		// Skips the call when a service is already cached; otherwise getSocialService builds it
		// with this Activity.
		if (service == null) {
			service = getSocialService(activity);
		}
		
		service.setShareContent(content);
		
		String image = BlacklistManager.getInstance().getQrCodeUrl();
		// An image is attached only when the URL passes TextUtil's check.
		if (TextUtil.isValidUrl(image)) {
			service.setShareMedia(new UMImage(activity, image));
		}
		
		service.openShare(activity, false);
	}
}
