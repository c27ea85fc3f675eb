/*
 * Signs a user in either with a password or with an SMS code, switched by tv_login_type. login
 * checks the fields for the current mode, builds a GET query for api/login.php and, on a success
 * status, stores the user id, level, mobile, name and token in preferences, posts a LoginEvent and
 * closes. getSmsCode asks the server to send a code to an 11-digit number starting with 1 and
 * starts the TimeButton countdown when the send succeeds.
 */
package com.talvebex;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvebex.entity.BaseResEntity;
import com.talvebex.entity.LoginEntity;
import com.talvebex.listener.LoginEvent;
import com.talvebex.utils.Md5Util;
import com.talvebex.utils.MyRequestCallback;
import com.talvebex.utils.RegularUtil;
import com.talvebex.view.TimeButton;
import com.google.gson.Gson;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import org.greenrobot.eventbus.EventBus;

public class LoginAcitity extends BaseActivity
{
	@ViewInject(R.id.tv_login_type)
	private TextView tvLoginType;
	@ViewInject(R.id.edit_username)
	private EditText editUsername;
	@ViewInject(R.id.edit_pwd)
	private EditText editPwd;
	@ViewInject(R.id.rl_sms_code_login)
	private RelativeLayout rlSmsCodeLogin;
	@ViewInject(R.id.edit_sms_code)
	private EditText editSmsCode;
	@ViewInject(R.id.btn_sms_code)
	private TimeButton btnSmsCode;
	
	/**
	 * true means password mode; the value is mirrored into tvLoginType's tag after every toggle.
	 */
	private boolean loginByPwd = true;

	@Override
	protected void initViews()
	{
		super.initViews();
		super.setTitleBarTitle(getString(R.string.login));
		tvLoginType.setTag(loginByPwd);
	}

	@Override
	public void onClick(View v)
	{
		// The base handler closes the screen on tv_back, so the title-bar back button keeps
		// working here.
		super.onClick(v);
		switch (v.getId())
		{
			case R.id.btn_sms_code:
				getSmsCode();
				break;
			case R.id.btn_login:
				login();
				break;
			case R.id.tv_login_type:
				// Leaving password mode shows the SMS-code row and relabels the toggle to offer
				// password login; the reverse hides the row again.
				if (loginByPwd)
				{
					rlSmsCodeLogin.setVisibility(View.VISIBLE);
					tvLoginType.setText(getString(R.string.pwd_login));
				} else
				{
					rlSmsCodeLogin.setVisibility(View.GONE);
					tvLoginType.setText(getString(R.string.sms_code_login));
				}
				loginByPwd = !loginByPwd;
				tvLoginType.setTag(loginByPwd);
				break;
			case R.id.tv_forget_pwd:
				launchActivity(ResetPwdActivity.class);
				break;
			case R.id.tv_right:
				launchActivity(RegisterActivity.class);
				// Registration replaces this screen rather than stacking on top of it.
				finish();
				break;

			default:
				break;
		}
	}

	/**
	 * 登录
	 */
	private void login()
	{
		String username = editUsername.getText().toString();
		String pwd = editPwd.getText().toString();
		String sms_code = editSmsCode.getText().toString();
		String params = "?";

		if (TextUtils.isEmpty(username))
		{
			toast(getString(R.string.hint_account));
			return;
		}

		if (loginByPwd)
		{
			if (TextUtils.isEmpty(pwd))
			{
				toast(getString(R.string.hint_pwd));
				return;
			}

			// Password mode sends the MD5 of the password with t=0, giving "?p=<md5>&t=0"; SMS
			// mode below sends the raw code with t=1.
			params += "p=" + Md5Util.md5(pwd) + "&t=" + 0;
		}
		
		if(!loginByPwd){
			if (TextUtils.isEmpty(sms_code))
			{
				toast(getString(R.string.hint_sms_code));
				return;
			}

			params += "p=" + sms_code + "&t=" + 1;
		}

		// The username is URI-encoded and appended last, e.g. api/login.php?p=1234&t=1&u=<encoded
		// username>.
		String url = getApiDomain() + "api/login.php" + params + "&u="
				+ Uri.encode(username);
		context.httpUtils.send(HttpRequest.HttpMethod.GET, url, new MyRequestCallback(context)
		{
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo)
			{
				super.onSuccess(responseInfo);
				LoginEntity data = new Gson().fromJson(responseInfo.result,
						LoginEntity.class);
				if (data != null)
				{

					// The server message is shown whether or not login succeeded, but preferences
					// change only when status is true; SP_USER_ID is the key that isLogin and
					// getIsLogin check.
					toast(data.message);
					// 登录成功
					if (data.status)
					{
						spUtil.putString("SP_USER_ID", data.user_id);
						spUtil.putString("SP_USER_LEVEL",
								data.user_level);
						spUtil.putString("SP_USER_MOBILE",
								data.user_mobile);
						spUtil.putString("SP_USER_NAME",
								data.user_name);
						spUtil.putString("SP_TOKEN", data.token);
						EventBus.getDefault().post(new LoginEvent(true));
						finish();
					}
				}
			}
		});
	}

	/**
	 * 获取短信验证码
	 */
	private void getSmsCode()
	{
		String phone = editUsername.getText().toString();

		// The number must be "1" followed by exactly 10 digits, so 13912345678 passes while a
		// 10-digit number is rejected before any request is sent.
		if (!RegularUtil.match("^1\\d{10}$", phone))
		{
			toast(getString(R.string.hint_input_correct_phone));
			return;
		}
		String url = getApiDomain()+ "api/smscode.php";
		// The phone goes into the query without encoding; the check above already limits it to
		// digits.
		String params = "?m=" + phone +"&t=2";
		url += params;
		context.httpUtils.send(HttpRequest.HttpMethod.GET, url,
				new MyRequestCallback(context)
				{
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo)
					{
						super.onSuccess(responseInfo);
						BaseResEntity data = new Gson().fromJson(responseInfo.result,
								BaseResEntity.class);
						if (data != null)
						{
							toast(data.message);
							// 验证码发送成功
							if (data.status)
							{
								// The countdown starts only on a success status.
								btnSmsCode.startTimer();
							}
						}
					}
				});
	}

	@Override
	protected int getLayoutId()
	{
		return R.layout.activity_login;
	}
}
