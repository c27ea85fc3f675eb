/*
 * Resets a password by phone number. After requesting an SMS code, the user enters the code and a
 * new password twice. The values go as query parameters, with a fixed a=r, to the member endpoint.
 * Each parsed reply's message is shown, and a successful reply closes the screen.
 */
package com.talvebex;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.talvebex.entity.BaseResEntity;
import com.talvebex.utils.Md5Util;
import com.talvebex.utils.MyRequestCallback;
import com.talvebex.utils.RegularUtil;
import com.talvebex.view.TimeButton;
import com.google.gson.Gson;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

public class ResetPwdActivity extends BaseActivity {
    @ViewInject(R.id.edit_username)
    private EditText editUsername;
    @ViewInject(R.id.edit_pwd)
    private EditText editPwd;
    @ViewInject(R.id.edit_confirm_pwd)
    private EditText editConfirmPwd;
    @ViewInject(R.id.edit_sms_code)
    private EditText editSmsCode;
    @ViewInject(R.id.btn_sms_code)
    private TimeButton btnSmsCode;

    @Override
    protected void initViews() {
        super.initViews();
        super.setTitleBarTitle(getString(R.string.reset_pwd));
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.btn_sms_code:
                getSmsCode();
                break;
            case R.id.btn_reset:
                reset();
                break;
            default:
                break;
        }
    }

    private void reset() {
        String username = editUsername.getText().toString();
        String pwd = editPwd.getText().toString();
        String cfPwd = editConfirmPwd.getText().toString();
        // Only the SMS code is trimmed; the passwords keep any spaces.
        String smsCode = editSmsCode.getText().toString().trim();


        // Validation stops at the first failing check, so only one toast appears. For example, a
        // 10-digit number shows the phone hint and skips the password checks.
        if (!RegularUtil.match("^1\\d{10}$", username)) {
            toast(getString(R.string.hint_input_correct_phone));
            return;
        }
        if (!RegularUtil.match("^[\\w\\W]{6,}$", pwd)) {
            toast(getString(R.string.hint_input_correct_pwd));
            return;
        }
        if (!pwd.equals(cfPwd)) {
            toast(getString(R.string.hint_input_pwd_differ));
            return;
        }
        if (TextUtils.isEmpty(smsCode)) {
            toast(getString(R.string.hint_sms_code));
            return;
        }
        String url = getApiDomain() + "api/member.php";
        // m, p and s carry the phone, the MD5 hash of the new password and the SMS code.
        String params = "?a=r&m=" + username + "&p=" + Md5Util.md5(pwd) + "&s=" + smsCode;
        url = url + params;

        context.httpUtils.send(HttpRequest.HttpMethod.GET, url, new MyRequestCallback(context) {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                super.onSuccess(responseInfo);
                Gson gson = new Gson();
                BaseResEntity entity = gson.fromJson(responseInfo.result, BaseResEntity.class);
                if (entity != null) {
                    toast(entity.message);
                    if (entity.status) {
                        // On success the screen just closes and returns to whatever opened it;
                        // unlike sign-up, no login screen is launched.
                        finish();
                    }
                }
            }
        });
    }

    private void getSmsCode() {
        String username = editUsername.getText().toString();
        if (!RegularUtil.match("^1\\d{10}$", username)) {
            toast(getString(R.string.hint_input_correct_phone));
            return;
        }
        String url = getApiDomain() + "api/smscode.php";
        // t=3 here, where the sign-up screen sends t=1 to the same endpoint.
        String params = "?m=" + username + "&t=3";
        url = url + params;
        context.httpUtils.send(HttpRequest.HttpMethod.GET, url, new MyRequestCallback(context) {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                super.onSuccess(responseInfo);
                Gson gson = new Gson();
                BaseResEntity entity = gson.fromJson(responseInfo.result, BaseResEntity.class);
                if (entity != null) {
                    toast(entity.message);
                    if (entity.status) {
                        // The countdown starts only on a successful reply, so a failed request
                        // leaves the button untouched.
                        btnSmsCode.startTimer();
                    }
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_reset_pwd;
    }
}
