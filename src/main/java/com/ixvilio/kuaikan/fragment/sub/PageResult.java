/*
 * One parsed page of books: overall total, rows in this page, and the rows.
 */
package com.ixvilio.kuaikan.fragment.sub;

import com.ixvilio.kuaikan.entity.BookEntity;

import java.util.ArrayList;

public final class PageResult {
    public int total = 0;
    public int pageCount = 0;
    public ArrayList<BookEntity> items;
}
