/*
 * Builds the news screen as a row of tabs over a pager. Each page comes from entry 8 of the
 * config's Cnf_value_13 list: each key/value pair in its v132 list becomes one NewsItemFragment.
 * The page gets the pair's key as its title, an ad URL when the value is not "0", and a content
 * URL made from the same-index v133 path. The fragment list is given to the adapter while still
 * empty and filled afterwards, so the adapter is told of the change before the tabs are bound to
 * the pager.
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

public class NewsMcFragment extends BaseFragment {
    @ViewInject(R.id.tabs)
    private TabLayout tab;
    @ViewInject(R.id.viewpager)
    private ViewPager viewpager;
    
    private List<Fragment> fragments = new ArrayList<>();
    private SimpleFragmentPagerAdapter pagerAdapter;
    private ConfigEntity entity;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_news;
    }

    @Override
    protected void initViews() {
        super.initViews();
        
        // The adapter holds this same list object, so the pages added later reach it once
        // notifyDataSetChanged is called.
        pagerAdapter = new SimpleFragmentPagerAdapter(getChildFragmentManager(), fragments);
        
        viewpager.setAdapter(pagerAdapter);
        
        tab.setTag("3");
        // Selecting a tab moves the pager to the matching page through the superclass listener;
        // the override adds nothing.
        tab.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewpager){

			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				super.onTabSelected(tab);
			}
        	
        });
        
        entity = context.getConfig();
        setStatusBarBackground(R.color.dark_grey);
        if(entity!=null){
            ConfigEntity.Cnf_value_13 value_13 = entity.getCnf_value_13().get(8); 
            if(value_13!=null){
                List<ConfigEntity.Cnf_value_13.KeyValue> v132 = value_13.getV132();
                String[] v133 = value_13.getV133();
                
                // Pairs v132 and v133 by index, so v133 needs at least as many elements as v132.
                for(int i=0; i<v132.size(); i++) {
                    String url = "";
                    String adUrl = "";
                    // A value of "0" means the page has no ad and the ad URL stays empty; a value
                    // of "5" gives the V52 base followed by "ad/a_5.txt".
                    if(!"0".equals(v132.get(i).value)) {
                        adUrl = entity.getCnf_value_5().getV52() + "ad/a_" + v132.get(i).value + ".txt";
                    }

                    Bundle bundle = new Bundle();
                    bundle.putString("INTENT_TITLE", v132.get(i).key);
                    bundle.putString("INTENT_AD_URL", adUrl);
                    url = entity.getCnf_value_5().getV52() + v133[i];
                    bundle.putString("INTENT_URL", url);

                    NewsItemFragment fragment = new NewsItemFragment();
                    fragment.setArguments(bundle);
                    fragments.add(fragment);
                }
            }
        }
        
        pagerAdapter.notifyDataSetChanged();
        // With the limit equal to the page count, every page is kept alive once created, so
        // switching tabs does not rebuild a page.
        viewpager.setOffscreenPageLimit(fragments.size());
        
        tab.setupWithViewPager(viewpager);
        
        // Five or more tabs scroll sideways; four or fewer share the tab bar's width.
        if(fragments.size() > 4){
            tab.setTabMode(TabLayout.MODE_SCROLLABLE);
        } else {
            tab.setTabMode(TabLayout.MODE_FIXED);
        }
    }

}
