/*
 * Keeps at most one ProgressDialog in a static field. show does nothing while one exists or when
 * context is null; hide dismisses it and clears the field so the next show creates a new one.
 */
package com.ixvilio.kuaikan.util;

import android.app.ProgressDialog;
import android.content.Context;

import com.ixvilio.kuaikan.R;

/** ProgressDialog类的包装 */
public final class LoadingDialog {
	
	private static ProgressDialog dialog = null;
	
	public static void show(Context context, String msg) {
		if (context != null && dialog == null) {
			dialog = ProgressDialog.show(
					context, "", msg);
			
			dialog.setIndeterminateDrawable(context.getResources()
					.getDrawable(R.drawable.spinner));
		}
	}
	
	public static void hide() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}
	
} // End class
