/*
 * Renders the bookshelf: each ShelfBookEntity row shows a name with an optional update badge,
 * reading progress, a release line, a cache marker and a cover. Each bind attaches a fresh
 * BookClickListener to the cover, and that listener routes taps to the OnBookClickListener set
 * through setItemClickListener. setBooks replaces the whole list, and getBooks hands back that
 * same list object, so edits the caller makes to it change what the adapter shows. Rows reuse a
 * ViewHolder stored under a keyed tag, while the default tag carries the position.
 */
package com.ixvilio.kuaikan.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvilio.kuaikan.R;
import com.ixvilio.kuaikan.util.DateUtil;
import com.ixvilio.kuaikan.entity.BookEntity;
import com.ixvilio.kuaikan.entity.ShelfBookEntity;
import com.ixvilio.libs.image.ImageLoader;
import com.ixvilio.libs.util.TextUtil;

import java.util.ArrayList;

/**
 * 
 * @ClassName: BookshelfAdapter
 * @Description: 书架的书籍列表适配器
 */
public class BookshelfAdapter extends BaseAdapter {
    
    private static final String CLASS_NAME = BookshelfAdapter.class.getName();
    
    // 保存上下文
    private Context context = null;
    
    // 数据源：存储书籍列表
    private ArrayList<ShelfBookEntity> bookList = null;
    
    // 保存ListView的实例
    private ListView listView = null;
    
    /**
     * 构造函数
     * @param context 上下文
     */
    public BookshelfAdapter(Context context) {
        this.context = context;
        this.bookList = new ArrayList<ShelfBookEntity>();
    }
    
    /**
     * 书籍封面点击事件的接口
     */
    public interface OnBookClickListener {
        /**
         * Receives the book whose cover was tapped.
         */
        public void onBookClick(ShelfBookEntity book);
    }

    /**
     * Package-private so BookClickListener can read it at click time; null means taps are ignored.
     */
    OnBookClickListener itemClickListener = null;
    
    public final void setItemClickListener(OnBookClickListener clickListener) {
        this.itemClickListener = clickListener;
    }
    
    public final void setListView(ListView listView) {
        this.listView = listView;
    }
    
    public final void setBooks(ArrayList<ShelfBookEntity> books) {
        // Clearing and then copying leaves exactly the given books. Passing the list returned by
        // getBooks clears that list before the copy, which leaves it empty.
        this.bookList.clear();
        this.bookList.addAll(books);
    }

    public final ArrayList<ShelfBookEntity> getBooks() {
        return this.bookList;
    }

    @Override
    public int getCount() {
        return this.bookList.size();
    }

    @Override
    public Object getItem(int position) {
        if (position >= getCount()) {
            return null;
        }
        
        return this.bookList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_bookshelf_item, null);
            
            holder = new ViewHolder();
            
            holder.coverView = (ImageView) convertView.findViewById(R.id.book_cover);
            holder.nameView = (TextView) convertView.findViewById(R.id.book_name);
            holder.readChapterView = (TextView) convertView.findViewById(R.id.tv_read_chapter);
            holder.lastUpdateView = (TextView) convertView.findViewById(R.id.tv_last_update_info);
            holder.cacheStatusView = (TextView) convertView.findViewById(R.id.tv_cache_status);
                        
