package com.talvebex.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talvebex.BaseActivity;
import com.talvebex.R;
import com.talvebex.listener.TabEvent;
import com.lidroid.xutils.ViewUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Base of the app's fragments. The layout is inflated, injected and set up once per instance;
 * later onCreateView calls (FragmentTabHost re-attaching the tab) return the same root view.
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {
    public BaseActivity context;
    private View rootView;

    @Override
    public void onAttach(Context ctx) {
        super.onAttach(ctx);
        context = (BaseActivity) ctx;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(getLayoutId(), container, false);
            ViewUtils.inject(this, rootView);
            initViews();
            // Registered until onDestroy, so a detached tab still hears the events.
            EventBus.getDefault().register(this);
        } else if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    protected abstract int getLayoutId();

    protected void initViews() {
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Colours the status bar stand-in view (R.id.view) when the layout has one.
     */
    public void setStatusBarBackground(int color) {
        View statusBar = rootView.findViewById(R.id.view);
        if (statusBar == null) return;
        statusBar.setBackgroundColor(color);
    }

    /**
     * MainActivity posts TabEvent(p, s, false) after switching to tab p: the fragment whose
     * TabLayout is tagged p selects its sub-tab s.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTabEvent(TabEvent event) {
        if (event.isP) return;
        View view = rootView.findViewWithTag(String.valueOf(event.p));
        if (view instanceof TabLayout) {
            TabLayout.Tab tab = ((TabLayout) view).getTabAt(event.s);
            if (tab != null) {
                tab.select();
            }
        }
    }
}
