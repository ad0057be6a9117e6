/*
 * An empty handler for the book detail dialog; pressing the button runs no code of its own here.
 */
package com.ixvilio.kuaikan;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {
    final BookDetailActivity activity;
    
    CancelClickListener(BookDetailActivity activity) {
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialog, int which) {
        
    }
}
