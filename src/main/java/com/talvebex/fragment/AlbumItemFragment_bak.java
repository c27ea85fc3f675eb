/*
 * Shows one tab's album list in a pullable grid, with an ad list alongside. Paging is tracked both
 * in currentPage and inside url itself. onLoadMore rewrites the "_N." segment of url to N+1, and
 * getData appends "&p=" plus currentPage. A refresh restores url from the arguments and resets
 * currentPage to 1 before requesting. Responses go through one callback that updates currentPage,
 * the datas list, the adapter and the refresh indicators.
 */
package com.talvebex.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.talvebex.AlbumDetailActivity;
import com.talvebex.R;
import com.talvebex.adapter.AdListAdapter;
import com.talvebex.adapter.AlbumListAdapter;
import com.talvebex.entity.AdEntity;
import com.talvebex.entity.AlbumListEntity;
import com.talvebex.utils.EnumUtil;
import com.talvebex.utils.MyRequestCallback;
import com.talvebex.view.PullToRefreshLayout;
import com.talvebex.view.PullableGridView;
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
public class AlbumItemFragment_bak extends BaseTabFragment {
    
    @ViewInject(R.id.gridvied)
    private PullableGridView gridView;
    @ViewInject(R.id.refresh_view)
    private PullToRefreshLayout refreshLayout;
    @ViewInject(R.id.lv_ad)
    private ListView lvAd;
    
    private AdListAdapter adListAdapter;
    
    /**
     * datas accumulates rows across pages; a refresh clears it and the adapter is handed the whole
     * list.
     */
    private List<AlbumListEntity.AlbumEntity> datas = new ArrayList<>();
    
    private int currentPage = 1;
    
    private String url = "";
    private String adUrl = "";
    
    private AlbumListAdapter adapter;

    @Override
    protected void initViews() {
        super.initViews();
        url = getArguments().getString("INTENT_URL");
        adUrl = getArguments().getString("INTENT_AD_URL");
        //小图url
        String imgUrl = context.getDataDomain();
        
        adapter = new AlbumListAdapter(context);
        adapter.setImg_domain(imgUrl);
        gridView.setAdapter(adapter);
        // Pull-up stays off until the first successful load turns it on.
        gridView.setCanPullUp(false);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked row is read from the adapter, not from datas.
                AlbumListEntity.AlbumEntity item = adapter.getItem(position);
                Bundle bundle = new Bundle();
                bundle.putString("INTENT_ID", item.getId());
                bundle.putString("INTENT_TITLE", item.getTt());
                context.launchActivity(AlbumDetailActivity.class, bundle);
            }
        });
        refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // Reloading url from the arguments undoes the "_N." rewrites made by earlier
                // load-mores.
                url = getArguments().getString("INTENT_URL");
                currentPage = 1;
                getData(EnumUtil.RefreshType.REFRESH);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // With currentPage 1, "_1." in url becomes "_2."; if url has no "_1." segment, it
                // stays unchanged.
                url = url.replace("_" + currentPage + ".", "_" + (currentPage + 1) + ".");
                getData(EnumUtil.RefreshType.LOAD_MORE);
            }
        });
        
        adListAdapter = new AdListAdapter(context);
        lvAd.setAdapter(adListAdapter);
    }

    @Override
    protected void onFragmentVisibleChange(boolean isVisible) {
        if (isVisible) {
            getData(EnumUtil.RefreshType.NONE);
            getAd();
        }
    }

    private void getData(final EnumUtil.RefreshType type) {
        // currentPage has not been incremented yet, so a load-more from page 1 still sends "&p=1"
        // along with the rewritten "_2." url.
        String url = this.url + "&p=" + currentPage;
        context.httpUtils.send(HttpRequest.HttpMethod.GET, url, new MyRequestCallback(context) {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                super.onSuccess(responseInfo);
                isFirst = false;
                AlbumListEntity entity = new Gson().fromJson(responseInfo.result, AlbumListEntity.class);
                gridView.setCanPullUp(true);
                int pageCount = entity.getC();
                if (type == EnumUtil.RefreshType.REFRESH) {
                    // currentPage is already 1 from onRefresh; it is set again here together with
                    // clearing the rows.
                    currentPage = 1;
                    datas.clear();
                    refreshLayout.refreshFinish(0);
                } else if (type == EnumUtil.RefreshType.LOAD_MORE) {
                    // currentPage advances only after a successful load-more; then pull-up is
                    // disabled once it reaches the server's page count c.
                    currentPage++;
                    refreshLayout.loadmoreFinish(0);
                    if (currentPage >= pageCount) {
                        gridView.setCanPullUp(false);
                    }
                }
                // For NONE the rows are appended without clearing, and currentPage is left
                // unchanged.
                datas.addAll(entity.getR());
                adapter.setData(datas);
            }

            @Override
            public void onFailure(HttpException e, String s) {
                super.onFailure(e, s);
                // On failure, a pending refresh or load-more indicator is closed with result 1.
                if (type == EnumUtil.RefreshType.REFRESH) {
                    refreshLayout.refreshFinish(1);
                } else if (type == EnumUtil.RefreshType.LOAD_MORE) {
                    refreshLayout.loadmoreFinish(1);
                }
            }
        });
    }
    
    private void getAd() {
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
        return R.layout.fragment_album_item1;
    }
}
