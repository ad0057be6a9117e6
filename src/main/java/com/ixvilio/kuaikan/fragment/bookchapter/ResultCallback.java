/*
 * Turns task outcomes into calls on the owning BaseListFragment. A parsed object goes to
 * onLoadSuccess; anything else ends in onLoadError with the error tip shown.
 */
package com.ixvilio.kuaikan.fragment.bookchapter;

import android.view.View;

import com.ixvilio.libs.http.HttpError;
import com.ixvilio.libs.http.TaskEntity;

final class ResultCallback implements TaskEntity.OnResultListener {
	
	final BaseListFragment fragment;
	
	ResultCallback(BaseListFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public final void onResult(TaskEntity entity) {
		if (entity.outObject != null) {
			fragment.onLoadSuccess(entity.outObject);
			fragment.hideLoadingBar();
			fragment.hideLoadingView();
		} else {
			// A finished task with no parsed object is treated as a failure with HTTP_NO_RESULT.
			HttpError e = new HttpError(HttpError.HTTP_NO_RESULT, "no result");
			fragment.onLoadError(e);
			fragment.hideLoadingView();
			fragment.progressBar.setVisibility(View.GONE);
			// The bar is shown again right after being hidden, now holding only the error tip,
			// which the user taps to retry.
			fragment.loadingBar.setVisibility(View.VISIBLE);
			fragment.errorTipsView.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public final void onError(TaskEntity entity) {
		HttpError e = entity.errorMsg;
		fragment.onLoadError(e);
		fragment.hideLoadingView();
		fragment.progressBar.setVisibility(View.GONE);
		fragment.loadingBar.setVisibility(View.VISIBLE);
		fragment.errorTipsView.setVisibility(View.VISIBLE);
	}
}
