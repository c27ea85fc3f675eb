/*
 * Builds a tabbed pager of news pages from the app config. initViews attaches the pager adapter to
 * an empty fragment list. It then reads entry 7 of cnf_value_13 and creates one
 * InformationItemFragment per key/value pair, passing each a title, an ad URL and a list URL.
 * Afterwards it refreshes the adapter, links the tabs, preselects the tab from INTENT_ID and sets
 * the tab mode by page count.
 */
package com.talvebex.fragment;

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
 * 资讯
 *
 */
public class InformationFragment extends BaseFragment {
    @ViewInject(R.id.tabs)
    private TabLayout tab;
    @ViewInject(R.id.viewpager)
    private ViewPager viewpager;
    
    private List<Fragment> fragments = new ArrayList<>();
    
    private ConfigEntity entity;
    
    private SimpleFragmentPagerAdapter pagerAdapter;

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
        entity = context.getConfig();
        setStatusBarBackground(R.color.dark_grey);
        
        if (entity == null) {
        } else {
            // There is no size check here, so a non-null config needs at least eight cnf_value_13
            // entries.
            ConfigEntity.Cnf_value_13 data = entity.getCnf_value_13().get(7);
            if (data != null) {
                List<ConfigEntity.Cnf_value_13.KeyValue> v132 = data.getV132();
                String[] v133 = data.getV133();
                // v133[i] is paired with the i-th key/value, so v133 needs at least as many
                // elements as v132.
                for (int i = 0; i < v132.size(); i++) {
                    String adUrl = "";
                    // A value of "0" leaves the ad URL empty; for value "7" it is the V52 base
                    // followed by "ad/a_7.txt".
                    if (!"0".equals(v132.get(i).value)) {
                        adUrl = entity.getCnf_value_5().getV52() + "ad/a_" + v132.get(i).value + ".txt";
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("INTENT_TITLE", v132.get(i).key);
                    bundle.putString("INTENT_AD_URL", adUrl);
                    // The list URL uses the same V52 base as the ad URL, followed by the v133
                    // path.
                    bundle.putString("INTENT_URL", entity.getCnf_value_5().getV52() + v133[i]);
                    InformationItemFragment fragment = new InformationItemFragment();
                    fragment.setArguments(bundle);
                    fragments.add(fragment);
                }
            }
        }
        
        // The pages were added after the adapter was attached, so it must be told the list
        // changed.
        pagerAdapter.notifyDataSetChanged();
        viewpager.setOffscreenPageLimit(fragments.size());
        tab.setupWithViewPager(viewpager);
        // getArguments() must not be null. Id 0 or an out-of-range id keeps the first tab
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
        return R.layout.fragment_news;
    }
}
