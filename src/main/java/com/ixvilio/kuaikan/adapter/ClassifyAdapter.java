/*
 * Shows each ClassifyEntity's name in a single-text-view row, relying on BaseListAdapter for the
 * item list, the inflater and the count.
 */
package com.ixvilio.kuaikan.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvilio.kuaikan.R;
import com.ixvilio.kuaikan.entity.ClassifyEntity;

/**
 * 
 * @ClassName: ClassifyAdapter  
 * @Description: 分类列表
 */
public final class ClassifyAdapter extends BaseListAdapter<ClassifyEntity> {
    
    /**
     * 初始化Classify列表适配器
     * @param context
     */
    public ClassifyAdapter(Context context) {
        super(context);
    }
    
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.adapter_classify_item, null);
            holder = new ViewHolder();
            
            holder.nameView = (TextView) convertView.findViewById(R.id.classify_name);
            // The holder is stored under the default tag because no position tag is used here.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        // getItem returns null past the end, but a ListView asks getView only for positions below
        // getCount, so the cast and the read of entity.name get a real item.
        ClassifyEntity entity = (ClassifyEntity) getItem(position);
        holder.nameView.setText(entity.name);
        
        return convertView;
    }
    
    private final class ViewHolder {
        TextView nameView;
    }
}
