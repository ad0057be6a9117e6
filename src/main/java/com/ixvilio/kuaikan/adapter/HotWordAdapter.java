/*
 * Shows hot search words as rows whose text color cycles through five resolved colors by position.
 */
package com.ixvilio.kuaikan.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvilio.kuaikan.R;

/**
 * 
 * @ClassName: HotWordAdapter
 * @Description: 热搜的汇集词汇的标签适配器
 */
public final class HotWordAdapter extends BaseListAdapter<String> {

    /**
     * Starts as color resource ids. The constructor overwrites each entry in place with the
     * resolved color value, so after construction the array holds colors, not ids.
     */
    private int[] colors = { 
            R.color.hot_color_01,
            R.color.hot_color_02, 
            R.color.hot_color_03, 
            R.color.hot_color_04, 
            R.color.hot_color_05 
    };

    public HotWordAdapter(Context context) {
        super(context);
        // Each instance gets its own array from the field initializer, so converting it in place
        // does not affect other adapters.
        for (int i = 0; i < this.colors.length; i++) {
            this.colors[i] = context.getResources().getColor(this.colors[i]);
        }
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;

        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.adapter_hotword_item, null);
            holder = new ViewHolder();

            holder.nameView = (TextView) convertView.findViewById(R.id.hotword_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // set color of text
        int index = position % this.colors.length;
        // Example: position 7 gives 7 % 5 = 2, the third color, and positions 0, 5 and 10 share
        // the first.
        holder.nameView.setTextColor(this.colors[index]);

        // update UI
        holder.nameView.setText(getItem(position).toString());

        return convertView;
    }

    private final class ViewHolder {
        TextView nameView;
    }
}
