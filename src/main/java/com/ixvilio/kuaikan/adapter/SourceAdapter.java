/*
 * Lists SourceEntity sites and marks the one whose siteName matches the selected name given at
 * construction, ignoring case. The marked row gets an icon, bold text and the selected color. The
 * list is set by reference through setSources and may stay null, which reads as empty. Each row
 * keeps its text view's original colors in its ViewHolder so an unselected row can go back to
 * them.
 */
package com.ixvilio.kuaikan.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvilio.kuaikan.R;
import com.ixvilio.kuaikan.entity.SourceEntity;

import java.util.ArrayList;

/**
 * 
 * @ClassName: SourceAdapter
 * @Description: 来源列表适配器
 */
public class SourceAdapter extends BaseAdapter {
    
    /**
     * 日志标签
     */
    private static final String CLASS_NAME = SourceAdapter.class.getName();

    /**
     * 保存上下问
     */
    private Context context = null;

    /**
     * 来源列表
     */
    private ArrayList<SourceEntity> sources = null;

    /**
     * 被选中的来源
     */
    private String selectedSource = null;

    /**
     * 构造函数
     */
    public SourceAdapter(Context context, String selectedSource) {
        this.context = context;
        this.selectedSource = selectedSource;
        
        // Null becomes empty so equalsIgnoreCase in getView can be called on it. An empty name
        // then matches only a site whose siteName is also empty.
        if (null == this.selectedSource) {
            this.selectedSource = "";
        }
    }

    public final void setSources(ArrayList<SourceEntity> list) {
        // Keeps the caller's list itself rather than a copy, so later changes to that list reach
        // the adapter.
        this.sources = list;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so getView is not asked for rows before setSources.
        return this.sources == null ? 0 : this.sources.size();
    }

    @Override
    public Object getItem(int position) {
        if( sources == null || position >= getCount()) {
            return null;
        }
        
        return this.sources.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder = null;
        
        // 没有可复用的视图时创建新视图
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(this.context);
            convertView = inflater.inflate(R.layout.adapter_source_item, null);
            mViewHolder = new ViewHolder();
            mViewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_source_name);
            // Captured once at inflation, before any selected color is applied, so it holds the
            // layout's own colors for resetting later.
            mViewHolder.defaultColors = mViewHolder.nameView.getTextColors();
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }

        // 更新UI
        SourceEntity entity = this.sources.get(position);
        
        // set selected
        if (this.selectedSource.equalsIgnoreCase(entity.siteName)) {
            // The icon is loaded and given bounds on each selected bind; setCompoundDrawables
            // draws using those bounds.
            Drawable selectedIcon = 
                    this.context.getResources().getDrawable(R.drawable.ic_now);
            selectedIcon.setBounds(0, 0, 
                selectedIcon.getIntrinsicWidth(), selectedIcon.getIntrinsicHeight());

            mViewHolder.nameView.setCompoundDrawables(selectedIcon, null, null, null);
            mViewHolder.nameView.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
            mViewHolder.nameView.setTextColor(this.context
                    .getResources().getColor(R.color.source_selected_color));
        } else {
            // A reused row may have shown the selected source: back to the plain look
            mViewHolder.nameView.setCompoundDrawables(null, null, null, null);
            mViewHolder.nameView.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
            mViewHolder.nameView.setTextColor(mViewHolder.defaultColors);
        }
        
        mViewHolder.nameView.setText(entity.siteName);
        
        return convertView;
    }

    /**
     * 视图持有者模式
     */
    private final class ViewHolder {
        TextView nameView;
        /**
         * The colors from the layout, restored on unselected rows.
         */
        ColorStateList defaultColors;
    }
}
