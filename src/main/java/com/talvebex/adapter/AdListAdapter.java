package com.talvebex.adapter;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.talvebex.BaseActivity;
import com.talvebex.MainActivity;
import com.talvebex.MyFragmentActivity;
import com.talvebex.MyWebviewActivity;
import com.talvebex.R;
import com.talvebex.entity.AdEntity;
import com.talvebex.listener.TabEvent;
import com.talvebex.utils.ScreenManager;

import org.greenrobot.eventbus.EventBus;

public class AdListAdapter extends BaseListAdapter<AdEntity> {
    public AdListAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final AdEntity entity = getItem(position);
        switch (entity.getTy()) {
            case 1:
                // (position+1)%3 is zero at positions 2, 5, 8 and so on, so every third row uses
                // the spaced layout; both layouts must contain tv_title.
                if((position+1)%3 == 0){
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_ad_text_space, null);
                }else{
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_ad_text, null);
                }

                TextView textView = (TextView) convertView.findViewById(R.id.tv_title);
                textView.setText(entity.getTt());
                if (!TextUtils.isEmpty(entity.getCl())) {
                    textView.setTextColor(Color.parseColor(entity.getCl()));
                }
                if (!TextUtils.isEmpty(entity.getBg())) {
                    textView.setBackgroundColor(Color.parseColor(entity.getBg()));
                } else {
                    // An empty background falls back to this fixed color rather than the layout's
                    // own.
                    textView.setBackgroundColor(Color.parseColor("#FBF3F4"));
                }
                // The comparison is case-sensitive, so only these two exact spellings are replaced
                // by the fallback; a value like "#FfFfFf" keeps its own color.
                if ("#FFFFFF".equals(entity.getBg()) || "#ffffff".equals(entity.getBg())) {
                    textView.setBackgroundColor(Color.parseColor("#FBF3F4"));
                }
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Clicks do nothing unless the adapter was built with a BaseActivity
                        // context, because both link actions are BaseActivity methods.
                        if(context instanceof BaseActivity){
                            if(!TextUtils.isEmpty(entity.getLk()) && entity.getLk().startsWith("scheme://")){
                                try{
                                    Uri uri = Uri.parse(entity.getLk());
                                    int pageId = Integer.parseInt(uri.getQueryParameter("p"));
                                    int sectionId = Integer.parseInt(uri.getQueryParameter("s"));
                                    EventBus.getDefault().post(new TabEvent(pageId, sectionId, true));
                                    // The ScreenManager call runs only after the event is posted,
                                    // and only when a MyFragmentActivity is recorded as existing.
                                    if(ScreenManager.getInstance().isExist(MyFragmentActivity.class)){
                                        ScreenManager.getInstance().popAfterActivity(MainActivity.class);
                                    }
                                }catch(Exception e){
                                    // Any exception from parsing or posting ends here and is only
                                    // printed.
                                    e.printStackTrace();
                                }
                            } else {
                                // Other links, empty ones included, leave the app view. Tg true
                                // opens the external browser. Tg false opens goToWebview with TYPE_BACK.
                                if (entity.isTg()) {
                                    ((BaseActivity)context).gotoWebBrowser(entity.getLk());
                                } else {
                                    ((BaseActivity)context).goToWebview(entity.getLk(), MyWebviewActivity.TYPE_BACK);
                                }
                            }
                        }
                    }
                });
                break;
            case 2:
                // Image rows follow the same every-third-row spacing rule as text rows.
                if((position+1)%3 == 0){
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_ad_image_space, null);
                }else{
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_ad_image, null);
                }

                ImageView imageView = (ImageView) convertView.findViewById(R.id.image_ad);
                // Tt is used as the image source here, while text rows show it as their title.
                Glide.with(context).load(entity.getTt()).placeholder(R.drawable.ad_loading)
                        .error(R.drawable.ad_load_fail).into(imageView);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(context instanceof BaseActivity){
                            // This is the same link handling as in the text row, so a change to
                            // one branch must be copied here.
                            if(!TextUtils.isEmpty(entity.getLk()) && entity.getLk().startsWith("scheme://")){
                                try{
                                    Uri uri = Uri.parse(entity.getLk());
                                    int pageId = Integer.parseInt(uri.getQueryParameter("p"));
                                    int sectionId = Integer.parseInt(uri.getQueryParameter("s"));
                                    EventBus.getDefault().post(new TabEvent(pageId, sectionId, true));
                                    if(ScreenManager.getInstance().isExist(MyFragmentActivity.class)){
                                        ScreenManager.getInstance().popAfterActivity(MainActivity.class);
                                    }
                                }catch(Exception e){
                                    e.printStackTrace();
                                }
                            }else{
                                if (entity.isTg()) {
                                    ((BaseActivity)context).gotoWebBrowser(entity.getLk());
                                } else {
                                    ((BaseActivity)context).goToWebview(entity.getLk(), MyWebviewActivity.TYPE_BACK);
                                }
                            }
                        }
                    }
                });
                break;
            default:
                // Other types have no row of their own: an empty one takes their place.
                convertView = new View(context);
                break;
        }
        return convertView;
    }
}
