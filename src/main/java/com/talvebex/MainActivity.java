/*
 * Builds the home screen as a five-tab bar whose labels come from server config and whose icons
 * and fragments come from fixed arrays, all three indexed in the same tab order. It also listens
 * on EventBus for TabEvent messages that either switch tabs or open a detail screen. On creation
 * it may show a blocking prompt to uninstall a package named in config, which a package-removed
 * broadcast receiver dismisses. Pressing back twice within two seconds exits.
 */
package com.talvebex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTabHost;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.talvebex.entity.ConfigEntity;
import com.talvebex.fragment.HomeFragment;
import com.talvebex.fragment.MineFragment;
import com.talvebex.fragment.NewsFragment;
import com.talvebex.fragment.NewsMcFragment;
import com.talvebex.fragment.PictrueFragment;
import com.talvebex.listener.TabEvent;
import com.talvebex.utils.PackageUtil;
import com.talvebex.view.CustomAlertDialog;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MainActivity extends BaseActivity {

	/** 底栏5个tab的图片 */
	private int[] tabIcons = new int[] { R.drawable.selector_tab_home,
			R.drawable.selector_tab_pic, R.drawable.selector_tab_news_hk,
			R.drawable.selector_tab_news_mc, R.drawable.selector_tab_my };
	/** 底栏5个tab的文字 */
	private String[] menus;
	/**
	 * Bound through ViewInject to the layout's android.R.id.tabhost view; setup must run on it
	 * before any tab is added.
	 */
	@ViewInject(android.R.id.tabhost)
	private FragmentTabHost mTabHost;
	/** 底栏5个tab对应的fragment */
	private Class[] fragments = { HomeFragment.class, PictrueFragment.class,
			NewsFragment.class, NewsMcFragment.class, MineFragment.class };

	@Override
	protected int getLayoutId() {
		return R.layout.activity_main;
	}

	@Override
	protected void initViews() {
		super.initViews();
		// Registration lets onTabRedirect receive events; onDestroy unregisters it so the bus does
		// not keep holding a finished activity.
		EventBus.getDefault().register(this);
		// Tab labels are read by index from the config list, so it must hold at least nine
		// entries, or get throws. Entries 0, 2, 1 and 8 feed the first four tabs in that order,
		// and the fifth label is a local string.
		List<ConfigEntity.Cnf_value_13> tabs = getConfig()
				.getCnf_value_13();
		menus = new String[] { tabs.get(0).getV131(), tabs.get(2).getV131(),
				tabs.get(1).getV131(), tabs.get(8).getV131(),
				getString(R.string.my) };
		mTabHost.setup(this.context, getSupportFragmentManager(),
				R.id.realtabcontent);

		for (int i = 0; i < menus.length; i++) {
			View tab = getTabItemView(i);
			// Each tab's tag is its index as text, e.g. "3" for the fourth tab, and the same index
			// picks its icon, label and fragment class.
			TabHost.TabSpec tabSpec = mTabHost.newTabSpec("" + i).setIndicator(tab);
			mTabHost.addTab(tabSpec, fragments[i], null);
		}
		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
			}
		});
		// Called last, and the receiver it registers is unregistered in onDestroy whether or not
		// config names a package.
		checkAndUnInstall();
	}

	/**
	 * Handles only events with isP set. Positions 0 to 4 select a tab. Positions 5, 6 and 7 open
	 * MyFragmentActivity titled from config entries 3, 7 and 9. Position 11 opens a video detail
	 * screen and 12 an album detail screen, both with the id passed as text. Any other position is
	 * ignored.
	 */
	@Subscribe
	public void onTabRedirect(final TabEvent event) {
		if (!event.isP) {
			return;
		}
		if (event.p < menus.length) {
			// The tab switch waits 100 ms, and the re-post of the same position and value with the
			// last flag false waits another 100 ms, so that event goes out only after the new tab
			// has been selected.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					try {
						mTabHost.setCurrentTab(event.p);
						final TabEvent temp = new TabEvent(event.p, event.s,
								false);
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								EventBus.getDefault().post(temp);
							}
						}, 100);
					} catch (Exception e) {
					}
				}
			}, 100);

		} else if (5 == event.p) {// 专辑
			String tab = getConfig().getCnf_value_13().get(3).getV131();
			// split takes a regular expression, and only the first piece of the config entry
			// becomes the screen title.
			String[] split = tab.split(ConfigEntity.VERTICAL);
			Bundle bundle = new Bundle();
			bundle.putString("INTENT_TITLE", split[0]);
			bundle.putInt("INTENT_TYPE", 0);
			bundle.putInt("INTENT_ID", event.s);
			bundle.putInt("INTENT_FRAG", 5);
			context.launchActivity(MyFragmentActivity.class, bundle);
		} else if (6 == event.p) {// 资讯
			String tab = getConfig().getCnf_value_13().get(7).getV131();
			String[] split = tab.split(ConfigEntity.VERTICAL);
			Bundle bundle = new Bundle();
			bundle.putString("INTENT_TITLE", split[0]);
			bundle.putInt("INTENT_TYPE", 0);
			bundle.putInt("INTENT_ID", event.s);
			bundle.putInt("INTENT_FRAG", 6);
			context.launchActivity(MyFragmentActivity.class, bundle);
		} else if (7 == event.p) {// 视频
			String tab = getConfig().getCnf_value_13().get(9).getV131();
			String[] split = tab.split(ConfigEntity.VERTICAL);
			Bundle bundle = new Bundle();
			bundle.putString("INTENT_TITLE", split[0]);
			bundle.putInt("INTENT_TYPE", 0);
			bundle.putInt("INTENT_ID", event.s);
			bundle.putInt("INTENT_FRAG", 7);
			context.launchActivity(MyFragmentActivity.class, bundle);
		} else if (11 == event.p) {// video
			Bundle bundle = new Bundle();
			bundle.putString("INTENT_ID", event.s + "");
			bundle.putString("INTENT_TITLE",
					"正在载入视频……");
			bundle.putInt("INTENT_FRAG", 11);
			context.launchActivity(VideoDetailActivity.class, bundle);
		} else if (12 == event.p) {// album
			Bundle bundle = new Bundle();
			bundle.putString("INTENT_ID", event.s + "");
			bundle.putString("INTENT_TITLE",
					"正在载入……");
			bundle.putInt("INTENT_FRAG", 12);
			context.launchActivity(AlbumDetailActivity.class, bundle);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(appReceiver);
		EventBus.getDefault().unregister(this);
	}

	private AppReceiver appReceiver;

	/**
	 * Registers the removal receiver first, then reads the package entry from config: index 0 is a
	 * package name and index 1 the dialog text, so a non-empty array needs both. When
	 * PackageUtil.checkPackage reports the package present, a dialog with no cancel button and no
	 * back-key dismissal is shown. Its OK button calls PackageUtil.unInstall, and it stays up
	 * until AppReceiver sees that package removed.
	 */
	private void checkAndUnInstall() {
		appReceiver = new AppReceiver();
		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		iFilter.addDataScheme("package");
		registerReceiver(appReceiver, iFilter);
		final String[] packageInfo = context.getConfig().getCnf_value_8()
				.getV80();
		if (packageInfo == null || packageInfo.length == 0) {
			return;
		}
		if (PackageUtil.checkPackage(packageInfo[0], context)) {
			dialog = new CustomAlertDialog(context, packageInfo[1]);
			dialog.hideCancel();
			dialog.setCancelable(false);
			dialog.setOnOkClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					PackageUtil.unInstall(packageInfo[0], context);
				}
			});
			dialog.show();
		}
	}

	/**
	 * For a package: data URI the scheme-specific part is the package name, so the dialog is
	 * closed only when the removed package matches config index 0. Removals of any other package
	 * change nothing.
	 */
	public class AppReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (TextUtils.equals(intent.getAction(),
					Intent.ACTION_PACKAGE_REMOVED)) {
				String pkgName = intent.getData().getSchemeSpecificPart();
				String[] packageInfo = MainActivity.this.context.getConfig().getCnf_value_8()
						.getV80();
				if (packageInfo == null || packageInfo.length == 0) {
					return;
				}
				if (pkgName.equals(packageInfo[0])) {
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
				}
			}
		}

	}

	private CustomAlertDialog dialog;

	/**
	 * position must be 0 to 4, the length of both tabIcons and menus.
	 */
	private View getTabItemView(int position) {
		View view = LayoutInflater.from(context).inflate(R.layout.tab_main,
				null);
		ImageView icon = (ImageView) view.findViewById(R.id.img_tab_main);
		icon.setImageResource(tabIcons[position]);
		TextView text = (TextView) view.findViewById(R.id.tv_tab_main);
		text.setText(menus[position]);
		return view;
	}

	/**
	 * Time of the last back press that showed the toast; starting at zero makes the first press
	 * always show it.
	 */
	private long mExitTime;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Example: a press at 10000 ms with mExitTime 0 differs by 10000, so it toasts, stores
			// 10000 and consumes the key. A second press at 11500 differs by 1500, so finish()
			// runs and the key also reaches the superclass.
			if ((System.currentTimeMillis() - mExitTime) > 2000) {
				Toast.makeText(this, "再点击一次退出", Toast.LENGTH_SHORT).show();
				mExitTime = System.currentTimeMillis();
				return true;
			}
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
