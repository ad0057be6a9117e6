/*
 * Base list adapter that owns a LayoutInflater and an ArrayList of items, and answers count, item
 * and id queries from that list. Subclasses supply only getView and read rows through getItem or
 * the protected items field.
 */
package com.ixvilio.kuaikan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public abstract class BaseListAdapter<T> extends BaseAdapter {

    protected LayoutInflater inflater;
    
    protected ArrayList<T> items = null;
    
    public BaseListAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.items = new ArrayList<T>();
    }
    
    /**
     * Appends after the existing items. Nothing here calls notifyDataSetChanged.
     */
    public final void addItems(ArrayList<T> list) {
        this.items.addAll(list);
    }
    
    public final void clearItems() {
        this.items.clear();
    }
    
    @Override
    public int getCount() {
        return this.items.size();
    }
    
    @Override
    public Object getItem(int position) {
        // Positions at or past the end give null instead of an exception.
        if (position >= getCount()) {
            return null;
        }
        
        return this.items.get(position);
    }
    
    @Override
    public long getItemId(int position) {
        return position;
    }

}
