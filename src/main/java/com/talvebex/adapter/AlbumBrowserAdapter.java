/*
 * Pages through full-size album images in a ViewPager. Each list entry is a map holding a prebuilt
 * ZoomImageView under "view" and its image address under "url". instantiateItem starts a Glide
 * load into that view and adds the view to the container, and destroyItem removes it again. When
 * the image arrives it is drawn into a bitmap, shown as is if it is wider than the view, and
 * otherwise scaled to fit the page.
 */
package com.talvebex.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.talvebex.R;
import com.talvebex.view.ZoomImageView;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;
import java.util.Map;

public class AlbumBrowserAdapter extends PagerAdapter {
    List<Map<String, Object>> viewLists;
    private Context context;
    private BitmapUtils bitmapUtils;

    public AlbumBrowserAdapter(List<Map<String, Object>> viewLists, Context context) {
        this.context = context;
        this.viewLists = viewLists;

        bitmapUtils = new BitmapUtils(context);

    }

    @Override
    public int getCount() {
        return viewLists.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // A page is identified by the view itself, which is the object instantiateItem returns.
        return view == object;
    }

    public Map<String, Object> getItem(int position) {
        // Positions at or past the end give null; a negative position still throws from get.
        if (viewLists.size() > position) {
            return viewLists.get(position);
        }
        return null;
    }

    /**
     * 填充给定位置的页面 创建一个给定位置的页面。适配器有责任增加这个页面到容器中。 这是为了确保在finishUpdate(viewGroup)
     * 返回时页面会被移除的 。
     *
     * @param container
     *            承载paper的容器
     * @param position
     *            位置
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The load starts before the view is attached, and its result is applied once Glide
        // delivers it.
        display(position);
        try {
            // addView throws IllegalStateException if the view already has a parent; that is
            // ignored here, and the same view is still returned as the page.
            container.addView((ZoomImageView) viewLists.get(position).get(
                    "view"));
        } catch (Exception e) {
        }
        return viewLists.get(position).get("view");
    }

    public void display(int position) {
        // The cast requires every "view" entry to be a ZoomImageView, and "url" must be present
        // because toString is called on it.
        final ZoomImageView imageView = (ZoomImageView) viewLists.get(position).get("view");
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        String url = viewLists.get(position).get("url").toString();
        Glide.with(context).load(url).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.img_loading).error(R.drawable.img_loading_fail).crossFade().into(new GlideDrawableImageViewTarget(imageView){
            @Override
            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
                super.onResourceReady(resource, animation);

                /** 获取资源图片 */
                Bitmap bmp = drawableToBitmap(resource);
                int w = bmp.getWidth();
                int h = bmp.getHeight();
                /** 获取控件的高和宽 */
                int sw = imageView.getWidth();
                int sh = imageView.getHeight();

                // Images wider than the view are shown at their drawn size with no rescaling.
                if (w > sw) {
                    imageView.setImageDrawable(null);
                    imageView.setBackgroundDrawable(null);
                    imageView.setImageBitmap(bmp);
                } else {
                    // Narrower images are scaled to the page height, or to its width when that side
                    // fills more of the page. A 300×400 bitmap on a 1080×1920 page gives resize 3.6.
                    float resize = sh * 1.0f / h;
                    float scaleWidth = w * 1.0f / sw;
                    float scaleHeight = h * 1.0f / sh;
                    // When the image is tall for the page, e.g. 800×2400 on 1080×1920, scaleHeight
                    // 1.25 wins and resize stays 0.8, which shrinks it to 640×1920.
                    if (scaleWidth > scaleHeight) {
                        resize = sw * 1.0f / w;
                    }

                    /** 指定图片大小 */
                    Matrix matrix = new Matrix();
                    matrix.postScale(resize, resize);
                    // In the 300×400 case the scaled bitmap is 1080×1440 and fills the page width.
                    Bitmap resizeBmp = Bitmap.createBitmap(bmp, 0, 0, w, h, matrix, true);

                    imageView.setImageDrawable(null);
                    imageView.setBackgroundDrawable(null);
                    imageView.setImageBitmap(resizeBmp);
                    bmp.recycle();
                }
            }
        });
    }

    /**
     * 从容器里面移出一个页面
     *
     * @param container
     *            容器
     * @param position
     *            移除页面索引
     * @param object
     *            移除页面
     */
    @Override
    public void destroyItem(View container, int position, Object object) {
        /** 从容器里面移出一个索引相对应的页面 */
        ImageView imageView = (ImageView) viewLists.get(position).get("view");
        ((ViewPager) container).removeView(imageView);
    }

    /** Drawable 转 Bitmap */
    private Bitmap drawableToBitmap(Drawable drawable) {
        // Opaque drawables use RGB_565 at 2 bytes per pixel, and others use ARGB_8888 at 4 bytes
        // to keep alpha. The intrinsic width and height must be positive, because createBitmap
        // rejects zero or negative sizes.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(), drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                        : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        // Bounds must be set to the bitmap size before draw, or the drawable paints into its
        // previous bounds.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        return bitmap;
    }
}
