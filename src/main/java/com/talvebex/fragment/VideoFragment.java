/*
 * Builds the video screen as a row of tabs over a pager. Each page comes from entry 9 of the
 * config's Cnf_value_13 list: each key/value pair becomes one VideoItemFragment with a title, an
 * optional ad URL and a content URL. After the tabs are bound, the tab given by the INTENT_ID
 * argument is selected when that index exists.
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

public class VideoFragment extends BaseFragment {
    @ViewInject(R.id.tabs)
    private TabLayout tab;
    @ViewInject(R.id.viewpager)
    private ViewPager viewpager;
    
    private List<Fragment> fragments = new ArrayList<>();
    
    private SimpleFragmentPagerAdapter pagerAdapter;
    private ConfigEntity entity;
    
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_video;
    }

    @Override
    protected void initViews() {
        super.initViews();
        
        pagerAdapter = new SimpleFragmentPagerAdapter(getChildFragmentManager(), fragments);
        viewpager.setAdapter(pagerAdapter);
        
        
        tab.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewpager){

			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				super.onTabSelected(tab);
				
			}
        	
        });

        
        entity = context.getConfig();
        setStatusBarBackground(R.color.dark_grey);
        // The size check guards the get(9) below; with ten or fewer entries the pager stays empty.
        if(entity!=null && entity.getCnf_value_13().size() > 9){
            ConfigEntity.Cnf_value_13 value_13 = entity.getCnf_value_13().get(9);
            if(value_13!=null){
                List<ConfigEntity.Cnf_value_13.KeyValue> v132 = value_13.getV132();
                String[] v133 = value_13.getV133();
                
                for(int i=0; i<v132.size(); i++) {
                    String url = "";
                    String adUrl = "";
                    // A value of "0" means no ad and the ad URL stays empty; any other value v
                    // gives the V52 base followed by "ad/a_v.txt".
                    if(!"0".equals(v132.get(i).value)) {
                        adUrl = entity.getCnf_value_5().getV52() + "ad/a_" + v132.get(i).value + ".txt";
                    }

                    Bundle bundle = new Bundle();
                    bundle.putString("INTENT_TITLE", v132.get(i).key);
                    bundle.putString("INTENT_AD_URL", adUrl);
                    // Video content URLs are built on the V51 base, while ad URLs still use V52.
                    url = entity.getCnf_value_5().getV51() + v133[i];
                    bundle.putString("INTENT_URL", url);

                    VideoItemFragment fragment = new VideoItemFragment();
                    fragment.setArguments(bundle);
                    fragments.add(fragment);
                }
            }
        }
        
        pagerAdapter.notifyDataSetChanged();
        viewpager.setOffscreenPageLimit(fragments.size());
        
        tab.setupWithViewPager(viewpager);
        
        // getInt gives 0 when the argument is missing, and 0 leaves the first tab selected. With
        // INTENT_ID 2 and five tabs, the third tab is selected, while 7 is out of range and
        // ignored.
        int currentId = getArguments().getInt("INTENT_ID");
        if(currentId > 0 && currentId < tab.getTabCount()){
            tab.getTabAt(currentId).select();
        }
        
        
        // Five or more tabs scroll sideways; four or fewer take a fixed width.
        if(fragments.size() > 4){
            tab.setTabMode(TabLayout.MODE_SCROLLABLE);
        } else {
            tab.setTabMode(TabLayout.MODE_FIXED);
        }
        
        
    }
}
