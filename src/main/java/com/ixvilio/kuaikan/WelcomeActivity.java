/*
 * The launch screen. It sets up the thread pool, the image loader with its default cover, and a
 * silent update check. It adds a home-screen shortcut at most once, tracked by the
 * "install_shortcut" preference. It then hands control to WelcomeDelayTask, which later opens the
 * main screen.
 */
package com.ixvilio.kuaikan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import com.ixvilio.kuaikan.settings.AppPreferences;
import com.ixvilio.kuaikan.util.ShortcutHelper;
import com.ixvilio.libs.image.ImageLoader;
import com.ixvilio.libs.util.ThreadPoolUtil;
import com.umeng.update.UmengUpdateAgent;

public class WelcomeActivity extends Activity {//欢迎界面
	private static final String TAG = WelcomeActivity.class.getName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_welcome);
		// The pool is set up here, before the ThreadPoolUtil.execute call at the end of onCreate
		// uses it.
		ThreadPoolUtil.initThreadPool();
		ImageLoader.initInstance(R.drawable.default_cover);
		UmengUpdateAgent.silentUpdate(this);

		boolean doInstallShortcut = AppPreferences.getInstance().getInt(
				"install_shortcut") != 1;
		if (doInstallShortcut) {
			Context ctx = getApplicationContext();

			// 创建快捷方式之前先判断是否已有快捷方式
			if (!ShortcutHelper.hasShortcut(ctx)) {
				// 创建快捷方式
				Intent shortcutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
				// 快捷方式的名称
				shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME,
						ctx.getString(R.string.app_name));
				// 不允许重复创建
				shortcutIntent.putExtra("duplicate", false);
				Parcelable icon = Intent.ShortcutIconResource.fromContext(ctx,
						R.drawable.icon);
				shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
						icon);

				// 下面3行指定启动会话
				Intent actionIntent = new Intent(Intent.ACTION_MAIN);
				actionIntent.addCategory(Intent.CATEGORY_LAUNCHER);
				// The shortcut launches this welcome activity, so startup always goes through this
				// setup.
				actionIntent.setClassName(ctx, WelcomeActivity.class.getName());
				
				// NEW_TASK is needed because the launcher starts the intent from outside the app.
				actionIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED); 
	
				shortcutIntent
						.putExtra(Intent.EXTRA_SHORTCUT_INTENT, actionIntent);
	
				ctx.sendBroadcast(shortcutIntent);
			}
			
			// Set even when a shortcut already existed, so later launches skip both the check and
			// the broadcast.
			AppPreferences.getInstance().putInt(
					"install_shortcut", 1);
		}

		// WelcomeDelayTask waits off the main thread for the root URL and then opens the main screen.
		ThreadPoolUtil.execute(new WelcomeDelayTask(this));
	}
}
