package com.talvebex.adapter;

import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.talvebex.BaseActivity;
import com.talvebex.MyWebviewActivity;
import com.talvebex.entity.AdEntity;
import com.talvebex.listener.TabEvent;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class BannerAdapter extends PagerAdapter {
    private BaseActivity context;
    List<Map<String, Object>> viewLists;
    private DisplayImageOptions options;


    public BannerAdapter(List<Map<String, Object>> viewLists, BaseActivity context) {
        super();
        this.viewLists = viewLists;
        this.context = context;
    }

    @Override
    public int getCount() {
        // Integer.MAX_VALUE pages let the user keep swiping; the list must not be empty, because
        // every position is taken modulo its size.
        return Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Pages are never removed, so views stay attached to the container after the pager drops them.
     */
    @Override
    public void destroyItem(View container, int position, Object object){

    }

    /**
     * 填充给定位置的页面  创建一个给定位置的页面。适配器有责任增加这个页面到容器中。
     * 这是为了确保在finishUpdate(viewGroup)返回时页面会被移除的 。
     * @param container  承载paper的容器
     * @param position 位置
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // With three entries, position 7 shows entry 7 % 3 = 1.
        final ImageView imageView = (ImageView) viewLists.get(position % viewLists.size()).get("view");
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);

        final AdEntity adEntity = (AdEntity) viewLists.get(position % viewLists.size()).get("INTENT_ENTITY");
        Glide.with(context).load(adEntity.getTt()).into(imageView);
        imageView.setClickable(true);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url = adEntity.getLk();
                // An empty or null link makes the click do nothing, unlike AdListAdapter, which
                // still opens it.
                if(!TextUtils.isEmpty(url)){
                    if(url.startsWith("scheme://")){
                        try{
                            Uri uri = Uri.parse(url);
                            int pageId = Integer.parseInt(uri.getQueryParameter("p"));
                            int sectionId = Integer.parseInt(uri.getQueryParameter("s"));
                            // Unlike AdListAdapter, no ScreenManager call follows; a missing or
                            // non-numeric p or s is caught, and nothing is posted.
                            EventBus.getDefault().post(new TabEvent(pageId, sectionId, true));
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    }else{
                        if (adEntity.isTg()) {
                            context.gotoWebBrowser(url);
                        } else {
                            context.goToWebview(url, MyWebviewActivity.TYPE_BACK);
                        }
                    }
                }
            }
        });
        try{
            // When the entry's view is still attached from an earlier page, addView throws and the
            // view is returned as it stands.
            container.addView(imageView);
        }catch (Exception e){
        }
        return viewLists.get(position % viewLists.size()).get("view");
    }
}
