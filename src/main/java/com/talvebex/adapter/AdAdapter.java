/*
 * Builds one ad row per AdEntity: type 1 shows the entity's Tt as title text with optional text
 * and background colors, and type 2 loads Tt through Glide as the image source of an image row.
 */
package com.talvebex.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.talvebex.R;
import com.talvebex.entity.AdEntity;

public class AdAdapter extends BaseListAdapter<AdEntity> {
    public AdAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Any type other than 1 or 2 returns this row unfilled, since neither case replaces it.
        convertView = LayoutInflater.from(context).inflate(R.layout.item_ad_text, null);
        final AdEntity entity = getItem(position);
        switch (entity.getTy()) {
            case 1:
                convertView = LayoutInflater.from(context).inflate(R.layout.item_ad_text, null);
                TextView textView = (TextView) convertView.findViewById(R.id.tv_title);
                textView.setText(entity.getTt());
                if (!TextUtils.isEmpty(entity.getCl())) {
                    // Color.parseColor takes strings such as "#RRGGBB" or "#AARRGGBB" and throws
                    // IllegalArgumentException on other text, so non-empty color fields must be in
                    // that form.
                    textView.setTextColor(Color.parseColor(entity.getCl()));
                }
                if (!TextUtils.isEmpty(entity.getBg())) {
                    textView.setBackgroundColor(Color.parseColor(entity.getBg()));
                }
                break;
            case 2:
                convertView = LayoutInflater.from(context).inflate(R.layout.item_ad_image, null);
                ImageView imageView = (ImageView) convertView.findViewById(R.id.image_ad);
                // The placeholder shows while the image loads, and the error drawable shows if the
                // load fails.
                Glide.with(context).load(entity.getTt()).placeholder(R.drawable.ad_loading).error(R.drawable.ad_load_fail).into(imageView);
                break;
        }
        return convertView;
    }
}
