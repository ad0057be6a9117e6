package com.ixvilio.kuaikan.fragment;

import android.content.DialogInterface;

import com.ixvilio.kuaikan.entity.BookEntity2;

final class BookActionDialogListener
        implements DialogInterface.OnClickListener {

   final BookManageFragment owner;

    private final BookEntity2 book;

    BookActionDialogListener(BookManageFragment hostFragment, BookEntity2 book) {
        this.owner = hostFragment;
        this.book  = book;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Cases follow the order of the per-book dialog items; changing that order means remapping
        // these cases.
        switch (which) {
            case 0:
                BookManageFragment.updateBookState(this.owner, book, true, false);
                break;
            case 1:
                BookManageFragment.updateBookState(this.owner, book, true, true);
                break;
            case 2:
                BookManageFragment.deleteBook(this.owner, book.id, book.title);
                break;
            case 3:
                BookManageFragment.renameBook(this.owner, book.title, book.path);
                break;
            case 4:
                BookManageFragment.moveBook(this.owner, book.id, book.order);
                break;
            default:
                break;
        }
    }

}
