/*
 * Feeds a RecyclerView of album covers, with an optional header view at adapter position 0. When a
 * header is set, counts and indices shift by one: getItemCount adds it, getItemViewType reports it
 * at 0, and getRealPosition subtracts it before indexing datas. Each normal row stores its data
 * index as its view tag, and the adapter's own click handler reads that tag back for the item
 * listener. Cover paths that do not start with "http" get the image domain, read from the
 * activity's config at construction, put in front of them.
 */
package com.talvebex.adapter;

import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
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
import com.talvebex.BaseActivity;
import com.talvebex.R;
import com.talvebex.entity.AlbumListEntity;
import com.talvebex.entity.ConfigEntity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.BaseViewHolder> implements View.OnClickListener {
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_NORMAL = 1;
    /**
     * Null means there is no header; once it is set, every position mapping below accounts for it.
     */
    private View mHeaderView;

    public DisplayImageOptions options = new DisplayImageOptions.Builder().cacheOnDisk(true).cacheInMemory(true).build();
    private List<AlbumListEntity.AlbumEntity> datas = new ArrayList<>();
    private Resources res;
    /**
     * Stays empty when the activity has no config, so relative cover paths are then used without a
     * prefix.
     */
    private String imgDomain = "";
    private BaseActivity context;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private OnItemClickListener mOnItemClickListener = null;

    public AlbumAdapter(BaseActivity context) {
        this.context = context;
        ConfigEntity config = context.getConfig();
        if(config != null){
            imgDomain = config.getCnf_value_5().getV53();
        }
    }


    /**
     * Copies the given items into the adapter's own list, so later adds or removals in the
     * caller's list are not seen; null or empty input leaves the adapter empty.
     */
    public void replaceAll(ArrayList<AlbumListEntity.AlbumEntity> datas) {
        this.datas.clear();
        if (datas != null && datas.size() > 0) {
            this.datas.addAll(datas);
        }
        notifyDataSetChanged();
    }

    public void setHeaderView(View headerView) {
        mHeaderView = headerView;
        notifyItemInserted(0);
    }

    public int getItemViewType(int position) {
        if (mHeaderView == null) return TYPE_NORMAL;
        if (position == 0) return TYPE_HEADER;
        return TYPE_NORMAL;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The header view is wrapped as given, with no inflation and no click listener, so header
        // clicks never reach onClick.
        if (mHeaderView != null && viewType == TYPE_HEADER) {
            return new Holder(mHeaderView);
        }
        return onCreate(parent, viewType);
    }

    public BaseViewHolder onCreate(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_album_list, parent, false);
        // Every normal row reports clicks to this adapter, which routes them through the tag set
        // in onBindViewHolder.
        view.setOnClickListener(this);
        return new OneViewHolder(view);
    }

    public class BaseViewHolder extends RecyclerView.ViewHolder {
        public BaseViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Does nothing by default; the header Holder keeps this version, and OneViewHolder
         * overrides it to fill a row.
         */
        void setData(AlbumListEntity.AlbumEntity entity) {

        }

    }

    private class OneViewHolder extends BaseViewHolder {
        private ImageView ivImage;
        private TextView tvNum;
        private TextView tvTitle;

        public OneViewHolder(View itemView) {
            super(itemView);
            res = context.getResources();
            ivImage = (ImageView) itemView.findViewById(R.id.image);
            tvNum = (TextView) itemView.findViewById(R.id.tv_num);
            tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
        }

        @Override
        void setData(AlbumListEntity.AlbumEntity entity) {
            if (entity != null) {
                tvNum.setText(entity.getTn());
                String cv = entity.getCv();
                String url = "";
                // A cover path like "covers/a.jpg" becomes imgDomain + "covers/a.jpg"; cv must not
                // be null.
                if (!cv.startsWith("http")) {
                    url = imgDomain + cv;
                } else {
                    url = cv;
                }

                Glide.with(ivImage.getContext()).load(url).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.img_loading).error(R.drawable.img_loading_fail).crossFade().into(new GlideDrawableImageViewTarget(ivImage){
                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
                        super.onResourceReady(resource, animation);
                        // The view keeps its width and takes the image's aspect ratio: a 1000×800
                        // cover in a 540-pixel-wide view gives scale 0.54 and height 432, and the
                        // computed width equals the view's current width.
                        int dw = resource.getIntrinsicWidth();
                        int dh = resource.getIntrinsicHeight();
                        float viewWidth = ivImage.getWidth() * 1.0f;
                        float dwidth = dw * 1.0f;
                        float scale = viewWidth/dwidth;
                        float height = scale * dh;
                        ivImage.setImageDrawable(resource);
                        // These params fit only if the image's parent in item_album_list is a
                        // RelativeLayout.
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) (dwidth * scale), (int) height);
                        ivImage.setLayoutParams(layoutParams);
                        ivImage.setBackgroundDrawable(null);

                    }
                });
            }
        }

    }


    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // Header rows carry no data, so binding stops here.
        if (getItemViewType(position) == TYPE_HEADER) return;
        int realPosition = getRealPosition(holder);
        holder.setData(datas.get(realPosition));
        // The data index, not the adapter position, is stored, so onClick reports positions into
        // datas.
        holder.itemView.setTag(realPosition);
    }

    public int getRealPosition(RecyclerView.ViewHolder holder) {
        int position = holder.getLayoutPosition();
        // With a header, layout position 3 maps to datas index 2.
        return mHeaderView == null ? position : position - 1;
    }


    public class Holder extends BaseViewHolder {
        public Holder(View itemView) {
            super(itemView);
        }
    }


    @Override
    public int getItemCount() {
        return mHeaderView == null ? datas.size() : datas.size() + 1;
    }


    @Override
    public void onClick(View view) {
        // A click before any listener is set is ignored.
        if (mOnItemClickListener != null) {
            //注意这里使用getTag方法获取数据
            mOnItemClickListener.onItemClick(view, (int) view.getTag());
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    @Override
    public void onViewAttachedToWindow(BaseViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // 头部在瀑布流中占满整行
        if (mHeaderView != null) {
            ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
            if (lp != null && lp instanceof StaggeredGridLayoutManager.LayoutParams) {
                StaggeredGridLayoutManager.LayoutParams p = (StaggeredGridLayoutManager.LayoutParams) lp;
                // Only position 0 gets a full span; every other row is set to take one column.
                p.setFullSpan(holder.getLayoutPosition() == 0);
            }
        }
    }
}
