/*
 * Renders news rows that hold only a title. A ty of "1" shows tt whole; any other ty shows the
 * part before the first ConfigEntity.VERTICAL match. cl sets the text colour, with black as the
 * fallback.
 */
package com.talvebex.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talvebex.R;
import com.talvebex.entity.ConfigEntity;
import com.talvebex.entity.NewsListEntity;

/**
 * 新闻列表适配器
 *
 */
public class NewsListAdapter extends BaseListAdapter<NewsListEntity.NewsEntity> {
    public NewsListAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_news_list, null);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        NewsListEntity.NewsEntity newsEntity = getItem(position);
        String title = "";
        // Any other ty value, null included, goes to the split branch.
        if ("1".equals(newsEntity.getTy())) {
            title = newsEntity.getTt();
        } else {
            String[] titles = newsEntity.getTt().split(ConfigEntity.VERTICAL);
            title = titles[0];
        }
        holder.tvTitle.setText(title);

        //字体颜色
        if (!TextUtils.isEmpty(newsEntity.getCl())) {
            holder.tvTitle.setTextColor(Color.parseColor(newsEntity.getCl()));
        } else {
            holder.tvTitle.setTextColor(Color.parseColor("#000000"));
        }
        return convertView;
    }


    class ViewHolder {
        public TextView tvTitle;
    }
}
