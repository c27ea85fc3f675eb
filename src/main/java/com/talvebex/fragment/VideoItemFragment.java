/*
 * Shows a paged video list with pull-to-refresh and load-more, plus an optional ad list. initViews
 * reads the arguments and wires the adapters and listeners. BaseTabFragment calls
 * onFragmentVisibleChange(true) while isFirst is set, and that triggers the first page and the
 * ads. A successful load clears isFirst, so later visits do not reload. Each response changes
 * datas, the same list object the adapter displays, and then the adapter redraws.
 */
package com.talvebex.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.talvebex.R;
import com.talvebex.VideoDetailActivity;
import com.talvebex.adapter.AdListAdapter;
import com.talvebex.adapter.VideoListAdapter;
import com.talvebex.entity.AdEntity;
import com.talvebex.entity.VideoListEntity;
import com.talvebex.utils.EnumUtil;
import com.talvebex.utils.MyRequestCallback;
import com.talvebex.view.MListView;
import com.talvebex.view.PullToRefreshLayout;
import com.talvebex.view.PullableScrollView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频
 *
 */
public class VideoItemFragment extends BaseTabFragment {
    @ViewInject(R.id.listview)
    private MListView listView;

    @ViewInject(R.id.scrollView)
    private PullableScrollView scrollView;

    @ViewInject(R.id.refresh_view)
    private PullToRefreshLayout refreshLayout;
    @ViewInject(R.id.lv_ad)
    private ListView lvAd;

    private AdListAdapter adListAdapter;

    /**
     * VideoListAdapter receives this exact list through setData, so clearing or appending here
     * changes the rows it counts.
     */
    private List<VideoListEntity.VideoEntity> datas = new ArrayList<>();

    /**
     * Last page loaded successfully; it starts at 1 because the first load (NONE) asks for page 1.
     */
    private int currentPage = 1;

    /**
     * Base list address; each request appends "&p=N" to it.
     */
    private String url = "";
    private String adUrl = "";

    private VideoListAdapter adapter;

    @Override
    protected void initViews() {
        super.initViews();
        // The arguments must be set before the view is created: with none, getArguments() is null
        // and this line throws.
        url = getArguments().getString("INTENT_URL");
        adUrl = getArguments().getString("INTENT_AD_URL");

        adListAdapter = new AdListAdapter(context);

        adapter = new VideoListAdapter(context);
        // The image domain comes from the activity and is set before any rows are bound.
        adapter.setImg_domain(context.getImgDomain());
        listView.setAdapter(adapter);
        // This hands over the shared list, which is empty at this point, so the list starts with
        // no rows.
        adapter.setData(datas);
        // The rows take the taps themselves, so the adapter's listener opens the detail.
        adapter.setOnItemClickListener(new VideoListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position indexes the shared datas list, so it must match the rows the
                // adapter currently shows.
                VideoListEntity.VideoEntity entity = adapter.getItem(position);
                Bundle bundle = new Bundle();
                bundle.putString("INTENT_ID", entity.getId());
                bundle.putString("INTENT_TITLE", entity.getTt());
                context.launchActivity(VideoDetailActivity.class, bundle);
            }
        });
        refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                getData(EnumUtil.RefreshType.REFRESH);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                getData(EnumUtil.RefreshType.LOAD_MORE);
            }
        });

        lvAd.setAdapter(adListAdapter);
    }

    /**
     * Data and ads are requested when the tab becomes visible, until a load has succeeded.
     */
    @Override
    protected void onFragmentVisibleChange(boolean isVisible) {
        // Becoming hidden (false) needs no action, so only visibility starts the loads.
        if (isVisible) {
            getData(EnumUtil.RefreshType.NONE);
            getAd();
        }
    }

    private void getData(final EnumUtil.RefreshType type) {
        // loading more requests the next page, a refresh page 1; currentPage only changes on success
        int page = type == EnumUtil.RefreshType.LOAD_MORE ? currentPage + 1 : type == EnumUtil.RefreshType.REFRESH ? 1 : currentPage;
        // For example, with currentPage 3, LOAD_MORE requests p=4, REFRESH requests p=1 and NONE
        // requests p=3.
        String url = this.url + "&p=" + page;
        // MyRequestCallback shows the loading dialog for the request and closes it; each override
        // calls super to keep that behaviour.
        context.httpUtils.send(HttpRequest.HttpMethod.GET, url, new MyRequestCallback(context) {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                super.onSuccess(responseInfo);
                // Once a load succeeds, BaseTabFragment stops reporting visibility, so switching
                // back to this tab does not fetch again.
                isFirst = false;
                VideoListEntity entity = new Gson().fromJson(responseInfo.result, VideoListEntity.class);
                // Pulling up is re-enabled on every success; only a LOAD_MORE that reaches the
                // last page turns it off.
                scrollView.setCanPullUp(true);
                // getC is compared with currentPage as the total page count.
                int pageCount = entity.getC();
                // A refresh resets the page and empties the list before the append below, so page
                // 1 replaces all the rows.
                if (type == EnumUtil.RefreshType.REFRESH) {
                    currentPage = 1;
                    datas.clear();
                    refreshLayout.refreshFinish(0);
                } else if (type == EnumUtil.RefreshType.LOAD_MORE) {
                    // Example: with pageCount 4, currentPage goes from 3 to 4, and 4 >= 4 disables
                    // further pull-up.
                    currentPage++;
                    refreshLayout.loadmoreFinish(0);
                    if (currentPage >= pageCount) {
                        scrollView.setCanPullUp(false);
                    }
                }
                // Every type appends; for NONE this adds the first page to the empty list.
                datas.addAll(entity.getR());
                adapter.setData(datas);
            }

            @Override
            public void onFailure(HttpException e, String s) {
                super.onFailure(e, s);
                // Only the gesture that started the request is finished, with result 1.
                // currentPage and isFirst stay unchanged, so a retry asks for the same page.
                if (type == EnumUtil.RefreshType.REFRESH) {
                    refreshLayout.refreshFinish(1);
                } else if (type == EnumUtil.RefreshType.LOAD_MORE) {
                    refreshLayout.loadmoreFinish(1);
                }
            }
        });
    }

    private void getAd() {
        // An empty adUrl means the tab has no ad configured.
        if (TextUtils.isEmpty(adUrl)) return;
        context.httpUtils.send(HttpRequest.HttpMethod.GET, adUrl, new MyRequestCallback(context) {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                super.onSuccess(responseInfo);
                // The ad response is parsed as a JSON array of AdEntity.
                List<AdEntity> adDatas = new Gson().fromJson(responseInfo.result, new TypeToken<List<AdEntity>>() {}.getType());
                adListAdapter.setData(adDatas);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        // The layout must hold the listview, scrollView, refresh_view and lv_ad ids injected
        // above.
        return R.layout.fragment_news_item;
    }
}
