/*
 * Fills a ListView with album rows showing cover, title and count, and reuses row views through a
 * ViewHolder kept in each view's tag. Covers load through Glide, and the image view is resized to
 * the cover's aspect ratio at its current width. Relative cover paths get the domain given to
 * setImg_domain put in front of them.
 */
package com.talvebex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.talvebex.R;
import com.talvebex.entity.AlbumListEntity;

public class AlbumListAdapter extends BaseListAdapter<AlbumListEntity.AlbumEntity> {
    /**
     * Must be set through setImg_domain before rows bind; if it is still null, string
     * concatenation puts the literal text "null" in front of relative paths.
     */
    private String img_domain;

    public AlbumListAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView gets a fresh row and holder; a recycled one brings its holder back
        // from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_album_list, null);
            holder.imageView = (ImageView) convertView.findViewById(R.id.image);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
            holder.tvNum = (TextView) convertView.findViewById(R.id.tv_num);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        AlbumListEntity.AlbumEntity entity = getItem(position);

        String cv = entity.getCv();
        String url = "";
        if (!cv.startsWith("http")) {
            url = img_domain + cv;
        } else {
            url = cv;
        }

        final ImageView ivImage = holder.imageView;

        // Starting a new load into a recycled image view makes Glide drop the earlier request for
        // that view, so an old row's pending cover does not land in the reused view.
        Glide.with(ivImage.getContext()).load(url).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.img_loading).error(R.drawable.img_loading_fail).crossFade().into(new GlideDrawableImageViewTarget(ivImage){
            @Override
            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
                super.onResourceReady(resource, animation);
                int dw = resource.getIntrinsicWidth();
                int dh = resource.getIntrinsicHeight();
                // Height follows the cover's ratio at the view's width: a 600×900 cover in a
                // 400-pixel-wide view becomes 400×600.
                float viewWidth = ivImage.getWidth() * 1.0f;
                float dwidth = dw * 1.0f;
                float scale = viewWidth/dwidth;
                float height = scale * dh;
                ivImage.setImageDrawable(resource);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) (dwidth * scale), (int) height);
                ivImage.setLayoutParams(layoutParams);
                ivImage.setBackgroundDrawable(null);

            }
        });

        holder.tvTitle.setText(entity.getTt());
        holder.tvNum.setText(entity.getTn());

        return convertView;
    }


    class ViewHolder {
        public ImageView imageView;
        public TextView tvTitle;
        public TextView tvNum;
    }

    public void setImg_domain(String img_domain) {
        this.img_domain = img_domain;
    }
}
