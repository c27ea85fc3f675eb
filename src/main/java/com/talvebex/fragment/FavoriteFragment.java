/*
 * Shows the logged-in user's favorites in a grid with pull-down refresh only. The list loads when
 * the view is built if the user is logged in. It reloads on pull-down, on a LoginEvent reporting
 * login, and on every FavEvent; these events arrive through the @Subscribe methods. A LoginEvent
 * that is null or reports logout clears the rows. getData fetches the whole favorites list for the
 * stored user id in one request and refuses to run while logged out.
 */
package com.talvebex.fragment;

import com.talvebex.R;
import com.talvebex.adapter.PictrueListAdapter;
import com.talvebex.entity.PictrueListEntity;
import com.talvebex.listener.FavEvent;
import com.talvebex.listener.LoginEvent;
import com.talvebex.utils.EnumUtil;
import com.talvebex.utils.MyRequestCallback;
import com.talvebex.view.PullToRefreshLayout;
import com.talvebex.view.PullableGridView;
import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

/**
 * 收藏
 *
 */
public class FavoriteFragment extends BaseTabFragment {
    
    @ViewInject(R.id.gridview)
    private PullableGridView gridView;
    
    @ViewInject(R.id.refresh_view)
    private PullToRefreshLayout refreshLayout;
    
    /**
     * Because datas is public and static, every instance and any other class share this one list
     * of rows.
     */
    public static List<PictrueListEntity.PictrueEntity> datas = new ArrayList<>();
    
    private int currentPage = 1;
    
    private PictrueListAdapter adapter;
    
    @Subscribe
    public void onLoginEvent(LoginEvent event) {
        // A null event is treated like a logout: the shared list is emptied and the grid cleared.
        if (event != null && event.mLogin) {
            getData(EnumUtil.RefreshType.REFRESH);
        } else {
            datas.clear();
            adapter.setData(datas);
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        isFirst = false;
        gridView.setCanPullUp(false);
        
        adapter = new PictrueListAdapter(context);
        gridView.setAdapter(adapter);
        // Pull-up stays disabled and onLoadMore does nothing, so the list changes only through
        // refreshes and events.
        gridView.setCanPullUp(false);
        
        refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // When not logged in, the indicator is closed with result 1 and no request is
                // sent.
                if (!context.isLogin()) {
                    refreshLayout.refreshFinish(1);
                    return;
                }
                getData(EnumUtil.RefreshType.REFRESH);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                
            }
        });
        
        if (context.getIsLogin()) {
            getData(EnumUtil.RefreshType.REFRESH);
        }
    }
    
    @Subscribe
    public void onFav(FavEvent event){
        // Any favorite change reloads the whole list rather than patching a single row.
        getData(EnumUtil.RefreshType.REFRESH);
    }

    private void getData(final EnumUtil.RefreshType type) {
        // Because of this guard, event-driven calls made while logged out send nothing.
        if (!context.isLogin()) return;
        // The user id comes from the SP_USER_ID preference, defaulting to an empty string; no page
        // parameter is sent.
        String url = context.getApiDomain() + "api/favget.php?u=" + context.spUtil.getString("SP_USER_ID", "");
        // A failed request leaves the list unchanged and closes the refresh indicator as failed.
        context.httpUtils.send(HttpRequest.HttpMethod.GET, url, new MyRequestCallback(context) {
            @Override
            public void onFailure(HttpException e, String s) {
                super.onFailure(e, s);
                refreshLayout.refreshFinish(1);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                super.onSuccess(responseInfo);
                isFirst = false;
                PictrueListEntity entity = new Gson().fromJson(responseInfo.result, PictrueListEntity.class);
                int pageCount = entity.c;
                // Every call in this class passes REFRESH, so each success replaces all rows with
                // the server's list.
                if (type == EnumUtil.RefreshType.REFRESH) {
                    currentPage = 1;
                    datas.clear();
                    refreshLayout.refreshFinish(0);
                } else if (type == EnumUtil.RefreshType.LOAD_MORE) {
                    currentPage++;
                    refreshLayout.loadmoreFinish(0);
                    if (currentPage >= pageCount) {
                    }
                }
                // The fields c and r are read directly from the parsed entity.
                datas.addAll(entity.r);
                adapter.setData(datas);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_favorite;
    }
}
