/*
 * Shows video rows with a cover image and a title, and reports row clicks to an
 * OnItemClickListener. Each getView call inflates a fresh row and stores the position as the
 * view's tag, which the click handler reads back to give the listener the clicked position. Cover
 * paths that do not start with "http" are prefixed with the domain from setImg_domain, so that
 * setter must be called before rows are drawn.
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
import com.talvebex.entity.VideoListEntity;

/**
 * 视频列表适配器
 *
 */
public class VideoListAdapter extends BaseListAdapter<VideoListEntity.VideoEntity> {
    public VideoListAdapter(Context context) {
        super(context);
    }
    private OnItemClickListener mOnItemClickListener = null;
    private String img_domain;
    private ImageView ivImage;
    private TextView tvTitle;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        convertView = LayoutInflater.from(context).inflate(R.layout.item_video_list, null);
        ivImage = (ImageView) convertView.findViewById(R.id.image);
        tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
        // The tag holds the position as an Integer, and the click handler unboxes it again with
        // (int).
        convertView.setTag(position);
        VideoListEntity.VideoEntity videoEntity = getItem(position);
        String url = videoEntity.getCv();
        // getCv() must be non-null here. Example: a cv of "/v/1.jpg" with domain D loads D +
        // "/v/1.jpg".
        if(!url.startsWith("http")){
            url = img_domain+url;
        }
        Glide.with(ivImage.getContext())
                .load(url).diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.img_loading)
                .error(R.drawable.img_loading_fail)
                .crossFade()
                .into(ivImage);
        tvTitle.setText(videoEntity.getTt());
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When no listener has been set, clicks are ignored.
                if (mOnItemClickListener != null) {
                    //注意这里使用getTag方法获取position
                    mOnItemClickListener.onItemClick(view,(int)view.getTag());
                }
            }
        });
        return convertView;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public void setImg_domain(String img_domain) {
        this.img_domain = img_domain;
    }

    class ViewHolder {
        public TextView tvTitle;
        public ImageView imageView;
    }
}
