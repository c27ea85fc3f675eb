/*
 * Shows a plain list of notice strings, one TextView per row, and reuses rows through a ViewHolder
 * kept in the view tag.
 */
package com.talvebex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talvebex.R;

/**
 * 公告列表适配器
 *
 */
public class NoticeListAdapter extends BaseListAdapter<String> {
    public NoticeListAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder ;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_notice, null);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
            // The stored holder lets the else branch skip the lookup when the list passes back a
            // recycled row.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Items are the raw strings given to the base adapter, and setText shows them unchanged.
        String notice = getItem(position);
        holder.tvTitle.setText(notice);
        return convertView;
    }


    class ViewHolder {
        public TextView tvTitle;
    }
}
