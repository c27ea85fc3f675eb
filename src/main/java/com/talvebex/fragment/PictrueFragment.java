/*
 * Builds the picture screen as a row of tabs over a pager. Favorites always sits first, at
 * position 0, followed by one PictrueItemFragment per entry in config entry 2 of the Cnf_value_13
 * list. Each category page gets a title, an optional ad URL, a content URL and an ID cut from its
 * path. Once the tabs are bound, the tab at index 1 is selected, so the screen opens on the first
 * category instead of favorites. Turning back to the favorites page calls context.isLogin().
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

public class PictrueFragment extends BaseFragment {
    @ViewInject(R.id.tabs)
    private TabLayout tab;
    @ViewInject(R.id.viewpager)
    private ViewPager viewpager;
    private List<Fragment> fragments = new ArrayList<>();
    private SimpleFragmentPagerAdapter pagerAdapter;
    private ConfigEntity entity;
    
    private Activity mActivity;

    
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_pic;
    }

    @Override
    protected void initViews() {
        super.initViews();
        
        pagerAdapter = new SimpleFragmentPagerAdapter(getChildFragmentManager(), fragments);
        viewpager.setAdapter(pagerAdapter);
        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            
            @Override
            public void onPageSelected(int position) {
                // Position 0 is the favorites page, since it is added before every category, so
                // this call runs only when favorites is shown.
                if(position == 0){
                    context.isLogin();
                }
            }
            
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                
            }
            
            @Override
            public void onPageScrollStateChanged(int state) {
                
            }
        });
        
        mActivity = getActivity();
        entity = context.getConfig();
        setStatusBarBackground(R.color.dark_grey);
        if (entity != null) {
            List<ConfigEntity.Cnf_value_13> value_13 = entity.getCnf_value_13();
            // Guards the get(2) below; with three or fewer entries no page, not even favorites, is
            // added.
            if(value_13.size() > 2) {
                ConfigEntity.Cnf_value_13 picValue = value_13.get(2);
                if(picValue != null){
                    List<ConfigEntity.Cnf_value_13.KeyValue> v132 = picValue.getV132();
                    String[] v133 = picValue.getV133();
                    
                    // first add favorite
                    
                    Bundle favBundle = new Bundle();
                    // Favorites goes in first so that it takes position 0 and every category page
                    // sits one place later in the pager and tab row.
                    favBundle.putString("INTENT_TITLE", context.getString(R.string.favorite));
                    FavoriteFragment favFragment = new FavoriteFragment();
                    favFragment.setArguments(favBundle);
                    fragments.add(favFragment);
                    
                    
                    for(int i=0; i<v132.size(); i++) {
                        String url = "";
                        String adUrl = "";
                        // A value of "0" means no ad and the ad URL stays empty; any other value v
                        // gives the V52 base followed by "ad/a_v.txt".
                        if(!"0".equals(v132.get(i).value)) {
                            adUrl = entity.getCnf_value_5().getV52() + "ad/a_" + v132.get(i).value + ".txt";
                        }
                        
                        
                        // The ID is the text between the last "/" and the last "_" of the path:
                        // "p/abc/123_1.json" gives "123". Each path must have an underscore after
                        // its last slash.
                        int start = v133[i].lastIndexOf("/") + 1;
                        int end = v133[i].lastIndexOf("_");
                        String id = v133[i].substring(start, end);
                        
                        Bundle bundle = new Bundle();
                        bundle.putString("INTENT_TITLE", v132.get(i).key);
                        bundle.putString("INTENT_AD_URL", adUrl);
                        // The item page sends this ID with its search requests.
                        bundle.putString("INTENT_ID", id);
                        url = entity.getCnf_value_5().getV52() + v133[i];
                        bundle.putString("INTENT_URL", url);
    
                        PictrueItemFragment fragment = new PictrueItemFragment();
                        fragment.setArguments(bundle);
                        fragments.add(fragment);
                    }    
                }
            }
            
            
        }
        
        pagerAdapter.notifyDataSetChanged();
        // The limit equals the page count, so every page stays alive once created.
        viewpager.setOffscreenPageLimit(fragments.size());
        
        tab.setupWithViewPager(viewpager);
        // Index 1 is the first category, just after favorites; it is null when no category was
        // added.
        TabLayout.Tab firstItemTab = tab.getTabAt(1);
        if (firstItemTab != null) {
            firstItemTab.select();
        }
        
        // Five or more tabs, favorites included, scroll sideways; four or fewer take a fixed
        // width.
        if(fragments.size() > 4){
            tab.setTabMode(TabLayout.MODE_SCROLLABLE);
        } else {
            tab.setTabMode(TabLayout.MODE_FIXED);
        }
        
    }
    
}
