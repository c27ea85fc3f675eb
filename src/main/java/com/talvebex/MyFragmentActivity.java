/*
 * Hosts a single list fragment chosen by the INTENT_FRAG extra (5 album, 6 information, 7 video),
 * the same codes MainActivity.onTabRedirect sends, and titles the screen from INTENT_TITLE. Its
 * top back view is hidden, and tapping the bottom back view finishes the screen.
 */
package com.talvebex;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.talvebex.fragment.AlbumFragment;
import com.talvebex.fragment.BaseFragment;
import com.talvebex.fragment.InformationFragment;
import com.talvebex.fragment.VideoFragment;
import com.lidroid.xutils.view.annotation.ViewInject;

public class MyFragmentActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_fragment;
    }

    @ViewInject(R.id.tv_back)
    private TextView tvBack;
    @ViewInject(R.id.tv_back_bottom)
    private TextView tvBackBottom;

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view.getId() == R.id.tv_back_bottom) {
            finish();
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        Intent intent = getIntent();
        setTitleBarTitle(intent.getStringExtra("INTENT_TITLE"));
        tvBack.setVisibility(View.GONE);
        // INTENT_TYPE must be 0 for any fragment to load; a missing extra defaults to -1 and
        // leaves the container empty.
        int type = intent.getIntExtra("INTENT_TYPE", -1);
        int frag = intent.getIntExtra("INTENT_FRAG", 0);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        BaseFragment fragment = null;
        Bundle bundle = null;
        // The empty-container check keeps a recreated activity from adding a second copy over the
        // fragment the manager restored. Any other INTENT_FRAG value leaves the transaction
        // uncommitted and the container blank.
        if (type == 0 && fm.findFragmentById(R.id.realtabcontent) == null) {
            switch (frag) {
                case 5:
                    fragment = new AlbumFragment();
                    bundle = new Bundle();
                    // The id is forwarded as INTENT_ID, or -1 when the caller sent none.
                    bundle.putInt("INTENT_ID", getIntent().getIntExtra("INTENT_ID", -1));
                    fragment.setArguments(bundle);
                    transaction.add(R.id.realtabcontent, fragment);
                    transaction.commit();
                    break;
                case 6:
                    fragment = new InformationFragment();
                    bundle = new Bundle();
                    bundle.putInt("INTENT_ID", getIntent().getIntExtra("INTENT_ID", -1));
                    fragment.setArguments(bundle);
                    transaction.add(R.id.realtabcontent, fragment);
                    transaction.commit();
                    break;
                case 7:
                    fragment = new VideoFragment();
                    bundle = new Bundle();
                    bundle.putInt("INTENT_ID", getIntent().getIntExtra("INTENT_ID", -1));
                    fragment.setArguments(bundle);
                    transaction.add(R.id.realtabcontent, fragment);
                    transaction.commit();
                    break;

                default:
                    break;
            }
        }
    }
}
