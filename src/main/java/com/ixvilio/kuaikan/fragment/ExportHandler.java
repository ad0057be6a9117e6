/*
 * Shows the export result on the thread the handler was created on. It hides the loading dialog,
 * then toasts success for what 0; for any other code it toasts the book name from obj followed by
 * an export-error notice.
 */
package com.ixvilio.kuaikan.fragment;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.ixvilio.kuaikan.util.LoadingDialog;

final class ExportHandler extends Handler {

    final ExportBooksThread exportThread;

    ExportHandler(ExportBooksThread exportBooksThread) {
        this.exportThread = exportBooksThread;
    }

    @Override
    public final void handleMessage(Message msg) {
        LoadingDialog.hide();
        if (msg.what == 0) {
			Toast.makeText(this.exportThread.owner.getActivity(), "书架导出成功", Toast.LENGTH_SHORT).show();
        } else {
			Toast.makeText(this.exportThread.owner.getActivity(), msg.obj+"导出错误",
					Toast.LENGTH_SHORT).show();
		}
	}
}
