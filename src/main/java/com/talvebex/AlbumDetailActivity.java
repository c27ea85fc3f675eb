/*
 * Shows an album fetched from the server as a swipeable gallery of zoomable images. initViews
 * styles the title bar, installs a page listener, then fetches the album using the API and image
 * domains taken from the stored configuration. The response builds one ZoomImageView per picture
 * and hands URL/view pairs to AlbumBrowserAdapter. As the user swipes, the page counter and
 * adapter.display keep the pager in step.
 */
package com.talvebex;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.talvebex.adapter.AlbumBrowserAdapter;
import com.talvebex.entity.AlbumDetailEntity;
import com.talvebex.listener.AlbumScrollEvent;
import com.talvebex.utils.MyRequestCallback;
import com.talvebex.view.ZoomImageView;
import com.google.gson.Gson;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class AlbumDetailActivity extends BaseActivity
{
	private String id;
	private AlbumBrowserAdapter adapter;
	@ViewInject(R.id.viewpager)
	private ViewPager viewPager;
	@ViewInject(R.id.tv_index)
	private TextView tvIndex;
	private String imgDomain;
	private String apiDomain;
	@ViewInject(R.id.tv_topbar_title)
	private TextView tv_title;
	
	@Override
	protected void initViews()
	{
		super.initViews();
		super.setTitleBarTextColor(getResources()
				.getColor(R.color.white));
		super.setTitleBarTitle(getIntent().getStringExtra("INTENT_TITLE"));
		super.setTitleBarBackground(getResources()
				.getColor(R.color.transparent));
		// The listener is installed before any adapter exists, and onPageSelected dereferences
		// adapter, so page changes are expected only after getData's callback has set one.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			
			@Override
			public void onPageSelected(int position)
			{
				// The counter is 1-based: selecting position 2 of 5 pages shows "3/5".
				tvIndex.setText(position + 1 + "/" + adapter.getCount());
				adapter.display(position);
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{
				// Every scroll callback, not only a completed page change, posts an
				// AlbumScrollEvent to the default EventBus.
				EventBus.getDefault().post(new AlbumScrollEvent());
			}
			
			@Override
			public void onPageScrollStateChanged(int state)
			{
				
			}
		});
		
		// Both domains must be read before getData, which builds its URL from apiDomain; they are
		// empty strings when no config has been stored.
		imgDomain = context.getImgDomain();
		apiDomain = context.getApiDomain();
		id = getIntent().getStringExtra("INTENT_ID");
		getData();
	}
	
	private void getData()
	{
		String url = apiDomain + "api/album_view.php?id=" + id;
		httpUtils.send(HttpRequest.HttpMethod.GET, url, new MyRequestCallback(
				context){
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo)
			{
				super.onSuccess(responseInfo);
				AlbumDetailEntity data = new Gson().fromJson(responseInfo.result,
						AlbumDetailEntity.class);
				// A null result or an album with no pictures leaves the pager without an adapter
				// and the counter untouched.
				if (data != null && data.tp != null && data.tp.size()>0)
				{
					tvIndex.setText("1" + "/" + data.tp.size());
					tv_title.setText(data.tt);
					List<Map<String,Object>> datas = new ArrayList<Map<String,Object>>();
					for(AlbumDetailEntity.Tp pic:data.tp){
						Map<String,Object> map = new HashMap<String,Object>();
						ZoomImageView imageView = new ZoomImageView(context);
						// Relative paths get imgDomain prepended, so "a/1.jpg" becomes imgDomain +
						// "a/1.jpg"; a path starting with "http" is used unchanged.
						String url = pic.plk.startsWith("http")?pic.plk:(imgDomain+pic.plk);
						imageView.setClickable(true);
						map.put("url", url);
						// Each entry carries the keys "url" and "view" given to
						// AlbumBrowserAdapter, with every view created up front, one per picture.
						map.put("view", imageView);
						datas.add(map);
					}
					
					adapter = new AlbumBrowserAdapter(datas,context);
					viewPager.setAdapter(adapter);
				}
			}
		});
	}
	
	@Override
	protected int getLayoutId()
	{
		return R.layout.activity_album_detail;
	}
	
	@Override
	public void onClick(View view)
	{
		
		switch (view.getId())
		{
			// This override does not call the base handler, so the base tv_back case does not run
			// here; only the bottom back button closes the gallery.
			case R.id.tv_back_bottom:
				finish();
				break;
			
			default:
				break;
		}
	}
}
