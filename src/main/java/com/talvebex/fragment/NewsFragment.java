/*
 * Builds the news tab's pages from the config entry at index 1: one NewsItemFragment per item,
 * each given a title, list URL and ad URL, placed in a ViewPager linked to a TabLayout. The
 * adapter is created on the fragment list first, then the list is filled and the adapter notified,
 * so pages show once the loop ends.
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

public class NewsFragment extends BaseFragment {

    @ViewInject(R.id.tabs)
    private TabLayout tab;
    @ViewInject(R.id.viewpager)
    private ViewPager viewpager;
    private SimpleFragmentPagerAdapter pagerAdapter;
    private List<Fragment> fragments = new ArrayList<>();
    private ConfigEntity entity;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_news;
    }

    protected void initViews() {
        super.initViews();
        pagerAdapter = new SimpleFragmentPagerAdapter(getChildFragmentManager(), fragments);
        viewpager.setAdapter(pagerAdapter);
        tab.setTag("2");
        tab.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewpager) {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                super.onTabSelected(tab);
            }
        });
        // With no config, no pages are built and the tab bar is still attached, left empty.
        entity = context.getConfig();
        setStatusBarBackground(R.color.dark_grey);
        if (entity != null) {
            ConfigEntity.Cnf_value_13 cnf_value_13 = entity.getCnf_value_13().get(1);
            if (cnf_value_13 != null) {
                List<ConfigEntity.Cnf_value_13.KeyValue> v132 = cnf_value_13.getV132();
                String[] v133 = cnf_value_13.getV133();
                for (int i = 0; i < v132.size(); i++) {
                    String adUrl = "";
                    // Ad id "0" means no ads: adUrl stays empty and the page's getAd skips its
                    // request; id "7" gives <V52>ad/a_7.txt.
                    if (!"0".equals(v132.get(i).value)) {
                        adUrl = entity.getCnf_value_5().getV52() + "ad/a_" + v132.get(i).value + ".txt";
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("INTENT_TITLE", v132.get(i).key);
                    bundle.putString("INTENT_AD_URL", adUrl);
                    // v133[i] is a path appended to the same V52 base, so v133 must be at least as
                    // long as v132.
                    bundle.putString("INTENT_URL", entity.getCnf_value_5().getV52() + v133[i]);
                    NewsItemFragment fragment = new NewsItemFragment();
                    fragment.setArguments(bundle);
                    fragments.add(fragment);
                }
            }
        }
        pagerAdapter.notifyDataSetChanged();
        // Keeping every page alive lets each tab build its view once rather than again after it
        // scrolls far off-screen.
        viewpager.setOffscreenPageLimit(fragments.size());
        tab.setupWithViewPager(viewpager);
        // More than four tabs scroll sideways; four or fewer share the bar's width.
        if (fragments.size() > 4) {
            tab.setTabMode(TabLayout.MODE_SCROLLABLE);
        } else {
            tab.setTabMode(TabLayout.MODE_FIXED);
        }
    }
}
