package com.ixvilio.kuaikan;

import android.content.Context;
import android.content.DialogInterface;

/**
 * Forwards the button press, with the context given at construction, to
 * BookDetailActivity.downloadBook.
 */
final class DownloadClickListener implements DialogInterface.OnClickListener {
    final BookDetailActivity activity;
    private final Context context;
    
    DownloadClickListener(BookDetailActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    public final void onClick(DialogInterface dialog, int which) {
        activity.downloadBook(context, false);
    }
}
