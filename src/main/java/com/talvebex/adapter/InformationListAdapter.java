/*
 * Builds the rows of an information list. Each row shows a title, coloured from the item, and an
 * optional picture. Titles of type "1" are shown whole; other titles are cut at the first
 * ConfigEntity.VERTICAL match. Relative picture paths are completed with the image domain of the
 * hosting BaseActivity, so the adapter must be created with a BaseActivity as its context.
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
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.talvebex.BaseActivity;
import com.talvebex.R;
import com.talvebex.entity.ConfigEntity;
import com.talvebex.entity.InformationListEntity;

/**
 * 资讯列表适配器
 *
 */
public class InformationListAdapter extends BaseListAdapter<InformationListEntity.InformationEntity> {
    public InformationListAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_information_list, null);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
            holder.imageView = (ImageView) convertView.findViewById(R.id.image);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final InformationListEntity.InformationEntity informationEntity = getItem(position);
        String title = "";
        // Only type "1" keeps the full tt. Every other ty, null included, takes the split branch,
        // so tt must not be null in that case.
        if ("1".equals(informationEntity.getTy())) {
            title = informationEntity.getTt();
        } else {
            // split treats VERTICAL as a regular expression. titles[0] is the text before its
            // first match, or the whole string when nothing matches.
            String[] titles = informationEntity.getTt().split(ConfigEntity.VERTICAL);
            title = titles[0];
        }
        holder.tvTitle.setText(title);

        //字体颜色
        if (!TextUtils.isEmpty(informationEntity.getCl())) {
            // cl must be a colour string that Color.parseColor accepts, such as #RRGGBB. A null or
            // empty cl falls back to black, so a recycled row never keeps the previous item's
            // colour.
            holder.tvTitle.setTextColor(Color.parseColor(informationEntity.getCl()));
        } else {
            holder.tvTitle.setTextColor(Color.parseColor("#000000"));
        }

        BaseActivity baseActivity = (BaseActivity) context;
        String url = "";
        if (!TextUtils.isEmpty(informationEntity.getPic())) {
            // Example: a pic of "/img/a.jpg" becomes getImgDomain() + "/img/a.jpg". A pic starting
            // with "http", which includes "https", is loaded unchanged.
            url = informationEntity.getPic().startsWith("http") ? informationEntity.getPic() : baseActivity.getImgDomain() + informationEntity.getPic();
        }
        if (!TextUtils.isEmpty(informationEntity.getPic())) {
            holder.imageView.setVisibility(View.VISIBLE);
            Glide.with(context)
                    .load(url).diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.img_loading)
                    .error(R.drawable.img_loading_fail)
                    .crossFade()
                    .into(holder.imageView);
        } else {
            // GONE is set on every row without a picture because the recycled view may come from a
            // row that made the image VISIBLE.
            holder.imageView.setVisibility(View.GONE);
        }

        return convertView;
    }

    class ViewHolder {
        private ImageView imageView;
        private TextView tvTitle;
    }
}
