/*
 * Lists period entries. Each row shows a title and two sub-title buttons: one opens the link lk
 * and the other opens plk, both in PicDetailActivity. A button is highlighted only when its link
 * is non-empty, and a click on an empty link does nothing. Before launching, getIsFav checks the
 * item's id against the static FavoriteFragment.datas list so the detail screen receives a
 * favourite flag. The context must be a BaseActivity, since it supplies both the image domain and
 * launchActivity.
 */
package com.talvebex.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talvebex.BaseActivity;
import com.talvebex.PicDetailActivity;
import com.talvebex.R;
import com.talvebex.entity.PictrueListEntity;
import com.talvebex.fragment.FavoriteFragment;

/**
 * 期数适配器
 *
 */
public class PictrueListAdapter extends BaseListAdapter<PictrueListEntity.PictrueEntity> {
    public PictrueListAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_pictrue_list, null);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
            holder.tvSubTitle1 = (TextView) convertView.findViewById(R.id.tv_sub_title1);
            holder.tvSubTitle2 = (TextView) convertView.findViewById(R.id.tv_sub_title2);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final PictrueListEntity.PictrueEntity entity = getItem(position);

        holder.tvTitle.setText(entity.tt);
        holder.tvSubTitle1.setText(entity.tt1);
        holder.tvSubTitle2.setText(entity.tt2);

        //高亮有链接的按钮
        if (!TextUtils.isEmpty(entity.lk)) {
            holder.tvSubTitle1.setTextColor(context.getResources().getColor(R.color.c_period_text_color));
            holder.tvSubTitle1.setBackgroundResource(R.drawable.shape_pic_cur);
        } else {
            holder.tvSubTitle1.setTextColor(Color.parseColor("#999999"));
            holder.tvSubTitle1.setBackgroundResource(0);
        }
        if (!TextUtils.isEmpty(entity.plk)) {
            holder.tvSubTitle2.setTextColor(context.getResources().getColor(R.color.p_period_text_color));
            holder.tvSubTitle2.setBackgroundResource(R.drawable.shape_pic_pre);
        } else {
            holder.tvSubTitle2.setTextColor(Color.parseColor("#999999"));
            holder.tvSubTitle2.setBackgroundResource(0);
        }

        final BaseActivity baseActivity = (BaseActivity) context;

        // A new listener is attached on every getView call and captures this row's entity, so a
        // recycled view always acts on the item it currently shows.
        holder.tvSubTitle1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!TextUtils.isEmpty(entity.lk)) {
                    String url;
                    String img_domain = baseActivity.getImgDomain();

                    // Links starting with "http" are used as is. Otherwise the domain is
                    // prepended: an lk of "/p/1.jpg" becomes getImgDomain() + "/p/1.jpg".
                    if (entity.lk.startsWith("http")) {
                        url = entity.lk;
                    } else {
                        url = img_domain + entity.lk;
                    }
                    // These keys go to PicDetailActivity through launchActivity. The title is
                    // always tt, whichever button was pressed.
                    Bundle bundle = new Bundle();
                    bundle.putString("INTENT_URL", url);
                    bundle.putString("INTENT_ID", entity.id);
                    bundle.putBoolean("INTENT_IS_FAV", getIsFav(entity));
                    bundle.putString("INTENT_TITLE", entity.tt);
                    baseActivity.launchActivity(PicDetailActivity.class, bundle);

                }
            }
        });
        holder.tvSubTitle2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same flow as the first button, but built from plk. The id, the favourite flag
                // and the title still come from the same entity.
                if (!TextUtils.isEmpty(entity.plk)) {
                    String url;
                    String img_domain = baseActivity.getImgDomain();

                    if (entity.plk.startsWith("http")) {
                        url = entity.plk;
                    } else {
                        url = img_domain + entity.plk;
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("INTENT_URL", url);
                    bundle.putString("INTENT_ID", entity.id);
                    bundle.putBoolean("INTENT_IS_FAV", getIsFav(entity));
                    bundle.putString("INTENT_TITLE", entity.tt);
                    baseActivity.launchActivity(PicDetailActivity.class, bundle);
                }
            }
        });
        return convertView;
    }

    /**
     * Scans the shared FavoriteFragment.datas one by one, matching on id with equals. A null list
     * or no match gives false; with three favourites it makes at most three comparisons.
     */
    private boolean getIsFav(PictrueListEntity.PictrueEntity entity){
        if(FavoriteFragment.datas != null){
            for (PictrueListEntity.PictrueEntity data : FavoriteFragment.datas) {
                if(data.id.equals(entity.id)){
                    return true;
                }
            }
        }
        return false;
    }

    class ViewHolder {
        public TextView tvTitle;
        public TextView tvSubTitle1;
        public TextView tvSubTitle2;
    }
}
