/*
 * Binds BookEntity records into book list rows, showing name, author, a finished or updating
 * status and a cover image. Rows reuse a ViewHolder kept under a keyed tag, which leaves the
 * default tag free for the row's current position. Books only accumulate through addBooks, and the
 * count, item and id all come from the list index.
 */
package com.ixvilio.kuaikan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvilio.kuaikan.R;
import com.ixvilio.kuaikan.entity.BookEntity;
import com.ixvilio.libs.image.ImageLoader;
import com.ixvilio.libs.util.TextUtil;

import java.util.ArrayList;

/**
 * 
 * @ClassName: BookListAdapter  
 * @Description: 书籍列表适配器
 */
public class BookListAdapter extends BaseAdapter {
    
    private static final String CLASS_NAME = BookListAdapter.class.getName();
    
    /**
     * 数据源：存储书籍列表
     */
    private ArrayList<BookEntity> books = null;
    private LayoutInflater inflater;   

    /**
     * 构造函数
     * @param context
     */
    public BookListAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.books = new ArrayList<BookEntity>();
    }
    
    /**
     * 添加书籍
     * @param list
     */
    public final void addBooks(ArrayList<BookEntity> list) {
        // Appends without clearing or notifying, so repeated calls keep growing the list.
        this.books.addAll(list);
    }
    
    @Override
    public int getCount() {
        return this.books.size();
    }

    @Override
    public Object getItem(int position) {
        // Positions at or past the end give null rather than an exception.
        if (position >= getCount()) {
            return null;
        }
        
        return this.books.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        
        ViewHolder holder = null;
        if(convertView == null) {
            
            convertView = this.inflater.inflate(R.layout.adapter_booklist_item, null);
            holder = new ViewHolder();
            
            holder.nameView = (TextView) convertView.findViewById(R.id.book_name);
            holder.authorView = (TextView) convertView.findViewById(R.id.book_author);
            holder.statusView = (TextView) convertView.findViewById(R.id.book_status);
            
            // The holder goes under a keyed tag because the default tag is overwritten with the
            // position on every bind.
            convertView.setTag(R.id.tag_key_position, holder);
        } else {
            holder = (ViewHolder) convertView.getTag(R.id.tag_key_position);
        }
        
        // 在默认标签中保存当前位置
        convertView.setTag(Integer.valueOf(position));
        
        BookEntity book = this.books.get(position);
        holder.nameView.setText(book.resourceName);
        holder.authorView.setText(book.author);

        // Only an isFinish of 1 counts as finished; every other value, such as 0, shows the
        // updating text.
        if (book.isFinish == 1) {
            holder.statusView.setText(R.string.book_status_finished);
        } else {
            holder.statusView.setText(R.string.book_status_updating);
        }

        // load book cover
        if (TextUtil.isValidUrl(book.picUrl)) {
            // Without a valid URL the default cover is set explicitly, which keeps a reused row
            // from showing the previous book's cover.
            ImageLoader.getInstance().loadImage(book.picUrl, (ImageView) convertView.findViewById(R.id.book_cover));
        } else {
            ((ImageView) convertView.findViewById(R.id.book_cover)).setImageResource(R.drawable.default_cover);
        }
        
        return convertView;
    }

    private final class ViewHolder {
        TextView nameView;
        TextView authorView;
        TextView statusView;
    }
}
