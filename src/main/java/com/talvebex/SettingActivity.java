/*
 * Shows the Glide cache size, a button that clears Glide's disk cache, and an area-setting row.
 * The row is visible only to logged-in users whose stored level is 3 or more. The activity
 * registers itself on EventBus, and each ChooseAreaEvent re-runs showSetting, so the row's title
 * follows the chosen setting.
 */
package com.talvebex;

import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.talvebex.entity.CnfEntity;
import com.talvebex.listener.ChooseAreaEvent;
import com.talvebex.utils.GlideCacheUtil;
import com.talvebex.view.LoadingDialog;
import com.talvebex.view.SettingItemLayout;
import com.lidroid.xutils.view.annotation.ViewInject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SettingActivity extends BaseActivity {

	@ViewInject(R.id.setting)
	private SettingItemLayout setting;
	@ViewInject(R.id.tv_cache_size)
	private TextView tvCacheSize;
	@ViewInject(R.id.ll_setting)
	private LinearLayout llSetting;// 设置区域

	@Override
	protected void initViews() {
		super.initViews();
		// Registering is what lets onChooseAreaEvent receive posted events.
		EventBus.getDefault().register(context);
		setTitleBarTitle(getString(R.string.setting));
		tvCacheSize.setText(GlideCacheUtil.getInstance().getCacheSize(context));
		showSetting();
	}

	@Subscribe
	public void onChooseAreaEvent(ChooseAreaEvent event) {
		showSetting();
	}

	private void showSetting() {
		if (getIsLogin()) {
			// The level is stored as a string that defaults to "0". For example, "3" shows the row
			// and "2" hides it; a non-numeric value makes parseInt throw.
			int userLevel = Integer.parseInt(spUtil.getString("SP_USER_LEVEL", "0"));
			if (userLevel >= 3) {
				llSetting.setVisibility(View.VISIBLE);
				CnfEntity settingCnf = getSettingCnf();
				if (settingCnf != null) {
					setting.setTitle(settingCnf.cnf_name);
				}
			} else {
				llSetting.setVisibility(View.GONE);
			}
		} else {
			llSetting.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		case R.id.setting:
			launchActivity(ChooseAreaActivity.class);
			break;
		// On this screen, the view with id btn_login clears the image cache.
		case R.id.btn_login:
			clearImageDiskCache();
			break;
		default:
			break;
		}
	}

	public void clearImageDiskCache() {
		final LoadingDialog loadingDialog = new LoadingDialog(context,
				"正在清除缓存...");
		loadingDialog.show();
		try {
			// Glide's clearDiskCache must not run on the main thread, so when called from the UI
			// thread it moves to a new thread. Both branches post the toast, dismiss and size
			// refresh back with runOnUiThread.
			if (Looper.myLooper() == Looper.getMainLooper()) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						Glide.get(context).clearDiskCache();
						context.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								toast("缓存清除成功");

								loadingDialog.dismiss();
								// Recomputing the size after clearing shows the emptied cache.
								tvCacheSize.setText(GlideCacheUtil.getInstance()
										.getCacheSize(context));
							}
						});
					}
				}).start();
			} else {
				Glide.get(context).clearDiskCache();

				context.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						toast("缓存清除成功");

						loadingDialog.dismiss();
						tvCacheSize.setText(GlideCacheUtil.getInstance()
								.getCacheSize(context));
					}
				});
			}
		} catch (Exception e) {
			// Only exceptions thrown on the calling thread land here, such as from starting the
			// thread; errors inside the worker thread are not caught by this block.
			loadingDialog.dismiss();
			toast("清除缓存异常,请重试");
			e.printStackTrace();
		}

	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_setting;
	}
}
