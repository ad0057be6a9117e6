/*
 * Finishes an import on the handler's thread: it reloads the book list so new entries appear,
 * hides the loading dialog, and toasts success for what 0, the only code ImportBooksThread sends.
 */
package com.ixvilio.kuaikan.fragment;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.ixvilio.kuaikan.util.LoadingDialog;

final class ImportHandler extends Handler {

    final ImportBooksThread importThread;

    ImportHandler(ImportBooksThread importBooksThread) {
        this.importThread = importBooksThread;
    }

    @Override
    public final void handleMessage(Message msg) {
        this.importThread.owner.refreshBookList(false);
        LoadingDialog.hide();
        if (msg.what == 0) {
			Toast.makeText(this.importThread.owner.getActivity(), "书架导入成功", Toast.LENGTH_SHORT).show();
        }
    }
}
