package com.ixvilio.kuaikan;

import android.content.Context;
import android.content.DialogInterface;

/**
 * Forwards the button press, with the context given at construction, to
 * BookDetailActivity.access$100.
 */
final class DownloadClickListener implements DialogInterface.OnClickListener {
    final BookDetailActivity activity;
    private final Context context;
    
    DownloadClickListener(BookDetailActivity arg0, Context arg1) {
        activity = arg0;
        context = arg1;
    }

    public final void onClick(DialogInterface dialog, int which) {
        activity.downloadBook(context, false);
    }
}
