package com.ixvilio.kuaikan.fragment;

import com.ixvilio.kuaikan.adapter.BookshelfAdapter;
import com.ixvilio.kuaikan.entity.ShelfBookEntity;

final class BookLoadListener
        implements BookshelfAdapter.OnBookClickListener {

   final BookManageFragment owner;

    BookLoadListener(BookManageFragment hostFragment) {
        this.owner = hostFragment;
    }

    @Override
    public final void onBookClick(ShelfBookEntity book) {
        // Null books are dropped here, so showBookMenu is only ever handed a non-null entity.
        if (book != null) {
            this.owner.showBookMenu(book);
        }
    }

}
