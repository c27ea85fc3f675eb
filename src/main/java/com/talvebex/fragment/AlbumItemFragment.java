/*
 * Shows one tab's album list in a two-column staggered grid inside a pull-to-refresh scroll view,
 * with an ad list alongside. Its list and ad URLs come from the arguments the parent pager sets.
 * When the tab becomes visible it requests the current page and the ads. Pull-down requests page 1
 * and pull-up requests the next page. getData's callback then updates currentPage, the datas list
 * and the adapter together. Tapping an item opens AlbumDetailActivity with the album's id and
 * title.
 */
package com.talvebex.fragment;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.talvebex.AlbumDetailActivity;
import com.talvebex.R;
import com.talvebex.adapter.AdListAdapter;
import com.talvebex.adapter.AlbumAdapter;
import com.talvebex.entity.AdEntity;
import com.talvebex.entity.AlbumListEntity;
import com.talvebex.utils.DensityUtil;
import com.talvebex.utils.EnumUtil;
import com.talvebex.utils.MyRequestCallback;
import com.talvebex.utils.SpaceItemDecoration;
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
 * 图解
 *
 */
public class AlbumItemFragment extends BaseTabFragment {
    @ViewInject(R.id.recylerview)
    private RecyclerView recyclerView;
    
    @ViewInject(R.id.scrollView)
    private PullableScrollView scrollView;
    
    @ViewInject(R.id.refresh_view)
    private PullToRefreshLayout refreshLayout;
    @ViewInject(R.id.lv_ad)
    private ListView lvAd;
    
    private AdListAdapter adListAdapter;
    
    private ArrayList<AlbumListEntity.AlbumEntity> datas = new ArrayList<>();
    
    /**
     * currentPage is the last page loaded successfully; it starts at 1 and changes only in
     * getData's success callback.
     */
    private int currentPage = 1;
    private int maxPage = 0;
    
    private String url = "";
    private String adUrl = "";
    
    private AlbumAdapter adapter;

    @Override
    protected void initViews() {
        super.initViews();
        // These arguments are set by AlbumFragment; adUrl is empty when the config marks the tab
        // as having no ads.
        url = getArguments().getString("INTENT_URL");
        adUrl = getArguments().getString("INTENT_AD_URL");
        
        adListAdapter = new AdListAdapter(context);
        
        // With nested scrolling off, the grid moves with the enclosing PullableScrollView instead
        // of scrolling on its own.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setHasFixedSize(true);
        
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // No item animator, so the full-list replaceAll calls redraw rows without change
        // animations.
        recyclerView.setItemAnimator(null);
        // The 10dp spacing is converted to pixels for the item decoration.
        recyclerView.addItemDecoration(new SpaceItemDecoration(DensityUtil.dip2px(context, 10)));
        recyclerView.setAdapter(adapter = new AlbumAdapter(context));
        // Binds whatever datas holds at this point; on first creation it is empty.
        adapter.replaceAll(datas);
        adapter.setOnItemClickListener(new AlbumAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position indexes datas directly, because the adapter is always given the
                // whole datas list.
                AlbumListEntity.AlbumEntity entity = datas.get(position);
                Bundle bundle = new Bundle();
                bundle.putString("INTENT_ID", entity.getId());
                bundle.putString("INTENT_TITLE", entity.getTt());
                context.launchActivity(AlbumDetailActivity.class, bundle);
            }
        });
        refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // A refresh fetches page 1; currentPage is reset when it succeeds, so a failed
                // refresh leaves paging where the rows are.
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
        if (isVisible) {
            getData(EnumUtil.RefreshType.NONE);
            getAd();
        }
    }

    private void getData(final EnumUtil.RefreshType type) {
        // loading more requests the next page, a refresh page 1; currentPage only changes on success
        int page = type == EnumUtil.RefreshType.LOAD_MORE ? currentPage + 1 : type == EnumUtil.RefreshType.REFRESH ? 1 : currentPage;
        // With currentPage 2, LOAD_MORE requests "&p=3", REFRESH requests "&p=1", and NONE
        // requests "&p=2".
        String url = this.url + "&p=" + page;
        context.httpUtils.send(HttpRequest.HttpMethod.GET, url, new MyRequestCallback(context) {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                super.onSuccess(responseInfo);
                isFirst = false;
                AlbumListEntity entity = new Gson().fromJson(responseInfo.result, AlbumListEntity.class);
                // Pull-up is re-enabled on every success and turned off again only when the last
                // page has been reached.
                scrollView.setCanPullUp(true);
                int pageCount = entity.getC();
                if (type == EnumUtil.RefreshType.REFRESH) {
                    // A refresh resets paging to page 1 and drops the old rows, so the new page
                    // becomes the whole list.
                    currentPage = 1;
                    datas.clear();
                    refreshLayout.refreshFinish(0);
                } else if (type == EnumUtil.RefreshType.LOAD_MORE) {
                    // For example, if currentPage goes from 2 to 3 and pageCount is 3, then 3 >= 3
                    // and pull-up is disabled.
                    currentPage++;
                    refreshLayout.loadmoreFinish(0);
                    if (currentPage >= pageCount) {
                        scrollView.setCanPullUp(false);
                    }
                }
                // For NONE the rows are appended without clearing, and currentPage is left
                // unchanged.
                datas.addAll(entity.getR());
                // The adapter receives the whole accumulated list each time, not just the new
                // page.
                adapter.replaceAll(datas);
            }

            @Override
            public void onFailure(HttpException e, String s) {
                super.onFailure(e, s);
                // On failure, a pending refresh or load-more indicator is closed with result 1. A
                // NONE load has no indicator to close.
                if (type == EnumUtil.RefreshType.REFRESH) {
                    refreshLayout.refreshFinish(1);
                } else if (type == EnumUtil.RefreshType.LOAD_MORE) {
                    refreshLayout.loadmoreFinish(1);
                }
            }
        });
    }
    
    private void getAd() {
        // Skips the request when adUrl is null or empty.
        if (TextUtils.isEmpty(adUrl)) return;
        context.httpUtils.send(HttpRequest.HttpMethod.GET, adUrl, new MyRequestCallback(context) {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                super.onSuccess(responseInfo);
                // The ad response body is parsed as a JSON array of AdEntity.
                List<AdEntity> adDatas = new Gson().fromJson(responseInfo.result, new TypeToken<List<AdEntity>>() {}.getType());
                adListAdapter.setData(adDatas);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_album_item;
    }
}
