/*
 * Delivers a network task's outcome to its fragment. A null output counts as an HTTP_NO_RESULT
 * error; otherwise it follows the same success steps as a cache hit. Failures clear loaded, hide
 * the spinner and show the loading bar and error tips, which the user can tap to retry.
 */
package com.ixvilio.kuaikan.fragment.sub;

import android.view.View;

import com.ixvilio.libs.http.HttpError;
import com.ixvilio.libs.http.TaskEntity;

final class TaskResultListener implements TaskEntity.OnResultListener {
    private final BaseListFragment fragment;

    TaskResultListener(BaseListFragment fragment) {
	this.fragment = fragment;
    }

    @Override
    public final void onResult(TaskEntity entity) {
	if (entity.outObject == null) {
	    showError(new HttpError(HttpError.HTTP_NO_RESULT, "no result"));
	} else {
	    fragment.onLoadSuccess(entity.outObject);

	    // 加载成功
	    fragment.loaded = true;

	    fragment.loadingBarView.setVisibility(View.GONE);
	    fragment.hideLoading();
	}
    }

    @Override
    public final void onError(TaskEntity entity) {
	showError(entity.errorMsg);
    }

    private void showError(HttpError error) {
	fragment.onLoadError(error);

	// 加载失败
	fragment.loaded = false;

	fragment.hideLoading();
	fragment.loadingView.setVisibility(View.GONE);
	fragment.loadingBarView.setVisibility(View.VISIBLE);
	fragment.errorTipsView.setVisibility(View.VISIBLE);
    }
}
