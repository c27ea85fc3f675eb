/*
 * Shows one pageable news list and a separate ad list, both loaded as JSON over HTTP GET from URLs
 * given in the fragment arguments. initViews stores those URLs and wires row clicks and the
 * pull-to-refresh handlers. Each handler rewrites url and then calls getData, whose callback
 * updates currentPage, the accumulated datas list and whether pulling up may load more. getAd
 * fetches the ad list only when an ad URL exists.
 */
package com.talvebex.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.talvebex.NewsDetailActivity;
import com.talvebex.R;
import com.talvebex.adapter.AdListAdapter;
import com.talvebex.adapter.NewsListAdapter;
import com.talvebex.entity.AdEntity;
import com.talvebex.entity.ConfigEntity;
import com.talvebex.entity.NewsListEntity;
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

public class NewsItemFragment extends BaseTabFragment {

    @ViewInject(R.id.refresh_view)
    private PullToRefreshLayout refreshLayout;
    @ViewInject(R.id.scrollView)
    private PullableScrollView scrollView;
    @ViewInject(R.id.listview)
    private MListView listView;
    @ViewInject(R.id.lv_ad)
    private ListView lvAd;
    private NewsListAdapter adapter;
    private AdListAdapter adListAdapter;
    /**
     * Rows gathered since the last refresh; cleared on REFRESH, appended to on every success, and
     * passed whole to the adapter each time.
     */
    private List<NewsListEntity.NewsEntity> datas = new ArrayList<>();
    /**
     * Pages loaded since the last refresh; a successful REFRESH sets it to 1 and a successful
     * LOAD_MORE adds one.
     */
    private int currentPage = 1;
    private String title;
    /**
     * Target of the next getData call; refresh restores the first page and load-more points it at
     * the next page.
     */
    private String url = "";
    /**
     * An empty value turns getAd into a no-op.
     */
    private String adUrl = "";

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_news_item;
    }

    protected void initViews() {
        super.initViews();
        url = getArguments().getString("INTENT_URL");
        adUrl = getArguments().getString("INTENT_AD_URL");
        title = getArguments().getString("INTENT_TITLE");
        adapter = new NewsListAdapter(context);
        listView.setAdapter(adapter);
        // Pulling up to load more is off until a response arrives.
        scrollView.setCanPullUp(false);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NewsListEntity.NewsEntity entity = adapter.getItem(position);
                // Example: data domain D, kd "x" and id "42" give D + "news/x/42.txt" as the
                // detail URL.
                String baseUrl = context.getDataDomain() + "news/";
                String detailUrl = baseUrl + entity.getKd() + "/" + entity.getId() + ".txt";
                // Type "1" items open in NewsDetailActivity; other types go to the external
                // browser.
                if ("1".equals(entity.getTy())) {
                    if (!TextUtils.isEmpty(detailUrl)) {
                        Bundle bundle = new Bundle();
                        bundle.putString("INTENT_URL", detailUrl);
                        context.launchActivity(NewsDetailActivity.class, bundle);
                    }
                } else {
                    String tt = entity.getTt();
                    // The split pattern is a regular expression, and tt must produce at least two
                    // pieces; piece 1 is the browser link.
                    String[] split = tt.split(ConfigEntity.VERTICAL);
                    context.gotoWebBrowser(split[1]);
                }
            }
        });
        refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // Going back to the first-page URL makes a refresh reload page one however far
                // paging had gone.
                url = getArguments().getString("INTENT_URL");
                getData(EnumUtil.RefreshType.REFRESH);
                // The ad list is fetched again only when the news list holds no rows.
                if (adListAdapter != null && adapter.getCount() == 0) {
                    getAd();
                }
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // Example: with currentPage 2, "n_1.txt" gives "n_3.txt". The next page's URL is made
                // from the first-page URL; without "_1." in it, the same URL is fetched again.
                url = getArguments().getString("INTENT_URL").replace("_1.", "_" + (currentPage + 1) + ".");
                getData(EnumUtil.RefreshType.LOAD_MORE);
            }
        });
        adListAdapter = new AdListAdapter(context);
        lvAd.setAdapter(adListAdapter);
    }

    @Override
    protected void onFragmentVisibleChange(boolean isVisibleToUser) {
        // Until a load has succeeded, the page becoming visible requests the list and the ads.
        // NONE appends without clearing.
        if (isVisibleToUser) {
            getData(EnumUtil.RefreshType.NONE);
            getAd();
        }
    }

    private void getData(final EnumUtil.RefreshType type) {
        context.httpUtils.send(HttpRequest.HttpMethod.GET, url, new MyRequestCallback(context) {
            @Override
            public void onFailure(HttpException e, String s) {
                super.onFailure(e, s);
                // A failed REFRESH or LOAD_MORE stops its animation with 1, where success uses 0;
                // a NONE load leaves the layout alone.
                if (type == EnumUtil.RefreshType.REFRESH) {
                    refreshLayout.refreshFinish(1);
                } else if (type == EnumUtil.RefreshType.LOAD_MORE) {
                    refreshLayout.loadmoreFinish(1);
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                super.onSuccess(responseInfo);
                isFirst = false;
                NewsListEntity newsListEntity = new Gson().fromJson(responseInfo.result, NewsListEntity.class);
                // Any success turns pull-up back on; a LOAD_MORE that reaches the page count turns
                // it off again just below.
                scrollView.setCanPullUp(true);
                int pageCount = newsListEntity.getC();
                if (type == EnumUtil.RefreshType.REFRESH) {
                    currentPage = 1;
                    datas.clear();
                    refreshLayout.refreshFinish(0);
                } else if (type == EnumUtil.RefreshType.LOAD_MORE) {
                    currentPage++;
                    refreshLayout.loadmoreFinish(0);
                    // Example: getC() of 2 and one successful load-more make currentPage 2, so
                    // pull-up is disabled.
                    if (currentPage >= pageCount) {
                        scrollView.setCanPullUp(false);
                    }
                }
                // REFRESH has just emptied the list, so these rows replace the old ones; other
                // types add them at the end.
                datas.addAll(newsListEntity.getR());
                adapter.setData(datas);
            }
        });
    }

    private void getAd() {
        if (TextUtils.isEmpty(adUrl)) {
            return;
        }
        context.httpUtils.send(HttpRequest.HttpMethod.GET, adUrl, new MyRequestCallback(context) {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                super.onSuccess(responseInfo);
                // Gson needs the TypeToken to know the JSON array holds AdEntity objects; on
                // failure only MyRequestCallback's default handling runs.
                List<AdEntity> list = new Gson().fromJson(responseInfo.result, new TypeToken<List<AdEntity>>() {
                }.getType());
                adListAdapter.setData(list);
            }
        });
    }
}
