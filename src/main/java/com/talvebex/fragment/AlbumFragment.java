/*
 * Builds a tabbed pager of album list pages from the app config. initViews first attaches the
 * pager adapter to an empty fragment list. It then reads entry 3 of cnf_value_13 and creates one
 * AlbumItemFragment per key/value pair, passing each a title, an ad URL and a list URL. Once the
 * list is filled, it refreshes the adapter, links the tabs to the pager, preselects the tab from
 * the INTENT_ID argument, and chooses scrollable or fixed tabs by page count.
 */
package com.talvebex.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.talvebex.R;
import com.talvebex.adapter.SimpleFragmentPagerAdapter;
import com.talvebex.entity.ConfigEntity;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

/**
 * 图解
 *
 */
public class AlbumFragment extends BaseFragment {
    @ViewInject(R.id.tabs)
    private TabLayout tab;
    @ViewInject(R.id.viewpager)
    private ViewPager viewpager;
    
    private SimpleFragmentPagerAdapter pagerAdapter;
    
    private ConfigEntity entity;
    
    private List<Fragment> fragments = new ArrayList<>();
    
    private Activity mActivity;

    @Override
    protected void initViews() {
        super.initViews();
        pagerAdapter = new SimpleFragmentPagerAdapter(getChildFragmentManager(), fragments);
        viewpager.setAdapter(pagerAdapter);
        tab.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewpager) {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                super.onTabSelected(tab);
            }
        });
        mActivity = getActivity();
        entity = context.getConfig();
        setStatusBarBackground(R.color.dark_grey);
        
        // Entry 3 is read only when the config exists and cnf_value_13 holds at least five
        // entries; otherwise no pages are added and the pager stays empty.
        if (entity == null || entity.getCnf_value_13().size() <= 4) {
        } else {
            ConfigEntity.Cnf_value_13 data = entity.getCnf_value_13().get(3);
            if (data != null) {
                List<ConfigEntity.Cnf_value_13.KeyValue> v132 = data.getV132();
                String[] v133 = data.getV133();
                // v133[i] is paired with the i-th key/value, so v133 needs at least as many
                // elements as v132.
                for (int i = 0; i < v132.size(); i++) {
                    String adUrl = "";
                    // A value of "0" leaves adUrl empty, which AlbumItemFragment.getAd treats as
                    // "no ads" and skips.
                    if (!"0".equals(v132.get(i).value)) {
                        // For value "7" the ad URL is the V52 base followed by "ad/a_7.txt".
                        adUrl = entity.getCnf_value_5().getV52() + "ad/a_" + v132.get(i).value + ".txt";
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("INTENT_TITLE", v132.get(i).key);
                    bundle.putString("INTENT_AD_URL", adUrl);
                    // AlbumItemFragment later appends "&p=<page>" to this URL when it requests a
                    // page.
                    bundle.putString("INTENT_URL", entity.getCnf_value_5().getV51() + v133[i]);
                    AlbumItemFragment fragment = new AlbumItemFragment();
                    fragment.setArguments(bundle);
                    fragments.add(fragment);
                }
            }
        }
        
        // The fragment list was filled after the adapter was attached, so the adapter must be told
        // to pick up the new pages.
        pagerAdapter.notifyDataSetChanged();
        // The offscreen limit equals the page count, so pages are kept rather than destroyed while
        // swiping.
        viewpager.setOffscreenPageLimit(fragments.size());
        tab.setupWithViewPager(viewpager);
        // getArguments() must not be null. Id 0 or an out-of-range id leaves the first tab
        // selected.
        int id = getArguments().getInt("INTENT_ID");
        if (id > 0 && id < tab.getTabCount()) {
            tab.getTabAt(id).select();
        }
        
        //tab的标签小于等于4,标签要铺满
        if (fragments.size() > 4) {
            tab.setTabMode(TabLayout.MODE_SCROLLABLE);
        } else {
            tab.setTabMode(TabLayout.MODE_FIXED);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_ablum;
    }
}
