package com.talvebex.fragment;

import android.os.Bundle;
import android.view.View;

/**
 * A page of a ViewPager: onFragmentVisibleChange reports when the page becomes visible to the
 * user (true) while isFirst (no load has succeeded yet; the pages clear it), and each time it
 * stops being visible (false), while its view exists.
 */
public abstract class BaseTabFragment extends BaseFragment {
    protected boolean isFirst = true;
    private boolean isShown;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getView() != null) {
            changeVisible(isVisibleToUser);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getUserVisibleHint()) {
            changeVisible(true);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        changeVisible(false);
    }

    private void changeVisible(boolean visible) {
        if (visible == isShown) return;
        isShown = visible;
        if (visible && !isFirst) return;
        onFragmentVisibleChange(visible);
    }

    protected void onFragmentVisibleChange(boolean isVisible) {
    }
}
