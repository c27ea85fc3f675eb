/*
 * xUtils callback base. onStart shows a LoadingDialog over the given activity, and success or
 * failure dismisses it; a failure also shows a fixed toast. Subclasses override onSuccess or
 * onFailure and must call super, or the dialog stays on screen.
 */
package com.talvebex.utils;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.talvebex.BaseActivity;
import com.talvebex.view.LoadingDialog;

// Shows a loading dialog while the request runs and toasts a failure.
public class MyRequestCallback extends RequestCallBack<String>
{
	private BaseActivity activity;
	private LoadingDialog loadingDialog;

	public MyRequestCallback(BaseActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onStart()
	{
		// The dialog is created once per callback object and reused if onStart runs again.
		if (loadingDialog == null)
			loadingDialog = new LoadingDialog(activity);
		loadingDialog.show();
	}

	@Override
	public void onSuccess(ResponseInfo<String> responseInfo)
	{
		dismiss();
	}

	@Override
	public void onFailure(HttpException error, String msg)
	{
		dismiss();
		activity.toast("网络请求失败");
	}

	private void dismiss()
	{
		// The isShowing check makes dismissing harmless when the dialog was never shown or is
		// already closed.
		if (loadingDialog != null && loadingDialog.isShowing())
			loadingDialog.dismiss();
	}
}
