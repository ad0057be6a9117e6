/*
 * Click listener bound to one shelf book that passes that book to the adapter's itemClickListener.
 * The listener is read at click time, so one set after binding still receives the tap, and nothing
 * happens while it is null.
 */
package com.ixvilio.kuaikan.adapter;

import android.view.View;

import com.ixvilio.kuaikan.entity.ShelfBookEntity;

/**
 * 
 * @ClassName: BookClickListener
 * @Description: 点击书籍封面的内部监听器
 */
final class BookClickListener implements View.OnClickListener {
    private final ShelfBookEntity item;
    final BookshelfAdapter adapter;
    
    
    BookClickListener(BookshelfAdapter adapter, ShelfBookEntity item) {
        this.adapter = adapter;
        this.item = item;
    }
    
    @Override
    public final void onClick(View v) {
        if (this.adapter.itemClickListener != null) {
            this.adapter.itemClickListener.onBookClick(this.item);
        }
    } 
}
