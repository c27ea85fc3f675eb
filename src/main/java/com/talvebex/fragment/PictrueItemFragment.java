/*
 * Shows one picture category as a grid, with an ad list, pull-to-refresh, pull-up loading and
 * keyword search. Browsing fetches pages by rewriting the "_1." in the category's first-page URL,
 * and search calls api/srchpic.php with its own page counter. The isSearching flag picks which of
 * the two a refresh or a load-more uses. Both paths write into the shared datas list and hand it
 * to the grid adapter, and pulling up to load more is turned on only after a successful load. The
 * ad list is fetched separately from the page's ad URL.
 */
package com.talvebex.fragment;

import android.net.Uri;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talvebex.R;
import com.talvebex.adapter.AdListAdapter;
import com.talvebex.adapter.PictrueListAdapter;
import com.talvebex.entity.AdEntity;
import com.talvebex.entity.PictrueListEntity;
import com.talvebex.utils.EnumUtil;
import com.talvebex.utils.MyRequestCallback;
import com.talvebex.view.MGridView;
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

public class PictrueItemFragment extends BaseTabFragment {
    @ViewInject(R.id.scrollView) private PullableScrollView scrollView;
    @ViewInject(R.id.gridview) private MGridView gridView;
    @ViewInject(R.id.lv_ad) private ListView lvAd;
    @ViewInject(R.id.refresh_view) private PullToRefreshLayout refreshLayout;
    @ViewInject(R.id.edit_search) private EditText editSearch;

    private PictrueListAdapter adapter;
    private AdListAdapter adListAdapter;
    private List<PictrueListEntity.PictrueEntity> datas = new ArrayList<>();
    /**
     * Page number of the browse results shown: reset to 1 by a successful refresh and raised by
     * one on each successful load-more.
     */
    private int currentPage = 1;
    private String ID = "";
    /**
     * URL the next browse request goes to; load-more points it at a later page and every return to
     * browsing resets it to the first-page URL.
     */
    private String url = "";
    private String adUrl = "";
    
