/*
 * Shows one pageable list of information entries and a separate ad list, both fetched as JSON over
 * HTTP GET from URLs passed in the fragment arguments. initViews reads the arguments and wires the
 * row click and pull-to-refresh handlers. getData requests whatever URL the url field holds, so
 * each handler sets url before calling it. Each successful response is appended to datas and the
 * whole list goes to the adapter, while currentPage and the scroll view's pull-up flag track how
 * far paging has gone. getAd loads ads only when an ad URL was supplied.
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
import com.talvebex.adapter.InformationListAdapter;
import com.talvebex.entity.AdEntity;
import com.talvebex.entity.ConfigEntity;
import com.talvebex.entity.InformationListEntity;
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

public class InformationItemFragment extends BaseTabFragment {

    @ViewInject(R.id.refresh_view)
    private PullToRefreshLayout refreshLayout;
    @ViewInject(R.id.scrollView)
    private PullableScrollView scrollView;
    @ViewInject(R.id.listview)
    private MListView listView;
    @ViewInject(R.id.lv_ad)
    private ListView lvAd;
    private InformationListAdapter adapter;
    private AdListAdapter adListAdapter;
    /**
     * Every row received since the last refresh, in arrival order; REFRESH clears it, and every
     * success appends to it before the whole list is handed to the adapter.
     */
    private List<InformationListEntity.InformationEntity> datas = new ArrayList<>();
    /**
     * Count of pages loaded since the last refresh; onLoadMore asks for page currentPage + 1, and
     * only a successful LOAD_MORE raises it.
     */
    private int currentPage = 1;
    private String title;
    /**
     * URL that getData requests; the refresh and load-more handlers rewrite it before each call,
     * so a visibility load reuses whatever page was last set.
     */
    private String url = "";
    /**
     * Empty when the tab has no ads, in which case getAd sends nothing.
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
        adapter = new InformationListAdapter(context);
        listView.setAdapter(adapter);
        // Load-more stays off until the first successful response turns it on.
        scrollView.setCanPullUp(false);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                InformationListEntity.InformationEntity entity = adapter.getItem(position);
                // Detail text lives at <data domain>info/<kd>/<id>.txt; for example kd "a" and id
                // "5" give <data domain>info/a/5.txt.
                String baseUrl = context.getDataDomain() + "info/";
                String detailUrl = baseUrl + entity.getKd() + "/" + entity.getId() + ".txt";
                // Type "1" opens the in-app detail screen; any other type opens an external link
                // taken from tt.
                if ("1".equals(entity.getTy())) {
                    if (!TextUtils.isEmpty(detailUrl)) {
                        Bundle bundle = new Bundle();
                        bundle.putString("INTENT_URL", detailUrl);
                        context.launchActivity(NewsDetailActivity.class, bundle);
                    }
                } else {
                    String tt = entity.getTt();
                    // String.split treats ConfigEntity.VERTICAL as a regular expression, and tt
                    // must yield at least two parts, the second being the link handed to the
                    // browser.
                    String[] split = tt.split(ConfigEntity.VERTICAL);
                    context.gotoWebBrowser(split[1]);
                }
            }
        });
        refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // Refresh always goes back to the first-page URL, undoing the page number that
                // onLoadMore put into url.
                url = getArguments().getString("INTENT_URL");
                getData(EnumUtil.RefreshType.REFRESH);
                // Ads are requested again only while the list is still empty, that is, when no
                // earlier load filled it.
                if (adListAdapter != null && adapter.getCount() == 0) {
                    getAd();
                }
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // Example: with currentPage 1, "list_1.txt" becomes "list_2.txt". The next page's
                // URL is made from the first-page URL, which must contain "_1."; otherwise the same
                // URL is requested again.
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
                // Only user-started loads end the pull animation, passing 1 here against 0 in
                // onSuccess; a NONE load fails without touching the layout.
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
                InformationListEntity informationListEntity = new Gson().fromJson(responseInfo.result, InformationListEntity.class);
                // Pull-up is re-enabled on every success, including REFRESH and NONE, and only the
                // LOAD_MORE branch below can switch it off again.
                scrollView.setCanPullUp(true);
                int pageCount = informationListEntity.getC();
                if (type == EnumUtil.RefreshType.REFRESH) {
                    currentPage = 1;
                    datas.clear();
                    refreshLayout.refreshFinish(0);
                } else if (type == EnumUtil.RefreshType.LOAD_MORE) {
                    currentPage++;
                    refreshLayout.loadmoreFinish(0);
                    // Example: with getC() returning 3, the second load-more raises currentPage
                    // from 2 to 3, which reaches the page count and disables further pull-up.
                    if (currentPage >= pageCount) {
                        scrollView.setCanPullUp(false);
                    }
                }
                // After REFRESH the list was just cleared, so these rows become page one;
                // otherwise they go after the rows already held.
                datas.addAll(informationListEntity.getR());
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
                // The ad response is a JSON array, and the TypeToken keeps the element type so
                // Gson builds AdEntity objects; failures are left to MyRequestCallback's own
                // handling.
                List<AdEntity> list = new Gson().fromJson(responseInfo.result, new TypeToken<List<AdEntity>>() {
                }.getType());
                adListAdapter.setData(list);
            }
        });
    }
}
