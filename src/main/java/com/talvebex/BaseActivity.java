/*
 * Supplies the shared setup and helpers for the app's screens. onCreate creates the HTTP client,
 * registers the activity with ScreenManager, sets context, creates the preferences helper,
 * inflates the layout from getLayoutId, injects annotated views and only then calls initViews, so
 * subclasses can use all of these inside initViews. Title-bar setters look up views by id and do
 * nothing when the current layout lacks them. Server domains come from a JSON config kept in
 * shared preferences, and the selected server profile from a JSON list in a local file.
 */
package com.talvebex;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talvebex.entity.CnfEntity;
import com.talvebex.entity.ConfigEntity;
import com.talvebex.utils.FileHelper;
import com.talvebex.utils.ScreenManager;
import com.talvebex.utils.SharedPreferencesUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.lang.reflect.Field;
import java.util.List;

public abstract class BaseActivity extends FragmentActivity implements
		View.OnClickListener
{
	public BaseActivity context;
	public DisplayImageOptions options;
	public HttpUtils httpUtils;
	public SharedPreferencesUtil spUtil;
	
	/**
	 * Built in the constructor, before onCreate, so the options exist for any image load; they
	 * enable both disk and memory caching.
	 */
	public BaseActivity(){
		options =  new DisplayImageOptions.Builder()
		.cacheOnDisk(true).cacheInMemory(true).build();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		httpUtils = new HttpUtils(10000);
		// A cache expiry of 0 keeps xUtils from answering GET requests from its cache, so each
		// request reaches the server.
		httpUtils.configCurrentHttpCacheExpiry(0);
		ScreenManager.getInstance().pushActivity(this);
		// context must be set before spUtil is created and before initViews runs, since both use
		// it.
		context = this;
		spUtil = new SharedPreferencesUtil(context);
		setContentView(getLayoutId());
		// Subclasses that call super.initViews() trigger a second injection through the base
		// initViews.
		ViewUtils.inject(this);
		initViews();
		// Added after initViews, so every screen built on this class keeps the display on.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 
	}
	
	protected void initViews()
	{
		ViewUtils.inject(this);
	}
	
	/**
	 * Takes a View visibility constant such as View.GONE; does nothing when the layout has no
	 * tv_back.
	 */
	public void setBtnback(int visibility)
	{
		TextView tvBack = (TextView) findViewById(R.id.tv_back);
		if (tvBack == null)
			return;
		tvBack.setVisibility(visibility);
	}
	
	public void gotoWebBrowser(String url)
	{
		// Empty or null URLs are ignored; otherwise the URL goes to whichever app handles
		// ACTION_VIEW.
		if (TextUtils.isEmpty(url))
			return;
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		intent.setData(Uri.parse(url));
		startActivity(intent);
	}
	
	public void setTitleBarTitle(String title)
	{
		TextView textView = (TextView) findViewById(R.id.tv_topbar_title);
		if (textView == null)
			return;
		textView.setText(title);
	}
	
	public void setTitleBarTextColor(int color)
	{
		TextView textView = (TextView) findViewById(R.id.tv_topbar_title);
		if (textView == null)
			return;
		textView.setTextColor(color);
	}
	
	public void setRightTitle(String title)
	{
		TextView textView = (TextView) findViewById(R.id.tv_right);
		if (textView == null)
			return;
		textView.setText(title);
	}
	
	public void setTitleBarBackground(int color)
	{
		RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.rl_topbar);
		if (relativeLayout == null)
			return;
		relativeLayout.setBackgroundColor(color);
	}
	
	public void setStatusBarBackground(int color)
	{
		View status_bar = findViewById(R.id.view);
		if(status_bar==null)return;
		status_bar.setBackgroundColor(color);
	}
	
	public void launchActivity(Class clz)
	{
		Intent intent = new Intent(context, clz);
		startActivity(intent);
	}
	
	public void launchActivity(Class clz, Bundle bundle)
	{
		Intent intent = new Intent(context, clz);
		// A null bundle starts the activity with no extras.
		if (bundle != null)
		{
			intent.putExtras(bundle);
		}
		startActivity(intent);
	}
	
	protected abstract int getLayoutId();
	
	public void goToWebview(String url, int type)
	{
		if (TextUtils.isEmpty(url))
			return;
		// The url and type travel as the extras INTENT_URL and INTENT_TYPE; an empty url launches
		// nothing.
		Bundle mBundle = new Bundle();
		mBundle.putInt("INTENT_TYPE", type);
		mBundle.putString("INTENT_URL", url);
		launchActivity(MyWebviewActivity.class, mBundle);
	}
	
	public void toast(String msg)
	{
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Unlike getIsLogin, this opens the login screen as a side effect when no SP_USER_ID is
	 * stored, so a false return means the user has already been redirected.
	 */
	public boolean isLogin()
	{
		String user_id = spUtil.getString("SP_USER_ID", "");
		if(TextUtils.isEmpty(user_id)){
			launchActivity(LoginAcitity.class);
			return false;
		}
		return true;
	}
	
	public boolean getIsLogin(){
		
		String user_id = spUtil.getString("SP_USER_ID", "");
		if(TextUtils.isEmpty(user_id)){
			return false;
		}
		return true;
	}
	
	private int getStatusBarHeight()
	{
		int statusHeight = 0;
		try
		{
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object o = c.newInstance();
			Field field = c.getField("status_bar_height");
			int x = Integer.parseInt(field.get(o).toString());
			statusHeight = getResources().getDimensionPixelSize(x);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return statusHeight;
	}
	
	/**
	 * Returns null when no config JSON is stored, which makes the three domain getters below
	 * return empty strings.
	 */
	public ConfigEntity getConfig(){
		String json = spUtil.getString("SP_CONFIG", "");
		if(!TextUtils.isEmpty(json))
		return new Gson().fromJson(spUtil.getString("SP_CONFIG", ""), ConfigEntity.class);
		else return null;
	}
	
	@SuppressWarnings("deprecation")
	public int getScreenWidth(){
		WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		return wm.getDefaultDisplay().getWidth();
	}
	
	public String getApiDomain(){
		// The API, data and image domains come from getV51, getV52 and getV53 of getCnf_value_5
		// respectively.
		return getConfig()!=null?getConfig().getCnf_value_5().getV51():"";
	}
	
	public String getDataDomain(){
		return getConfig()!=null?getConfig().getCnf_value_5().getV52():"";
	}
	
	public String getImgDomain(){
		return getConfig()!=null?getConfig().getCnf_value_5().getV53():"";
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			// Subclasses that override onClick and call super, as LoginAcitity does, keep this
			// back-button behaviour.
			case R.id.tv_back:
				finish();
				break;

			default:
				break;
		}
	}
	
	/**
	 * Reads the profile list that ChooseAreaActivity saves, returning the entry marked default or
	 * the first entry when none is; null when the file content is empty or the list is empty.
	 */
	public CnfEntity getSettingCnf(){
		FileHelper fileHelper = new FileHelper(context);
		String json = fileHelper.read("livecfge.txt");
		if(!TextUtils.isEmpty(json)){
			List<CnfEntity> list = new Gson().fromJson(json, new TypeToken<List<CnfEntity>>(){}.getType());
			if(list!=null&&list.size()>0){
				CnfEntity entity = null;
				for(CnfEntity item:list){
					if(item.isDefault()){
						entity = item;
						break;
					}
				}
				return entity==null?list.get(0):entity;
			}
		}
		
		return null;
	}
}
