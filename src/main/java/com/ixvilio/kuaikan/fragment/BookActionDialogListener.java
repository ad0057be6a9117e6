/*
 * Handles the item picked in the per-book action dialog by passing the book given at construction
 * to the owning fragment. Indices 0 and 1 both call downloadBook with the second flag true and
 * differ only in the third. Index 2 deletes the book by id and serial number, 3 shares its name
 * and summary, and 4 opens its details.
 */
package com.ixvilio.kuaikan.fragment;

import android.content.DialogInterface;

import com.ixvilio.kuaikan.entity.ShelfBookEntity;

final class BookActionDialogListener
        implements DialogInterface.OnClickListener {

   final BookManageFragment owner;

    /**
     * Set once in the constructor, so each listener acts only on the book it was built with.
     */
    private final ShelfBookEntity book;

    BookActionDialogListener(BookManageFragment hostFragment, ShelfBookEntity book) {
        this.owner = hostFragment;
        this.book  = book;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case 0:
                this.owner.downloadBook(book, true, false);
                break;
            case 1:
                this.owner.downloadBook(book, true, true);
                break;
            case 2:
                this.owner.deleteBook(book.resourceId, book.serialNum);
                break;
            case 3:
                this.owner.shareBook(book.resourceName, book.summary);
                break;
            case 4:
                this.owner.showBookDetail(book.resourceId, book.resourceName);
                break;
            default:
                break;
        }
    }

}
