/*
 * Runs the launch screen: without a network it offers the system settings, otherwise it loads a
 * remote configuration and then moves on to MainActivity. If getSettingCnf yields an entry, Flurry
 * analytics is started and that entry's config file is fetched; if not, the config list is
 * downloaded, saved to "livecfge.txt" and read again before fetching. A fetched config is cached
 * under "SP_CONFIG" and decides between a paused-service dialog, an upgrade prompt or the start
 * page image. The image is loaded on a worker thread and handed to imageHandler on the main
 * thread, while redirectHandler opens MainActivity after a delay that the skip button can cut
 * short.
 */
package com.talvebex;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryPerformance;
import com.talvebex.entity.CnfEntity;
import com.talvebex.entity.ConfigEntity;
import com.talvebex.utils.FileHelper;
import com.talvebex.utils.NetWorkUtil;
import com.talvebex.utils.PackageUtil;
import com.talvebex.view.CountBackDialog;
import com.talvebex.view.CustomAlertDialog;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class StartActivity extends BaseActivity {

	@ViewInject(R.id.rl_start_page)
	private RelativeLayout rlStartPage;
	@ViewInject(R.id.tv_loading_info)
	private TextView tvLoadingInfo;
	@ViewInject(R.id.img_start_page)
	private ImageView imgStartPage;
	@ViewInject(R.id.btn_skip)
	private Button btnSkip;

	/**
	 * MSG_REDIRECT is handled only by redirectHandler and MSG_COUNT_BACK only by countBackHandler.
	 */
	private static final int MSG_REDIRECT = 1;
	private static final int MSG_COUNT_BACK = 2;

	private FileHelper fileHelper;
	private CountBackDialog countBackDialog;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_start;
	}

	@Override
	protected void initViews() {
		super.initViews();
		fileHelper = new FileHelper(context);
		// Created once and reused; its retry button runs getBaselist again, so a failed config
		// list can be requested any number of times.
		countBackDialog = new CountBackDialog(context, "加载配置列表失败,请重试", retryListener);
		if (!NetWorkUtil.isNetworkAvailable(this)) {
			showNetworkDialog();
		} else {
			CnfEntity cnf = getSettingCnf();
			// A non-null entry means a config list is already stored, so the config file can be
			// fetched at once.
			if (cnf != null) {
				new FlurryAgent.Builder().withDataSaleOptOut(false)
						.withCaptureUncaughtExceptions(true)
						.withIncludeBackgroundSessionsInMetrics(true)
						.withLogLevel(Log.VERBOSE)
						.withPerformanceMetrics(FlurryPerformance.ALL)
						.build(this, "YOUR_FLURRY_API_KEY");
				getConfigTxt(cnf.cnf_filename);
			} else
				getBaselist();
		}
	}

	/**
	 * Either button closes this activity, so startup never goes on without a network; OK also
	 * opens the system settings screen first.
	 */
	private void showNetworkDialog() {
		final CustomAlertDialog dialog = new CustomAlertDialog(context,
				"请确认您可以访问互联网，若有疑问请与客户人员联系。");
		dialog.setOnOkClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent(Settings.ACTION_SETTINGS);
				startActivity(intent);
				finish();
			}
		});
		dialog.setOnCancelClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		dialog.show();
	}

	private final int countBackSeconds = 5;
	/**
	 * Milliseconds until the redirect once the start image has been delivered.
	 */
	private int delay = 5000;
	private DialogInterface.OnClickListener retryListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			getBaselist();
		}
	};

	private Handler redirectHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// isFinishing stops a second launch of MainActivity if the activity is already
			// closing.
			if (msg.what == MSG_REDIRECT && !isFinishing()) {
				launchActivity(MainActivity.class);
				finish();
			}
		}
	};
	/**
	 * currentTime is shared with the loader thread, whose loop ends once this handler has
	 * decremented it to 0; from 5 the label shows 5, 4, 3, 2, 1.
	 */
	private Handler countBackHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == MSG_COUNT_BACK) {
				btnSkip.setText(currentTime + "  |  跳过");
				currentTime--;
			}
		}
	};
	private int currentTime;

	/**
	 * The download runs on a new thread to keep network I/O off the main thread. RGB_565 stores
	 * two bytes per pixel, half of ARGB_8888. The bitmap, or null if the download failed, goes to
	 * imageHandler, and the thread then drives the countdown label once per second.
	 */
	private void loadStartPageImage(final String url) {
		new Thread() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				try (InputStream in = new URL(url).openStream()) {
					BitmapFactory.Options opt = new BitmapFactory.Options();
					opt.inPreferredConfig = Bitmap.Config.RGB_565;
					opt.inPurgeable = true;
					opt.inInputShareable = true;
					bitmap = BitmapFactory.decodeStream(in, null, opt);
				} catch (IOException e) {
					e.printStackTrace();
				}
				// The message is sent even with a null bitmap, so the skip button and the shorter
				// redirect are set up either way.
				Message msg = imageHandler.obtainMessage();
				msg.obj = bitmap;
				imageHandler.sendMessage(msg);

				currentTime = countBackSeconds;
				while (currentTime > 0) {
					if (currentTime > 0) {
						countBackHandler.sendEmptyMessage(MSG_COUNT_BACK);
					}
					try {
						sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}.start();
		// A fallback redirect after 10 seconds; imageHandler replaces it with the shorter delay
		// once the image step is done.
		redirectHandler.sendEmptyMessageDelayed(MSG_REDIRECT, 10000);
	}

	final Handler imageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Removing before re-posting keeps a single redirect queued, so MainActivity opens
			// 5000 ms after the image arrives.
			redirectHandler.removeMessages(MSG_REDIRECT);
			redirectHandler.sendEmptyMessageDelayed(MSG_REDIRECT, delay);
			btnSkip.setVisibility(View.VISIBLE);
			btnSkip.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					redirectHandler.removeMessages(MSG_REDIRECT);
					// A zero delay redirects on the next pass of the main loop.
					redirectHandler.sendEmptyMessageDelayed(MSG_REDIRECT, 0);
				}
			});
			imgStartPage.setClickable(true);
			imgStartPage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Tapping the image opens the config's fourth-value URL in a browser.
					String url = getConfig().getCnf_value_4_url();
					gotoWebBrowser(url);
				}
			});
			int height = imgStartPage.getMeasuredHeight();
			int width = imgStartPage.getMeasuredWidth();
			if (msg.obj != null) {
				Bitmap bitmap = (Bitmap) msg.obj;
				int imgWidth = bitmap.getWidth();
				int imgHeight = bitmap.getHeight();
				// Scale to the view width and crop the height to the view's aspect ratio
				if (width * 1.0 / height > imgWidth * 1.0 / imgHeight) {
					// Example: a 1080x1920 view (ratio 0.5625) and a 720x1600 image (0.45) take
					// this branch; scale is 1080/720 = 1.5, and the top 1920/1080*720 = 1280
					// source rows are kept, which scale to 1080x1920. An image relatively wider
					// than the view is shown unchanged.
					float scale = width / (float) imgWidth;
					Matrix matrix = new Matrix();
					matrix.postScale(scale, scale);
					bitmap = Bitmap.createBitmap(bitmap, 0,
							0, imgWidth,
							(int) ((height * 1.0 / width) * imgWidth), matrix,
							true);
					imgStartPage.setImageBitmap(bitmap);
					((Bitmap) msg.obj).recycle();
				} else
					imgStartPage.setImageBitmap(bitmap);
			}
		}
	};

	/**
	 * Counts config fetch failures across retries and is never reset, so the fallback applies from
	 * the third failure on.
	 */
	private int failTime = 0;

	private void getConfigTxt(final String url) {
		httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				super.onStart();
				tvLoadingInfo.setText("正在加载配置文件...");
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				tvLoadingInfo.setText("加载配置文件失败");
				toast("加载配置文件失败");
				fail();
			}

			// The first two failures retry the same URL after 2 seconds; the third uses the cached
			// "SP_CONFIG" JSON if there is any, else shows the network dialog.
			private void fail() {
				failTime++;
				if (failTime >= 3) {
					String config_json = spUtil.getString(
							"SP_CONFIG", "");
					if (!TextUtils.isEmpty(config_json)) {
						tvLoadingInfo.setText("正尝试使用缓存文件...");
						new Handler().postDelayed(new Runnable() {

							@Override
							public void run() {
								tvLoadingInfo
										.setText(getConfig().getCnf_value_1());
								loadStartPageImage(getConfig()
										.getCnf_value_4());
							}
						}, 2000);
					} else {
						showNetworkDialog();
					}
				} else {
					tvLoadingInfo.setText("正在重新加载配置文件...");
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							getConfigTxt(url);
						}
					}, 2000);
				}
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				// An empty body or JSON that Gson cannot parse counts as a failure, just like a
				// network error.
				String config_json = response.result;
				if (TextUtils.isEmpty(config_json)) {
					toast("加载配置文件异常");
					fail();
					return;
				}
				final ConfigEntity config;
				try {
					config = new Gson().fromJson(config_json, ConfigEntity.class);
				} catch (JsonParseException e) {
					toast("加载配置文件异常");
					fail();
					return;
				}
				if (config != null) {
					// Cached so that later repeated failures can start from this copy.
					spUtil.putString("SP_CONFIG", config_json);
					tvLoadingInfo.setText(config.getCnf_value_1());
					// Only a value of 1 lets startup continue; any other value shows a dialog that
					// can only close the activity.
					if (config.getCnf_value_0() == 1) {
						// An upgrade is offered when the installed version code is below the
						// config's value 3. In info, index 0 equal to "0" makes it optional, index
						// 1 is the download URL and index 2 the message.
						if (PackageUtil.getVersionCode(context) < config
								.getCnf_value_3()) {
							final String[] info = config.getCnf_value_12();
							final CustomAlertDialog dialog = new CustomAlertDialog(
									context, info[2]);
							dialog.setCancelable(false);
							dialog.setOkText("马上升级");
							if ("0".equals(info[0])) {
								dialog.setCancelText("暂不升级");
								dialog.setOnCancelClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										dialog.dismiss();
										// Declining the optional upgrade goes on to the start page
										// as if no upgrade were due.
										loadStartPageImage(config
												.getCnf_value_4());
									}
								});
							} else {
								dialog.hideCancel();
							}
							dialog.setOnOkClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// Accepting closes this screen and opens the download URL in a
									// browser, so the app does not go on to MainActivity.
									dialog.dismiss();
									finish();
									String url = info[1];
									context.gotoWebBrowser(url);
								}
							});
							dialog.show();
						} else {
							loadStartPageImage(config.getCnf_value_4());
						}
					} else {
						final CustomAlertDialog dialog = new CustomAlertDialog(
								context, "系统暂停使用");
						dialog.setOnOkClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								finish();
								dialog.dismiss();
							}
						});
						dialog.hideCancel();
						dialog.setCancelable(false);
						dialog.show();
					}
				}
			}
		});
	}

	/**
	 * Fetches the config list; a failure or an empty body shows countBackDialog, whose retry calls
	 * this method again.
	 */
	private void getBaselist() {
		httpUtils.send(HttpRequest.HttpMethod.GET, "http://cfg-server.example/cnf/configliste.txt",
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
						tvLoadingInfo.setText("正在加载配置列表...");
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						countBackDialog.showDialog();
						tvLoadingInfo.setText("加载配置列表失败");
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						String baselist_json = response.result;
						if (!TextUtils.isEmpty(baselist_json)) {
							// Saved before getSettingCnf is called again, so that it can find the
							// file-name entry in the new list.
							fileHelper.save("livecfge.txt", baselist_json);
							tvLoadingInfo.setText("加载配置列表成功");
							CnfEntity cnf = getSettingCnf();
							if (cnf != null)
								getConfigTxt(cnf.cnf_filename);
						} else {
							countBackDialog.showDialog();
						}
					}
				});
	}

}
