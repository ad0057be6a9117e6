/*
 * Shows a chapter catalog, drawing each ChapterEntity as a numbered row and highlighting the
 * chapter whose serialId matches the id given at construction. Icons and colors are resolved once
 * in the constructor and shared by every row, so getView only switches between the selected set
 * and the normal set. Chapters can be appended, replaced or cleared, and each of these leaves
 * notifying the list to the caller.
 */
package com.ixvilio.kuaikan.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvilio.kuaikan.R;
import com.ixvilio.kuaikan.entity.ChapterEntity;

import java.util.ArrayList;

/**
 * 
 * @ClassName: CatalogAdapter  
 * @Description: 章节目录适配器
 */
public class CatalogAdapter extends BaseAdapter {
    
    private static final String CLASS_NAME = CatalogAdapter.class.getName();
    
    /**
     * 上下文，主要课用来加载xml资源文件，或者是获取资源文件资源描述符对象
     */
    private Context context = null;
    
    /**
     * 目录数据源-集合
     */
    private ArrayList<ChapterEntity> chapters = null;
    
    /**
     * 当前选择的章节id
     */
    private int selectedChapterId = 0;
    
    /**
     * 当前阅读图标
     */
    private Drawable selectedIcon = null;
    
    /**
     * 目录图标
     */
    private Drawable catalogIcon = null;
    
    /**
     * 正在阅读的文字颜色
     */
    private int selectedColor = 0;
    
    /**
     * 普通文字颜色
     */
    private int normalColor = 0;
    
    /**
     * chapterId is compared with each chapter's serialId in getView and cannot be changed later.
     * An id that matches no chapter leaves every row in the normal style.
     */
    public CatalogAdapter(Context context, int chapterId) {
        this.context = context;
        this.selectedChapterId = chapterId;
        
        // init draw
        this.selectedIcon = this.context.getResources().getDrawable(R.drawable.ic_now);
        // Bounds are set from the intrinsic size because setCompoundDrawables draws with the
        // drawable's existing bounds.
        this.selectedIcon.setBounds(0, 0, 
            this.selectedIcon.getIntrinsicWidth(), this.selectedIcon.getIntrinsicHeight());
        this.catalogIcon = this.context.getResources().getDrawable(R.drawable.ic_catalog);
        this.catalogIcon.setBounds(0, 0,
            this.catalogIcon.getIntrinsicWidth(), this.catalogIcon.getIntrinsicHeight());
        
        // init color values
        this.selectedColor = this.context.getResources().getColor(R.color.source_selected_color);
        // Both colors are resolved to color values here, so the later setTextColor calls can use
        // them directly.
        this.normalColor = this.context.getResources().getColor(R.color.sub_text);
        
        // 创建章节列表实例集合
        this.chapters = new ArrayList<ChapterEntity>();
    }
    
    /**
     * 添加目录章节
     * @param list 章节集合
     */
    public final void addChapters(ArrayList<ChapterEntity> list) {
        // Appends after the existing chapters without removing duplicates.
        this.chapters.addAll(list);
    }
    
    /**
     * 设置填充绑定的章节集合
     * @param list 章节集合
     */
    public final void setChapters(ArrayList<ChapterEntity> list) {
        // Replaces the contents with the elements of list, so later structural changes to list do
        // not reach the adapter.
        this.chapters.clear();
        this.chapters.addAll(list);
    }
    
    /**
     * 清除目录项目
     */
    public final void clearChapters() {
        this.chapters.clear();
    }

    @Override
    public int getCount() {
        return this.chapters.size();
    }

    @Override
    public Object getItem(int position) {
        // Positions at or past the end give null.
        if (position >= getCount()) {
            return null;
        }
        
        return this.chapters.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder = null;
        
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.adapter_catalog_item, null);
            mViewHolder = new ViewHolder();
            
            mViewHolder.titleView = 
                    (TextView) convertView.findViewById(R.id.chapter_name);
            mViewHolder.numberView = 
                    (TextView) convertView.findViewById(R.id.chapter_id);
            
            // The default tag holds the holder here, since this adapter stores no position tag.
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }
        
        // update UI
        ChapterEntity chapter = chapters.get(position);
        
        // set selected chapter id
        if (this.selectedChapterId == chapter.serialId) {
            // set selected icon
            mViewHolder.numberView.setCompoundDrawables(selectedIcon, null, null, null);
            mViewHolder.numberView.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
            mViewHolder.numberView.setTextColor(selectedColor);
            // set selected text color
            mViewHolder.titleView.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
            mViewHolder.titleView.setTextColor(selectedColor);
        } else {
            // set general icon
            mViewHolder.numberView.setCompoundDrawables(catalogIcon, null, null, null);
            // This branch resets every property the selected branch sets, so a reused row never
            // keeps another chapter's highlight.
            mViewHolder.numberView.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
            mViewHolder.numberView.setTextColor(normalColor);
            // set general text color
            mViewHolder.titleView.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
            mViewHolder.titleView.setTextColor(normalColor);
        }
        
        // update data
        mViewHolder.numberView.setText(chapter.serialId + ".");
        mViewHolder.titleView.setText(chapter.serialName);
        
        return convertView;
    }
    
    /**
     * Holds the two text views so rebinding avoids findViewById.
     */
    private final class ViewHolder {
        TextView titleView;
        TextView numberView;
    }
}
