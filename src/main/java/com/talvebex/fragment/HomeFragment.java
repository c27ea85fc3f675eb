/*
 * Runs the home screen. It loads a config object from the host activity and uses it to fill the
 * live-result area, the notice list, two ad lists, two link grids and an auto-scrolling banner,
 * then keeps polling the live result. A Timer ticks every period ms and posts to the main-thread
 * handler, which calls getData for currentLineUrl and getNotice only while isRunning is set.
 * myRequestCallback clears that flag when a request starts and sets it again after getPeriod() on
 * success, or at once on failure. Each region ("hk" or "mc") has its own list of lines;
 * getEffectRandomLine picks one other than lineName, and LineCounter moves to another line after
 * three counted failures. onPause stops polling until onResume, and onDestroy stops the timers and
 * handler posts.
 */
package com.talvebex.fragment;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvebex.MainActivity;
import com.talvebex.MyFragmentActivity;
import com.talvebex.MyWebviewActivity;
import com.talvebex.R;
import com.talvebex.adapter.AdListAdapter;
import com.talvebex.adapter.BannerAdapter;
import com.talvebex.adapter.FunctionAdapter;
import com.talvebex.adapter.NoticeListAdapter;
import com.talvebex.entity.AdEntity;
import com.talvebex.entity.ConfigEntity;
import com.talvebex.entity.FunctionEntity;
import com.talvebex.listener.AppForegroundEvent;
import com.talvebex.listener.TabEvent;
import com.talvebex.utils.AlertDialog;
import com.talvebex.utils.DensityUtil;
import com.talvebex.utils.MyRequestCallback;
import com.talvebex.utils.NoticeTimer;
import com.talvebex.utils.RandomUtils;
import com.talvebex.utils.ScreenManager;
import com.talvebex.utils.SharedPreferencesUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class HomeFragment extends BaseFragment {
	@ViewInject(R.id.btn_refresh)
	private Button btnRefresh;

	@ViewInject(R.id.tv_title)
	private TextView tvTitle;

	@ViewInject(R.id.tv_line)
	private ImageView imgLine;

	@ViewInject(R.id.gd_other)
	private GridView gdOther;
	@ViewInject(R.id.gd_function)
	private GridView gdFunction;

	@ViewInject(R.id.lv_notice)
	private ListView lvNotice;

	@ViewInject(R.id.ll_monitor_area)
	private LinearLayout llMonitor_area;

	@ViewInject(R.id.liveHKTitle)
	private TextView live_HKTitle;

	@ViewInject(R.id.liveMCTitle)
	private TextView live_MCTitle;

	@ViewInject(R.id.showLiveMc)
	private ImageView show_LiveMc;

	@ViewInject(R.id.showLiveHk)
	private ImageView show_LiveHk;

	/**
	 * Rotation animation loaded in initViews from R.anim.loiading and restarted on the refresh
	 * button in each onResume.
	 */
	private Animation mAnimation;

	@ViewInject(R.id.livebtnHK)
	private LinearLayout live_btnHK;

	@ViewInject(R.id.livebtnMC)
	private LinearLayout live_btnMC;

	@ViewInject(R.id.lv_ad)
	private ListView lvAd;

	@ViewInject(R.id.lv_ad1)
	private ListView lvAd1;

	/**
	 * Config from context.getConfig(); getData and the click handlers return early while it is
	 * null, and the long-click handler reloads it.
	 */
	private ConfigEntity entity;

	private NoticeListAdapter noticeListAdapter;

	private FunctionAdapter functionAdapter;

	private FunctionAdapter otherAdapter;

	private AdListAdapter adListAdapter;

	private AdListAdapter adListAdapter1;

	/**
	 * Notice list URL, built in initViews as the cnf_value_5 v52 prefix plus cnf_value_6.
	 */
	private String urlNotice;

	/**
	 * Gate each timer tick checks before requesting. It is set by onResume, initViews, onFailure
	 * and runnableDelay, and cleared by pause and by a result request's onStart.
	 */
	private boolean isRunning;

	/**
	 * Handle of the latest result request, kept so pause can cancel it.
	 */
	private HttpHandler httpHandler;

	/**
	 * Created only from a "#99" notice entry. It is stopped and cleared when a later notice list
	 * has none, and paused or resumed with the app's foreground state.
	 */
	private NoticeTimer noticeTimer;

	// Hong Kong lines
	private List<ConfigEntity.Cnf_value_7> cnf_value_7;

	// Macau lines
	private List<ConfigEntity.Cnf_value_15> cnf_value_15;

	@ViewInject(R.id.img_num1)
	private ImageView imgNum1;

	@ViewInject(R.id.img_num2)
	private ImageView imgNum2;

	@ViewInject(R.id.img_num3)
	private ImageView imgNum3;

	@ViewInject(R.id.img_num4)
	private ImageView imgNum4;

	@ViewInject(R.id.img_num5)
	private ImageView imgNum5;
	@ViewInject(R.id.img_num6)
	private ImageView imgNum6;
	@ViewInject(R.id.img_num7)
	private ImageView imgNum7;

	@ViewInject(R.id.tv_text1)
	private TextView tvText1;

	@ViewInject(R.id.tv_text2)
	private TextView tvText2;

	@ViewInject(R.id.tv_text3)
	private TextView tvText3;

	@ViewInject(R.id.tv_text4)
	private TextView tvText4;

	@ViewInject(R.id.tv_text5)
	private TextView tvText5;

	@ViewInject(R.id.tv_text6)
	private TextView tvText6;

	@ViewInject(R.id.tv_text7)
	private TextView tvText7;

	@ViewInject(R.id.ll_point_view_group)
	private LinearLayout llPointViewGroup;

	@ViewInject(R.id.banner)
	private RelativeLayout banner;

	@ViewInject(R.id.viewpager)
	private ViewPager viewPager;

	// banner indicator dots
	private ImageView[] pointImageViews;

	/**
	 * urlAd and urlAd1 also serve as the keys getAd compares a response's URL against to pick
	 * which ad list it fills.
	 */
	private String urlAd, urlAd1, urlHistory, urlSchedule;

	public SharedPreferencesUtil spUtil;

	private Activity mActivity;

	private Context mContext;

	@ViewInject(R.id.rl_title_bar)
	private RelativeLayout rlTitleBar;

	// current live source: "hk" or "mc"
	private String CurLive;
	private String copyText;
	/**
	 * Set true on each successful result and cleared when a region switch starts, so a second
	 * switch waits for the first new result. It starts false, so switching is blocked until the
	 * first load.
	 */
	private boolean canSwitchLine;

	/**
	 * Advances the banner one page, then reposts itself on handler every INTERVAL ms; the chain
	 * ends when onDestroy clears the handler's callbacks.
	 */
	class TimerRunnable implements Runnable {

		@Override
		public void run() {
			int item = viewPager.getCurrentItem();
			viewPager.setCurrentItem(item + 1);
			if (handler != null) {
				handler.postDelayed(this, INTERVAL);
			}
		}
	}

	private Handler handler = new Handler();

	/**
	 * Banner auto-scroll delay in ms.
	 */
	private int INTERVAL = 3000;

	// name of the line in use
	private String lineName = "";

	/**
	 * Polling timer, scheduled once at the end of initViews and cancelled and nulled in onDestroy.
	 */
	private Timer timer = new Timer();

	/**
	 * Timer tick in ms, also the default notice-timer interval before a "#99" entry is parsed.
	 */
	private final int period = 2000;
	/**
	 * Wait in ms after a successful result before ticks may request again outside the busy window;
	 * periodBusy is the wait inside it (see getPeriod).
	 */
	private final int periodNormal = 20000;
	private final int periodBusy = 2000;
	/**
	 * URL of the line being polled. Only getData writes it; each tick reads it, and onFailure
	 * reads it to decide whether a failure counts.
	 */
	private String currentLineUrl = "";

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_home;
	}

	/**
	 * Counts failures of one line URL. When setTime reaches maxTime it picks a new line for
	 * CurLive, shows a toast and zeroes its own count; by then getEffectRandomLine has already
	 * replaced the counter field with a fresh LineCounter for the new line. Example: counted
	 * failures 1, 2, 3 on one line switch lines on the third.
	 */
	public class LineCounter {

		private String line;
		private int time;
		// failures before switching to another line
		public final int maxTime = 3;

		public LineCounter(String line, int time) {
			this.line = line;
			this.time = time;
		}

		public String getLine() {
			return line;
		}

		public void setLine(String line) {
			this.line = line;
		}

		public int getTime() {
			return time;
		}

		public void setTime(int time) {
			this.time = time;
			if (this.time >= maxTime) {
				getEffectRandomLine(CurLive);
				context.toast("\u5931\u8d253\u6b21\uff0c\u91cd\u65b0\u5207\u6362");
				this.time = 0;
			}
		}
	}

	/**
	 * Failure counter for currentLineUrl, replaced whenever getData or getEffectRandomLine starts
	 * a different line.
	 */
	private LineCounter counter;
	private MyRequestCallback myRequestCallback;
	private MyRequestCallback noticeCallback;
	/**
	 * Posts runnableDelay after a successful result; pause removes that post so polling does not
	 * restart while paused.
	 */
	private Handler delayHandler = new Handler();

	/**
	 * Stops polling. It removes a pending runnableDelay, cancels an in-flight result request and
	 * clears isRunning, which the ticks check.
	 */
	private void pause() {
		delayHandler.removeCallbacks(runnableDelay);
		if (httpHandler != null && !httpHandler.isCancelled()) {
			httpHandler.cancel();
		}
		isRunning = false;
	}

	@Override
	public void onPause() {
		super.onPause();
		pause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-enables polling from the next tick; a request cancelled by pause is not re-sent here,
		// the tick sends a new one for currentLineUrl.
		isRunning = true;
		btnRefresh.startAnimation(mAnimation);
	}

	// poll faster between 21:30 and 21:40
	private int getPeriod() {
		// Uses the device's local time, and both minute bounds are inclusive. Example: 21:35 gives
		// periodBusy (2000 ms), while 21:41 or 20:35 give periodNormal (20000 ms).
		Calendar c = Calendar.getInstance();
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int minute = c.get(Calendar.MINUTE);

		if (hour == 21 && minute >= 30 && minute <= 40) {
			return periodBusy;
		}

		return periodNormal;

	}

	/**
	 * Scheduled with no initial delay in initViews and cancelled in onDestroy.
	 */
	private TimerTask timerTask = new TimerTask() {
		@Override
		public void run() {
			// Ticks on the Timer thread every 2000 ms and hands the work to the main thread, where
			// the callbacks and line switches read and write the same fields. Data is requested
			// only while isRunning, which the data callback toggles. The notice list is refreshed
			// on the same ticks.
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (isRunning) {
						getData(currentLineUrl);
						getNotice();
					}
				}
			});
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
		if (noticeTimer != null) {
			noticeTimer.stop();
		}
		handler.removeCallbacksAndMessages(null);
	}

	/**
	 * EventBus subscriber that pauses the notice timer when the app leaves the foreground and
	 * resumes it on return; it does nothing while no notice timer exists.
	 */
	@Subscribe
	public void onAppForegroundEvent(AppForegroundEvent event) {
		if (event.isAppForeground) {
			if (noticeTimer != null) {
				noticeTimer.resume();
			}
		} else {
			if (noticeTimer != null) {
				noticeTimer.pause();
			}
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		// Tapping the line icon switches to another random line of the current region, but only
		// when both regions' line lists are loaded and non-empty.
		case R.id.tv_line:
			if (entity == null || cnf_value_7 == null || cnf_value_7.size() == 0 || cnf_value_15 == null || cnf_value_15.size() == 0) {
				return;
			}
			getEffectRandomLine(CurLive);
			break;
		case R.id.showLiveHk:
			// Switching to "hk" needs its lines, a different current region and canSwitchLine. The
			// flag is cleared first, so repeated taps do nothing until a result arrives.
			if (entity == null || cnf_value_7 == null || cnf_value_7.size() == 0) {
				return;
			}
			if (!CurLive.equals("hk") && canSwitchLine) {
				canSwitchLine = false;
				CurLive = "hk";
				imgLine.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_hkflag_c));
				live_btnMC.setVisibility(View.GONE);
				live_btnHK.setVisibility(View.VISIBLE);

				live_btnMC.setAnimation(AnimationUtils.makeOutAnimation(context, false));
				live_btnHK.setAnimation(AnimationUtils.makeInAnimation(context, false));

				// Shows placeholder tiles built from an empty key, plus fixed label text, until
				// the new line's first result replaces them. copyText is cleared so a long press
				// in between copies an empty string.
				tvTitle.setText("\u6b63\u5728\u8bfb\u53d6\u6570\u636e");
				// reset the numbers while switching
				imgNum1.setBackgroundColor(Color.parseColor(entity.getValue_10_color("")));
				imgNum1.setImageDrawable(getResources().getDrawable(getResource(entity.getValue_num(""))));
				imgNum2.setBackgroundColor(Color.parseColor(entity.getValue_10_color("")));
				imgNum2.setImageDrawable(getResources().getDrawable(getResource(entity.getValue_num(""))));
				imgNum3.setBackgroundColor(Color.parseColor(entity.getValue_10_color("")));
				imgNum3.setImageDrawable(getResources().getDrawable(getResource(entity.getValue_num(""))));
				imgNum4.setBackgroundColor(Color.parseColor(entity.getValue_10_color("")));
				imgNum4.setImageDrawable(getResources().getDrawable(getResource(entity.getValue_num(""))));
				imgNum5.setBackgroundColor(Color.parseColor(entity.getValue_10_color("")));
				imgNum5.setImageDrawable(getResources().getDrawable(getResource(entity.getValue_num(""))));
				imgNum6.setBackgroundColor(Color.parseColor(entity.getValue_10_color("")));
				imgNum6.setImageDrawable(getResources().getDrawable(getResource(entity.getValue_num(""))));
				imgNum7.setBackgroundColor(Color.parseColor(entity.getValue_10_color("")));
				imgNum7.setImageDrawable(getResources().getDrawable(getResource(entity.getValue_num(""))));
				tvText1.setText("\u6b63");
				tvText2.setText("\u5728");
				tvText3.setText("\u5207");
				tvText4.setText("\u6362");
				tvText5.setText("\u81f3");
				tvText6.setText("\u9999");
				tvText7.setText("\u6e2f");
				this.copyText = "";

				getEffectRandomLine(CurLive);
			}

			break;
		case R.id.showLiveMc:
			// Same steps as the "hk" branch, using the mc flag, buttons and label text.
			if (entity == null || cnf_value_15 == null || cnf_value_15.size() == 0) {
				return;
			} else {
				if (!CurLive.equals("mc") && canSwitchLine) {
					CurLive = "mc";
					imgLine.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_mcflag_c));
					canSwitchLine = false;
					live_btnHK.setVisibility(View.GONE);
					live_btnMC.setVisibility(View.VISIBLE);

					live_btnHK.setAnimation(AnimationUtils.makeOutAnimation(context, false));
					live_btnMC.setAnimation(AnimationUtils.makeInAnimation(context, false));

					tvTitle.setText("\u6b63\u5728\u8bfb\u53d6\u6570\u636e");

					// reset the numbers while switching
					imgNum1.setBackgroundColor(Color.parseColor(entity.getValue_10_color("")));
					imgNum1.setImageDrawable(getResources().getDrawable(getResource(entity.getValue_num(""))));
					imgNum2.setBackgroundColor(Color.parseColor(entity.getValue_10_color("")));
					imgNum2.setImageDrawable(getResources().getDrawable(getResource(entity.getValue_num(""))));
					imgNum3.setBackgroundColor(Color.parseColor(entity.getValue_10_color("")));
					imgNum3.setImageDrawable(getResources().getDrawable(getResource(entity.getValue_num(""))));
					imgNum4.setBackgroundColor(Color.parseColor(entity.getValue_10_color("")));
					imgNum4.setImageDrawable(getResources().getDrawable(getResource(entity.getValue_num(""))));
					imgNum5.setBackgroundColor(Color.parseColor(entity.getValue_10_color("")));
					imgNum5.setImageDrawable(getResources().getDrawable(getResource(entity.getValue_num(""))));
					imgNum6.setBackgroundColor(Color.parseColor(entity.getValue_10_color("")));
					imgNum6.setImageDrawable(getResources().getDrawable(getResource(entity.getValue_num(""))));
					imgNum7.setBackgroundColor(Color.parseColor(entity.getValue_10_color("")));
					imgNum7.setImageDrawable(getResources().getDrawable(getResource(entity.getValue_num(""))));
					tvText1.setText("\u6b63");
					tvText2.setText("\u5728");
					tvText3.setText("\u5207");
					tvText4.setText("\u6362");
					tvText5.setText("\u81f3");
					tvText6.setText("\u6fb3");
					tvText7.setText("\u95e8");
					this.copyText = "";

					getEffectRandomLine(CurLive);
				}
			}

			break;
		default:
			break;
		}
	}

	@Override
	@SuppressWarnings("deprecation")
	protected void initViews() {
		// Runs view setup, then config-driven content and callbacks, and schedules the timer last;
		// initCallback runs before the timer so ticks find myRequestCallback and noticeCallback
		// set.
		super.initViews();
		spUtil = new SharedPreferencesUtil(context);
		// CurLive is an instance field kept across view re-creation; only a fresh fragment
		// defaults to "hk".
		if (CurLive == null) {
			CurLive = "hk";
		}
		mAnimation = AnimationUtils.loadAnimation(this.context, R.anim.loiading);
		btnRefresh.setAnimation(mAnimation);
		super.setStatusBarBackground(getResources().getColor(R.color.bg_normal));
		btnRefresh.setOnClickListener(this);
		imgLine.setOnClickListener(this);
		show_LiveMc.setOnClickListener(this);
		show_LiveHk.setOnClickListener(this);
		// A long press on the monitor area copies the current result text and shows it in a
		// dialog.
		llMonitor_area.setLongClickable(true);
		noticeListAdapter = new NoticeListAdapter(context);
		functionAdapter = new FunctionAdapter(context);
		otherAdapter = new FunctionAdapter(context);
		lvNotice.setAdapter(noticeListAdapter);
		gdFunction.setAdapter(functionAdapter);
		gdOther.setAdapter(otherAdapter);

		mActivity = getActivity();
		mContext = this.context;
		llMonitor_area.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// copy the current result to the clipboard
				ClipboardManager clipboard = (ClipboardManager) HomeFragment.this.context.getSystemService(Context.CLIPBOARD_SERVICE);
				// Copies copyText, which is empty until a result for the current region has
				// loaded.
				clipboard.setPrimaryClip(ClipData.newPlainText(null, HomeFragment.this.copyText));
				if (clipboard.hasPrimaryClip()) {
					clipboard.getPrimaryClip().getItemAt(0).getText();
				}

				String title = "\u9999\u6e2f";
				String msg = "";
				String imageUrl = "";

				if (CurLive == "hk") {
					title = "\u9999\u6e2f";
				}

				if (CurLive == "mc") {
					title = "\u6fb3\u95e8";
				}

				// The minute-level stamp is appended as an s query, so the image URL changes every
				// minute.
				String stamp = new SimpleDateFormat("yyyyMMddHHmm").format(new Date());
				entity = HomeFragment.this.context.getConfig();
				String[] imgPath = null;
				String imgDomain = "";
				if (entity != null) {
					// Index 2 of the first cnf_value_13 entry's v133 holds the hk image path and
					// index 3 the mc one, so at least four entries are required. An empty path
					// falls back to showing copyText as the message.
					imgPath = entity.getCnf_value_13().get(0).getV133();
					imgDomain = entity.getCnf_value_5().getV53();
					if (imgPath.length >= 4) {
						// show an image when configured, otherwise the text result
						if (CurLive == "hk") {
							if (!("").equals(imgPath[2])) {
								imageUrl = imgDomain + imgPath[2] + "?s=" + stamp;
							} else {
								msg = HomeFragment.this.copyText;
							}
						}
						if (CurLive == "mc") {
							if (!("").equals(imgPath[3])) {
								imageUrl = imgDomain + imgPath[3] + "?s=" + stamp;
							} else {
								msg = HomeFragment.this.copyText;
							}
						}
					}
				}

				AlertDialog alertDialog = new AlertDialog(HomeFragment.this.context).init();
				alertDialog.setTitle("[" + title + "]\u7ed3\u679c\u5df2\u7ecf\u590d\u5236\u5230\u526a\u8d34\u677f").setMsg(msg).setAlertImg(imageUrl).setCancelable(false).setNegativeButton("\u786e\u5b9a", new View.OnClickListener() {

					@Override
					public void onClick(View v) {
					}
				}).show();
				// Returns false, leaving the long click unconsumed.
				return false;
			}
		});

		gdFunction.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				FunctionEntity entity = functionAdapter.getItem(position);
				if (!TextUtils.isEmpty(entity.getUrl()) && entity.getUrl().startsWith("scheme://")) {
					try {
						Uri uri = Uri.parse(entity.getUrl());
						int category = Integer.parseInt(uri.getQueryParameter("p"));
						int item = Integer.parseInt(uri.getQueryParameter("s"));
						EventBus.getDefault().post(new TabEvent(category, item, true));
						if (ScreenManager.getInstance().isExist(MyFragmentActivity.class)) {
							ScreenManager.getInstance().popAfterActivity(MainActivity.class);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					context.goToWebview(entity.getUrl(), MyWebviewActivity.TYPE_BACK);
				}

			}
		});
		entity = context.getConfig();

		if (entity != null) {
			List<ConfigEntity.Cnf_value_13> cnf_value_13 = entity.getCnf_value_13();
			// The first two v133 entries of cnf_value_13[0] are the hk and mc live titles; with
			// fewer than two, fixed default titles are used.
			String[] lives = cnf_value_13.get(0).getV133();
			String hkTitle = "";
			String mcTitle = "";
			if (lives.length < 2) {
				// default titles
				hkTitle = "168\u958b\u734e\u73fe\u5834 Hongkong";
				mcTitle = "168\u958b\u734e\u73fe\u5834 Macau";
			} else {
				hkTitle = lives[0];
				mcTitle = lives[1];
			}
			live_HKTitle.setText(hkTitle);
			live_MCTitle.setText(mcTitle);

			// Region line lists. getEffectLines reads them, so they must be set before the first
			// getEffectRandomLine call below.
			cnf_value_7 = entity.getCnf_value_7();
			cnf_value_15 = entity.getCnf_value_15();
			// Starts the first line of CurLive, and shows the monitor area and that region's
			// button, only when the region has a usable line.
			if (getEffectLines(CurLive) != null && getEffectLines(CurLive).size() > 0) {
				getEffectRandomLine(CurLive);
				llMonitor_area.setVisibility(View.VISIBLE);
				rlTitleBar.setVisibility(View.VISIBLE);
				if (CurLive.equals("hk")) {

					live_btnMC.setVisibility(View.GONE);
					live_btnHK.setVisibility(View.VISIBLE);
				}
				if (CurLive.equals("mc")) {

					live_btnHK.setVisibility(View.GONE);
					live_btnMC.setVisibility(View.VISIBLE);
				}
			}

			// Counts the regions for which getEffectLines returns an entry. Zero hides the monitor
			// area and title bar, and fewer than two hides both region buttons.
			int liveRegionCount = 0;
			if (getEffectLines("hk") != null && getEffectLines("hk").size() > 0) {
				liveRegionCount++;
			}

			if (getEffectLines("mc") != null && getEffectLines("mc").size() > 0) {
				liveRegionCount++;
			}

			if (liveRegionCount == 0) {
				llMonitor_area.setVisibility(View.GONE);
				rlTitleBar.setVisibility(View.GONE);
			}

			if (liveRegionCount < 2) {
				live_btnHK.setVisibility(View.GONE);
				live_btnMC.setVisibility(View.GONE);
			}

			// This first notice fetch is repeated on each tick while isRunning is set.
			urlNotice = entity.getCnf_value_5().getV52() + entity.getCnf_value_6();
			getNotice();

			if (entity.getCnf_value_13().size() >= 1) {
				ConfigEntity.Cnf_value_13 cnf_value_13Entity = entity.getCnf_value_13().get(0);
				if (cnf_value_13Entity != null) {
					List<ConfigEntity.Cnf_value_13.KeyValue> array = cnf_value_13Entity.getV132();
					// The first v132 value is an ad id, and "0" disables both ad lists. Otherwise
					// the first list loads ad/a_<id>.txt and, if a second entry exists, the second
					// list loads the file named by its value. Example: values "12" and "34" fetch
					// ad/a_12.txt and ad/a_34.txt.
					String adId = array.get(0).value;
					if (!"0".equals(adId)) {
						urlAd = entity.getCnf_value_5().getV52() + "ad/a_" + adId + ".txt";
						getAd(urlAd);
						if (array.size() > 1) {
							urlAd1 = entity.getCnf_value_5().getV52() + "ad/a_" + array.get(1).value + ".txt";
							getAd(urlAd1);
						}
					}
				}
			}
			// The banner is requested only when cnf_value_14 is non-empty; it is a path appended
			// to the data domain.
			if (!TextUtils.isEmpty(entity.getCnf_value_14())) {
				getBanner(entity.getCnf_value_14());
			}

			// cnf_value_13[6] feeds the function grid. Each v133 URL pairs with the v132 entry at
			// the same index, whose key is the label and whose value is the image URL, so v132
			// needs at least as many entries as v133.
			if (entity.getCnf_value_13().size() >= 7) {
				ConfigEntity.Cnf_value_13 cnf_value_13Entity = entity.getCnf_value_13().get(6);
				if (cnf_value_13Entity != null) {
					List<ConfigEntity.Cnf_value_13.KeyValue> array = cnf_value_13Entity.getV132();
					String[] urlList = cnf_value_13Entity.getV133();
					List<FunctionEntity> list = new ArrayList<FunctionEntity>();
					for (int i = 0; i < urlList.length; i++) {
						FunctionEntity functionEntity = new FunctionEntity();
						functionEntity.setFunctionName(array.get(i).key);
						functionEntity.setUrl(urlList[i]);
						functionEntity.setImageUrl(array.get(i).value);
						list.add(functionEntity);
					}
					functionAdapter.setData(list);
				}
			}

			// cnf_value_13[4] feeds the second grid the same way. Its clicks match the first
			// grid's, except that web links open with TYPE_NONE.
			if (entity.getCnf_value_13().size() >= 5) {
				ConfigEntity.Cnf_value_13 cnf_value_13Entity = entity.getCnf_value_13().get(4);
				if (cnf_value_13Entity != null) {
					List<ConfigEntity.Cnf_value_13.KeyValue> array = cnf_value_13Entity.getV132();
					String[] urlList = cnf_value_13Entity.getV133();
					List<FunctionEntity> list = new ArrayList<FunctionEntity>();
					for (int i = 0; i < urlList.length; i++) {
						FunctionEntity functionEntity = new FunctionEntity();
						functionEntity.setFunctionName(array.get(i).key);
						functionEntity.setUrl(urlList[i]);
						functionEntity.setImageUrl(array.get(i).value);
						list.add(functionEntity);
					}

					gdOther.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

							FunctionEntity entity = otherAdapter.getItem(position);
							if (!TextUtils.isEmpty(entity.getUrl()) && entity.getUrl().startsWith("scheme://")) {
								try {
									Uri uri = Uri.parse(entity.getUrl());
									int category = Integer.parseInt(uri.getQueryParameter("p"));
									int item = Integer.parseInt(uri.getQueryParameter("s"));
									EventBus.getDefault().post(new TabEvent(category, item, true));
									if (ScreenManager.getInstance().isExist(MyFragmentActivity.class)) {
										ScreenManager.getInstance().popAfterActivity(MainActivity.class);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							} else {
								context.goToWebview(entity.getUrl(), MyWebviewActivity.TYPE_NONE);
							}
						}
					});
					otherAdapter.setData(list);
				}
			}
		}

		adListAdapter = new AdListAdapter(context);
		lvAd.setAdapter(adListAdapter);

		adListAdapter1 = new AdListAdapter(context);
		lvAd1.setAdapter(adListAdapter1);

		initCallback();
		isRunning = true;
		// The first tick runs at once, then one every period ms.
		timer.schedule(timerTask, 0, period);
	}

	/**
	 * Picks a random usable line (other than the current one) and loads it.
	 */
	private void getEffectRandomLine(String region) {
		List effectLines = getEffectLines(region);
		String[] fields = null;
		if (effectLines.size() == 0) {
			return;
		}
		if (effectLines.size() == 1) {
			fields = effectLines.get(0).toString().replace("[", "").replace("]", "").split(",");
		} else {
			// With two or more lines, RandomUtils.create chooses the index; a single line is taken
			// directly.
			int rand = RandomUtils.create(0, effectLines.size());
			fields = effectLines.get(rand).toString().replace("[", "").replace("]", "").split(",");
		}

		lineName = fields[0].trim();

		// A fresh counter starts at zero for the new URL before the request, so the old line's
		// failures are not carried over.
		counter = new LineCounter(fields[1].trim(), 0);
		getData(fields[1].trim());
	}

	/**
	 * Returns the lines with a URL, excluding the current line.
	 *
	 * @return list of [name, url, extra]
	 */
	private List getEffectLines(String region) {
		// Region "mc" reads cnf_value_15 and any other region reads cnf_value_7. Each kept entry
		// becomes [v71, v72, v73] in that order, which getEffectRandomLine relies on when it
		// splits the list.
		List<List> result = new ArrayList<List>();
		if (region == "mc") {
			for (ConfigEntity.Cnf_value_15 entity : cnf_value_15) {
				// Lines without a URL are skipped, as is any line whose name equals lineName.
				// lineName is not cleared on a region switch, so a same-named line in the new
				// region is skipped too.
				if (!TextUtils.isEmpty(entity.getV72()) && !lineName.equals(entity.getV71())) {
					List temp = new ArrayList<String>();
					temp.add(entity.getV71());
					temp.add(entity.getV72());
					temp.add(entity.getV73());
					result.add(temp);
				}
			}
		} else {
			for (ConfigEntity.Cnf_value_7 entity : cnf_value_7) {
				if (!TextUtils.isEmpty(entity.getV72()) && !lineName.equals(entity.getV71())) {
					List temp = new ArrayList<String>();
					temp.add(entity.getV71());
					temp.add(entity.getV72());
					temp.add(entity.getV73());
					result.add(temp);
				}
			}
		}
		return result;
	}

	/**
	 * Loads the notice list.
	 */
	private void getNotice() {
		// Uses the shared noticeCallback and urlNotice, both prepared during initViews.
		context.httpUtils.send(HttpRequest.HttpMethod.GET, urlNotice, noticeCallback);
	}

	/**
	 * Loads an ad list.
	 *
	 * @param url
	 */
	private void getAd(final String url) {
		// The response is a JSON array of AdEntity. It fills adListAdapter when url matches urlAd,
		// adListAdapter1 when it matches urlAd1, and nothing otherwise. If both URLs are equal,
		// both responses go to the first list.
		context.httpUtils.send(HttpRequest.HttpMethod.GET, url, new MyRequestCallback(context) {

			@SuppressWarnings("serial")
			@Override
			public void onSuccess(ResponseInfo<String> result) {
				List<AdEntity> adlist = new Gson().fromJson(result.result, new TypeToken<List<AdEntity>>() {
				}.getType());

				if (url.equals(urlAd)) {
					adListAdapter.setData(adlist);
				} else if (url.equals(urlAd1)) {
					adListAdapter1.setData(adlist);
				}
			}

			@Override
			public void onStart() {
			}
		});
	}

	private void getBanner(String url) {
		// A null or empty list hides the banner; otherwise showBanner builds it.
		String requestUrl = context.getDataDomain() + url;
		context.httpUtils.send(HttpRequest.HttpMethod.GET, requestUrl, new MyRequestCallback(context) {
			@Override
			public void onSuccess(ResponseInfo<String> result) {
				List<AdEntity> adlist = new Gson().fromJson(result.result, new TypeToken<List<AdEntity>>() {
				}.getType());
				if (adlist != null && adlist.size() > 0) {
					showBanner(adlist);
				} else {
					banner.setVisibility(View.GONE);
				}
			}

			@Override
			public void onStart() {
			}
		});
	}

	private void initCallback() {
		// The notice response is a JSON array of strings, shown in the notice list after the
		// control entry is removed.
		noticeCallback = new MyRequestCallback(context) {
			@Override
			public void onStart() {
			}

			@SuppressWarnings("serial")
			@Override
			public void onSuccess(ResponseInfo<String> result) {
				List<String> list = new Gson().fromJson(result.result, new TypeToken<List<String>>() {
				}.getType());

				// an entry starting with "#99" configures the notice timer: "#99,url,interval"
				String urlTimer = "";
				int timerInterval = period;
				for (String item : list) {
					if (item.startsWith("#99")) {
						list.remove(item);
						String[] fields = item.split(",");
						if (fields.length >= 3) {
							urlTimer = fields[1];
							String time = fields[2];
							timerInterval = Integer.parseInt(time);
						}
						break;
					}
				}

				// An existing timer is kept even if the URL or interval changes; with no usable
				// "#99" entry, any running timer is stopped and dropped.
				if (!TextUtils.isEmpty(urlTimer)) {
					if (noticeTimer == null) {
						noticeTimer = new NoticeTimer(urlTimer, timerInterval, context);
						noticeTimer.start();
					}
				} else {
					if (noticeTimer != null) {
						noticeTimer.stop();
						noticeTimer = null;
					}
				}

				noticeListAdapter.setData(list);
			}
		};

		// Result callback shared by every getData call. onStart clears isRunning so ticks stop
		// requesting, and onFailure sets it back at once, so a failing line is retried on the next
		// tick.
		myRequestCallback = new MyRequestCallback(HomeFragment.this.context) {
			@Override
			public void onStart() {
				isRunning = false;
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				isRunning = true;
				// Counts the failure only if the counter still tracks currentLineUrl; the third
				// counted failure makes LineCounter switch lines.
				if (counter.getLine().equals(currentLineUrl)) {
					counter.setTime(counter.getTime() + 1);
				}
			}

			@SuppressWarnings("serial")
			@Override
			public void onSuccess(ResponseInfo<String> result) {
				super.onSuccess(result);
				// The reschedule and counter reset happen before parsing, so polling resumes after
				// getPeriod() even if the response is malformed.
				delayHandler.postDelayed(runnableDelay, getPeriod());
				counter.setTime(0);
				try {
					HomeFragment.this.canSwitchLine = true;

					List<String> list = new Gson().fromJson(result.result, new TypeToken<List<String>>() {
					}.getType());
					// Items 0 and 1 replace {y} and {m} in the cnf_value_9 template, and items 2
					// to 8 are the seven numbers. Example: items "A" and "7" turn "{y}-{m}" into
					// "A-7", and resultText starts "(A-7)". The region label is then prefixed to
					// both texts.
					String titleText = entity.getCnf_value_9().replace("{y}", list.get(0)).replace("{m}", list.get(1));
					String resultText = "(" + list.get(0) + "-" + list.get(1) + ")\u7ed3\u679c";
					String suffix = "";
					String[] suffixes = entity.getCnf_value_other();
					// The suffix is element 0 of cnf_value_other when it is non-empty; later
					// elements are ignored.
					if (suffixes.length > 0) {
						if (!TextUtils.isEmpty(suffixes[0])) {
							suffix = suffixes[0];
						}
					}
					if (CurLive.equals("mc")) {
						titleText = "\u6fb3\u95e8 " + titleText;
						resultText = "\u6fb3\u95e8" + resultText;
					}

					if (CurLive.equals("hk")) {
						titleText = "\u9999\u6e2f " + titleText;
						resultText = "\u9999\u6e2f" + resultText;
					}

					tvTitle.setText(titleText);
					// Each tile's colour and number image come from the config for the same item.
					// A bad colour string, or a name with no num_ drawable (id 0), throws; the
					// catch below then leaves the earlier tiles updated and copyText unchanged.
					imgNum1.setBackgroundColor(Color.parseColor(entity.getValue_10_color(list.get(2))));
					imgNum1.setImageDrawable(getResources().getDrawable(getResource(entity.getValue_num(list.get(2)))));
					imgNum2.setBackgroundColor(Color.parseColor(entity.getValue_10_color(list.get(3))));
					imgNum2.setImageDrawable(getResources().getDrawable(getResource(entity.getValue_num(list.get(3)))));
					imgNum3.setBackgroundColor(Color.parseColor(entity.getValue_10_color(list.get(4))));
					imgNum3.setImageDrawable(getResources().getDrawable(getResource(entity.getValue_num(list.get(4)))));
					imgNum4.setBackgroundColor(Color.parseColor(entity.getValue_10_color(list.get(5))));
					imgNum4.setImageDrawable(getResources().getDrawable(getResource(entity.getValue_num(list.get(5)))));
					imgNum5.setBackgroundColor(Color.parseColor(entity.getValue_10_color(list.get(6))));
					imgNum5.setImageDrawable(getResources().getDrawable(getResource(entity.getValue_num(list.get(6)))));
					imgNum6.setBackgroundColor(Color.parseColor(entity.getValue_10_color(list.get(7))));
					imgNum6.setImageDrawable(getResources().getDrawable(getResource(entity.getValue_num(list.get(7)))));
					imgNum7.setBackgroundColor(Color.parseColor(entity.getValue_10_color(list.get(8))));
					imgNum7.setImageDrawable(getResources().getDrawable(getResource(entity.getValue_num(list.get(8)))));
					tvText1.setText(entity.getValue_10_text(list.get(2)));
					tvText2.setText(entity.getValue_10_text(list.get(3)));
					tvText3.setText(entity.getValue_10_text(list.get(4)));
					tvText4.setText(entity.getValue_10_text(list.get(5)));
					tvText5.setText(entity.getValue_10_text(list.get(6)));
					tvText6.setText(entity.getValue_10_text(list.get(7)));
					tvText7.setText(entity.getValue_10_text(list.get(8)));

					// text copied on long click
					HomeFragment.this.copyText = resultText + "\uff1a" + list.get(2) + "(" + entity.getValue_10_text(list.get(2)) + ")-" + list.get(3) + "(" + entity.getValue_10_text(list.get(3)) + ")-" + list.get(4) + "(" + entity.getValue_10_text(list.get(4))
							+ ")-" + list.get(5) + "(" + entity.getValue_10_text(list.get(5)) + ")-" + list.get(6) + "(" + entity.getValue_10_text(list.get(6)) + ")-" + list.get(7) + "(" + entity.getValue_10_text(list.get(7)) + ") T:" + list.get(8)
							+ "(" + entity.getValue_10_text(list.get(8)) + ")" + suffix;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
	}

	/**
	 * Loads the result from the given line.
	 *
	 * @param url
	 */
	private void getData(String url) {
		// A missing config or empty URL does nothing and leaves currentLineUrl unchanged.
		if (entity == null || TextUtils.isEmpty(url)) {
			return;
		}
		// Recording the URL here makes later ticks poll this line.
		currentLineUrl = url;
		// Keeps the counter when the same line is requested again, so failures build up across
		// ticks; a different line starts from zero.
		if (counter == null || !counter.line.equals(currentLineUrl)) {
			counter = new LineCounter(currentLineUrl, 0);
		}

		// Stored so pause can cancel it.
		httpHandler = context.httpUtils.send(HttpRequest.HttpMethod.GET, url, myRequestCallback);
	}

	public int getResource(String imageName) {
		// Maps a name to the drawable num_<name>; getIdentifier returns 0 when none exists.
		int resId = getResources().getIdentifier("num_" + imageName, "drawable", context.getPackageName());
		return resId;
	}

	/**
	 * Shows the auto-scrolling banner.
	 */
	private void showBanner(List<AdEntity> adlist) {
		// Builds the banner once; later calls return here, so dots are not added twice.
		if (viewPager.getAdapter() != null) {
			return;
		}

		banner.setVisibility(View.VISIBLE);
		ViewGroup.LayoutParams layoutParams = banner.getLayoutParams();
		// The height is half the screen width, giving a 2:1 box.
		layoutParams.height = context.getScreenWidth() / 2;
		banner.setLayoutParams(layoutParams);

		List<Map<String, Object>> pageViews = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < adlist.size(); i++) {
			Map<String, Object> view = new HashMap<String, Object>();
			view.put("view", new ImageView(context));
			view.put("INTENT_ENTITY", adlist.get(i));
			pageViews.add(view);
		}
		BannerAdapter adapter = new BannerAdapter(pageViews, context);

		viewPager.setAdapter(adapter);

		// Adds one 10 dp dot per ad, 20 px apart, with the first selected.
		pointImageViews = new ImageView[adlist.size()];
		for (int i = 0; i < adlist.size(); i++) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtil.dip2px(context, 10), DensityUtil.dip2px(context, 10));
			if (i != 0)
				params.setMargins(20, 0, 0, 0);

			ImageView imgView = new ImageView(context);
			imgView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.selector_banner_dot));
			imgView.setLayoutParams(params);
			pointImageViews[i] = imgView;
			if (i == 0) {
				pointImageViews[i].setSelected(true);
			} else {
				pointImageViews[i].setSelected(false);
			}

			llPointViewGroup.addView(pointImageViews[i]);
		}

		// start far from 0 so the banner can scroll both ways
		final int defaultPosition = adlist.size() * 1000;
		viewPager.setCurrentItem(defaultPosition);
		// Starts the auto-scroll chain; it shares handler with the polling ticks and is removed
		// with them in onDestroy.
		handler.postDelayed(new TimerRunnable(), INTERVAL);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int i, float v, int i2) {

			}

			@Override
			public void onPageSelected(int currFirstItemIndex) {
				// Reaching either end of the int page range jumps back to defaultPosition.
				if (currFirstItemIndex == 0 || currFirstItemIndex == Integer.MAX_VALUE) {
					viewPager.setCurrentItem(defaultPosition);
				}

				// The dot index is the page modulo the ad count; for example, page 3004 with 3 ads
				// selects dot 1.
				int index = currFirstItemIndex % (adlist.size());
				for (int i = 0; i < pointImageViews.length; i++) {
					if (index != i) {
						pointImageViews[i].setSelected(false);
					} else {
						pointImageViews[index].setSelected(true);
					}
				}
			}

			@Override
			public void onPageScrollStateChanged(int i) {
			}
		});

	}

	/**
	 * Posted on delayHandler getPeriod() ms after a successful result; it re-enables the ticks'
	 * requests.
	 */
	private Runnable runnableDelay = new Runnable() {
		@Override
		public void run() {
			isRunning = true;
		}
	};

}
