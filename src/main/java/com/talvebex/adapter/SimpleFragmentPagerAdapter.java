/*
 * Serves a ViewPager from a fragment list that the caller owns: the list reference is kept as
 * passed, and FragmentPagerAdapter calls getItem only for positions that have no fragment attached
 * yet.
 */
package com.talvebex.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pager over a list of fragments; each page's title is its INTENT_TITLE argument.
 */
public class SimpleFragmentPagerAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragments;

    public SimpleFragmentPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Throws if a fragment was added without an arguments Bundle; a Bundle without the key
        // gives a null title.
        return fragments.get(position).getArguments().getString("INTENT_TITLE");
    }
}
