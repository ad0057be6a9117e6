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
        // Indexes follow the order of the dialog's item list; reordering those items means
        // remapping these cases. Unknown indexes do nothing.
        switch (which) {
            case 0:
                BookManageFragment.selectAll(this.owner, true);
                break;
            case 1:
                BookManageFragment.clearSelection();
                break;
            case 2:
                BookManageFragment.selectAll(this.owner, false);
                break;
            case 3:
                BookManageFragment.exportBooks(this.owner);
                break;
            case 4:
                BookManageFragment.importBooks(this.owner);
                break;
            default:
                break;
        }

    }

}