    /**
     * True while a non-empty keyword drives refresh and load-more through search instead of
     * browsing.
     */
    private boolean isSearching = false;
    /**
     * Page counter for search results, kept apart from currentPage so that searching does not
     * disturb the browse position.
     */
    private int searchCurrentPage = 1;
    
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_pictrue_item;
    }

    
    /**
     * Data is loaded when the page becomes visible, until a load has succeeded. With NONE the
     * result is appended to datas without clearing it or changing currentPage.
     */
    @Override
    protected void onFragmentVisibleChange(boolean isVisible) {
        if(isVisible){
            getData(EnumUtil.RefreshType.NONE);
            getAd();
        }
    }
    
    @Override
    protected void initViews() {
        super.initViews();
        // These arguments are filled in by the parent picture pager when it creates this page.
        url = getArguments().getString("INTENT_URL");
        adUrl = getArguments().getString("INTENT_AD_URL");
        ID = getArguments().getString("INTENT_ID");
       
        editSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // An empty keyword returns to browsing from the first page, and any other keyword
                // starts a search at page 1. Returning false lets the editor's default handling
                // run as well.
                if(actionId == EditorInfo.IME_ACTION_SEARCH){
                    if(TextUtils.isEmpty(editSearch.getText().toString().trim())){
                        isSearching = false;
                        url = getArguments().getString("INTENT_URL");
                        getData(EnumUtil.RefreshType.REFRESH);
                    } else {
                        isSearching = true;    
                        search(EnumUtil.RefreshType.REFRESH);
                    }
                    
                }
                return false;
            }
        });
        
        
        adapter = new PictrueListAdapter(context);
        gridView.setAdapter(adapter);
        
        scrollView.setCanPullUp(false); // it will set to true after init data
        refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout layout) {
                // Ads are fetched again on refresh only when the grid is empty, so a normal
                // refresh does not repeat the ad request.
                if(adListAdapter != null && adapter.getCount()==0) {
                    getAd();
                }
                if(isSearching){
                    search(EnumUtil.RefreshType.REFRESH);
                } else {
                    // Load-more may have pointed url at a later page, so a refresh must start from
                    // the first-page URL again.
                    url = getArguments().getString("INTENT_URL"); // reset url
                    getData(EnumUtil.RefreshType.REFRESH);
                }
            }

            @Override
            public void onLoadMore(PullToRefreshLayout layout) {
                if(isSearching){
                    search(EnumUtil.RefreshType.LOAD_MORE);
                } else {
                    // The page number lives in the URL as "_<page>.": on page 1, ".../x_1.json"
                    // gives ".../x_2.json", made from the first-page URL. currentPage itself
                    // advances only in onSuccess.
                    url = getArguments().getString("INTENT_URL").replace("_1.", "_" + (currentPage+1) + ".");
                    getData(EnumUtil.RefreshType.LOAD_MORE);
                }
            }
        });
        
        adListAdapter = new AdListAdapter(context);
        lvAd.setAdapter(adListAdapter);
    }
    
    /**
     * Sends a GET to the current url. REFRESH replaces the list, LOAD_MORE appends and advances
     * the page, and NONE appends without touching any indicator. Indicators finish with 1 on
     * failure and 0 on success.
     */
    private void getData(EnumUtil.RefreshType type) {
        context.httpUtils.send(HttpRequest.HttpMethod.GET, url, new MyRequestCallback(context){
            @Override
            public void onFailure(HttpException error, String msg) {
                super.onFailure(error, msg);
                if(type == EnumUtil.RefreshType.REFRESH){
                    refreshLayout.refreshFinish(1);
                } else if(type == EnumUtil.RefreshType.LOAD_MORE){
                    refreshLayout.loadmoreFinish(1);
                }
            }
            @Override
            public void onSuccess(ResponseInfo<String> resp) {
                super.onSuccess(resp);
                isFirst = false;
                Gson gson = new Gson();
                PictrueListEntity entity = gson.fromJson(resp.result, PictrueListEntity.class);
                
                scrollView.setCanPullUp(true);
                // The c field is compared with a page number, so it is treated as the number of
                // pages.
                int total = entity.c;
                if(type == EnumUtil.RefreshType.REFRESH){
                    currentPage = 1;
                    datas.clear();
                    refreshLayout.refreshFinish(0);
                } else if(type == EnumUtil.RefreshType.LOAD_MORE){
                    currentPage++;
                    refreshLayout.loadmoreFinish(0);
                    
                    // With c = 3, starting on page 1, the second successful load-more makes
                    // currentPage 3, which is >= 3, so pulling up is turned off.
                    if (currentPage >= total) { // because no more data
                        scrollView.setCanPullUp(false);
                    }
                }    
                datas.addAll(entity.r);
                adapter.setData(datas);
            }
        });
    }
    
    /**
     * Runs a keyword search. REFRESH asks for page 1 and replaces the list, and LOAD_MORE asks for
     * the next page and appends. An empty keyword falls back to a browse refresh.
     */
    private void search(EnumUtil.RefreshType type) {
        String keyword = editSearch.getText().toString().trim();
        
        if(TextUtils.isEmpty(keyword)){
            isSearching = false;
            url = getArguments().getString("INTENT_URL");
            getData(EnumUtil.RefreshType.REFRESH);
            return;
        }
        
        // This local url hides the field, so a search never changes the browse URL used when the
        // keyword is cleared.
        String url = context.getApiDomain() + "api/srchpic.php";
        // Load-more asks for searchCurrentPage + 1, for example page 3 when two pages are shown.
        // Any other type asks for page 1.
        int page = type == EnumUtil.RefreshType.LOAD_MORE ? searchCurrentPage + 1 : 1;
        
        // Uri.encode escapes the keyword, so "red car" becomes "red%20car" and characters such as
        // "&" cannot split the query.
        String params = "?id="+ID+"&k="+Uri.encode(keyword) + "&p=" + page;
        url = url + params;
        context.httpUtils.send(HttpRequest.HttpMethod.GET, url, new MyRequestCallback(context){
            @Override
            public void onSuccess(ResponseInfo<String> resp) {
                super.onSuccess(resp);
                isFirst = false;
                Gson gson = new Gson();
                PictrueListEntity entity = gson.fromJson(resp.result, PictrueListEntity.class);
                
                scrollView.setCanPullUp(true);
                int total = entity.c;
                if(type == EnumUtil.RefreshType.REFRESH){
                    // When a fresh search has at most one page, pulling up is turned off at once,
                    // because there is nothing more to load.
                    if(entity.c<=1){
                        scrollView.setCanPullUp(false);
                    }
                    
                    searchCurrentPage = 1;
                    datas.clear();
                    refreshLayout.refreshFinish(0);
                } else if(type == EnumUtil.RefreshType.LOAD_MORE){
                    searchCurrentPage++;
                    refreshLayout.loadmoreFinish(0);
                    
                    if (searchCurrentPage >= total) { // because no more data
                        scrollView.setCanPullUp(false);
                    }
                }
                // Search results may come back without a list, so r is checked before appending.
                if(entity.r!= null) {
                    datas.addAll(entity.r);
                }
                
                adapter.setData(datas);
            }
        });
    }
    
    private void getAd(){
        // An empty ad URL is what the parent sets when the ad value is "0", so no request is made.
        if(TextUtils.isEmpty(adUrl)) return;
        
        context.httpUtils.send(HttpRequest.HttpMethod.GET, adUrl, new MyRequestCallback(context){
            @Override
            public void onSuccess(ResponseInfo<String> resp) {
                super.onSuccess(resp);
                Gson gson = new Gson();
                // The ad response is a JSON array, read into a list of AdEntity through a
                // TypeToken.
                List<AdEntity> adDatas = gson.fromJson(resp.result, new TypeToken<List<AdEntity>>(){}.getType());
                adListAdapter.setData(adDatas);
            }
        });
    }
    
    /**
     * Checks the static favorites list for an item with the same id by linear scan. Returns false
     * when that list is null or holds no match.
     */
    private boolean getIsFav(PictrueListEntity.PictrueEntity entity) {
        if(FavoriteFragment.datas != null) {
            for(PictrueListEntity.PictrueEntity e : FavoriteFragment.datas) {
                if(e.id.equals(entity.id)){
                    return true;
                }
            }
        }
        return false;
    }
}
