/*
 * Maps the index of the item picked in the bookshelf-wide action dialog to a call on the owning
 * fragment. Indices 0 and 2 both call downloadAll and differ only in the flag they pass. Index 1
 * stops every download through a static call, 3 exports the shelf and 4 imports it.
 */
package com.ixvilio.kuaikan.fragment;

import android.content.DialogInterface;

final class ActionDialogListener
        implements DialogInterface.OnClickListener {

   final BookManageFragment owner;

    ActionDialogListener(BookManageFragment hostFragment) {
        this.owner = hostFragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case 0:
                this.owner.downloadAll(true);
                break;
            case 1:
                BookManageFragment.stopAllDownloads();
                break;
            case 2:
                this.owner.downloadAll(false);
                break;
            case 3:
                this.owner.exportBookshelf();
                break;
            case 4:
                this.owner.importBookshelf();
                break;
            // Any other index is ignored and nothing happens.
            default:
                break;
        }

    }

}