            // The holder uses a keyed tag, since the default tag is reset to the position below.
            convertView.setTag(R.id.tag_key_position, holder);
        } else {
            holder = (ViewHolder) convertView.getTag(R.id.tag_key_position);
        }
        
        convertView.setTag(Integer.valueOf(position));
        
        // update UI
        ShelfBookEntity book = this.bookList.get(position);
        
        // 设置书籍的阅读状态信息
        if (null != book.resourceName) {
            holder.nameView.setText(book.resourceName);

            // 单击事件监听器
            BookClickListener listener = new BookClickListener(this, book);
            // A new listener on each bind replaces the one from the row's previous book, so a tap
            // reports the book now shown.
            holder.coverView.setOnClickListener(listener);
            
            // 判断书籍是否更新
            if (book.lastSerialNum < book.serialNum) {
                // 书名左侧图标与文字的间距
                int paddingLeft = (int) context.getResources().getDimension(R.dimen.drawable_padding_left);
                // Example: a lastSerialNum of 120 with a serialNum of 125 shows the badge; equal
                // values take the else branch.
                Drawable drawable =
                        context.getResources().getDrawable(R.drawable.label_update);
                holder.nameView.setCompoundDrawablePadding(paddingLeft);
                
                // 设置图标的边界
                drawable.setBounds(0, 0,
                        drawable.getMinimumWidth(), drawable.getMinimumHeight());
                
                // setCompoundDrawables draws with the drawable's current bounds, which is why
                // setBounds is called before it.
                holder.nameView.setCompoundDrawables(drawable, null, null, null);
            } else {
                // Padding and badge are cleared so a reused row that showed a badge loses it.
                holder.nameView.setCompoundDrawablePadding(0);
                holder.nameView.setCompoundDrawables(null, null, null, null);
            }
            
            // 拼接阅读进度的值
            if (book.serialId == 0) {
                // A serialId of 0 selects the not-read text; any other value prefixes serialName
                // with the read-to string.
                holder.readChapterView.setText(R.string.shelf_no_read);
            } else {
                String readTo = 
                        this.context.getResources().getString(R.string.shelf_read_to);
                
                holder.readChapterView.setText(readTo + book.serialName);
            }
            
            // 处理发布状态的文字逻辑
            if (book.isFinish == 0) {
                // The update time must be a numeric string here; Long.parseLong throws
                // NumberFormatException otherwise, including on null.
                long timeStamp = Long.parseLong(book.lastUpdateTime);
                // Zero or negative timestamps show only the latest chapter name. Positive ones get
                // the relative time from DateUtil, which is given the original string rather than
                // the parsed number, joined by a full-width colon.
                if (timeStamp > 0) {
                    String time = DateUtil.formatTimeAgo(book.lastUpdateTime);
                    
                    holder.lastUpdateView.setText(time + "："+ book.lastSerialName);
                } else {
                    holder.lastUpdateView.setText(book.lastSerialName);
                }
            } else {
                String isFinished = this.context.getResources().getString(
                        R.string.shelf_book_finished);
                
                // Finished books prefix the latest chapter name with the finished text and show no
                // time.
                holder.lastUpdateView.setText(isFinished + book.lastSerialName);
            }
            
            // 缓存已到最新章节且缓存状态为 4 时显示缓存状态
            if (book.cacheLastChapterId >= book.serialNum && book.cacheType == 4) {
                // Example: a cacheLastChapterId of 130 with a serialNum of 125 and a cacheType of
                // 4 shows the marker. A cacheType of 3, or a cacheLastChapterId of 120, hides it
                // with GONE.
                holder.cacheStatusView.setVisibility(View.VISIBLE);
            } else {
                holder.cacheStatusView.setVisibility(View.GONE);
            }

            // 加载书籍封面图片
            holder.coverView.setImageResource(R.drawable.default_cover);
            // The default cover is set first so a reused row does not keep the previous book's
            // image while the new one loads, or when no usable URL exists.
            if (TextUtil.isValidUrl(book.picUrl)) {
                // The cover is loaded only when the parsed URL is non-null for a valid
                // source URL.
                String url = BookEntity.parsePicUrl(book.picUrl, true);
                if (url != null) {
                    // 获取图片加载器，加载书籍封面
                    ImageLoader.getInstance().loadImage(url, holder.coverView);
                }
           }
            
        }
        
        return convertView;
    }
    
    private final class ViewHolder {
        ImageView coverView;
        TextView nameView;
        TextView readChapterView;
        TextView lastUpdateView;
        TextView cacheStatusView;
    }
}
