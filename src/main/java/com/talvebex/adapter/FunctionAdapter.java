/*
 * Fills each row of a function list with a FunctionEntity's name and an image loaded by Glide.
 * getView keeps the row's views in a ViewHolder stored as the view tag, so only a newly inflated
 * row pays for findViewById. Items come from getItem in BaseListAdapter.
 */
package com.talvebex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.talvebex.R;
import com.talvebex.entity.FunctionEntity;

/**
 * 功能列表适配器
 *
 */
public class FunctionAdapter extends BaseListAdapter<FunctionEntity> {
    public FunctionAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_function, null);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
            holder.imageView = (ImageView) convertView.findViewById(R.id.image);
            // The holder is kept as the tag so that a recycled convertView skips the lookups and
            // takes the else branch.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        FunctionEntity functionEntity = getItem(position);
        String title = functionEntity.getFunctionName();
        holder.tvTitle.setText(title);

        // The image URL is passed exactly as the entity gives it, with no domain prefix.
        // DiskCacheStrategy.ALL keeps both the source and the resized image in Glide's disk cache.
        Glide.with(context)
                .load(functionEntity.getImageUrl()).diskCacheStrategy(DiskCacheStrategy.ALL)
                .crossFade()
                .into(holder.imageView);
        return convertView;
    }

    class ViewHolder {
        private TextView tvTitle;
        private ImageView imageView;
    }
}
