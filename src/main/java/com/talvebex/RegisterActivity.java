/*
 * Handles sign-up. The user requests an SMS code for a phone number, then fills in a password
 * twice, an optional invitation code and the SMS code, and ticks the agreement. The form goes as
 * query parameters to the register endpoint. A successful code request starts the TimeButton
 * countdown. A successful registration closes this screen and opens the login screen. The
 * agreement link opens a URL taken from the cached config.
 */
package com.talvebex;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.talvebex.entity.BaseResEntity;
import com.talvebex.entity.CnfEntity;
import com.talvebex.entity.ConfigEntity;
import com.talvebex.utils.Md5Util;
import com.talvebex.utils.MyRequestCallback;
import com.talvebex.utils.RegularUtil;
import com.talvebex.view.TimeButton;
import com.google.gson.Gson;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

public class RegisterActivity extends BaseActivity {

    @ViewInject(R.id.edit_username)
    private EditText editUsername;
    @ViewInject(R.id.edit_pwd)
    private EditText editPwd;
    @ViewInject(R.id.edit_confirm_pwd)
    private EditText editConfirmPwd;
    @ViewInject(R.id.edit_invitation_code)
    private EditText editInvitationCode;
    @ViewInject(R.id.edit_sms_code)
    private EditText editSmsCode;
    @ViewInject(R.id.btn_sms_code)
    private TimeButton btnSmsCode;
    @ViewInject(R.id.cb_greement)
    private CheckBox cbAgreement;

    @Override
    protected void initViews() {
        super.initViews();
        setTitleBarTitle(getString(R.string.register));
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.btn_sms_code:
                getSmsCode();
                break;
            case R.id.btn_register:
                register();
                break;
            case R.id.tv_agreement:// 协议查看
                // If no config has been loaded, the tap does nothing.
                ConfigEntity entity = context.getConfig();
                if (entity != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("INTENT_URL", entity.getCnf_value_8().getV81());
                    context.launchActivity(MyWebviewActivity.class, bundle);
                }
                break;
            default:
                break;
        }
    }

    private void register() {
        String baseUrl = getApiDomain();
        // With no API domain set, the method returns silently, before any validation message.
        if (TextUtils.isEmpty(baseUrl)) {
            return;
        }
        String username = editUsername.getText().toString();
        String pwd = editPwd.getText().toString();
        String cfPwd = editConfirmPwd.getText().toString();
        // The invitation code may be empty and is then sent as an empty i= value. Passwords are
        // not trimmed, so spaces count toward the six-character minimum.
        String invitationCode = editInvitationCode.getText().toString().trim();
        String smsCode = editSmsCode.getText().toString().trim();
        // Checks run in this order and stop at the first failure, so only one toast appears. The
        // phone must be 1 followed by ten digits (e.g. 13812345678), the password six or more
        // characters of any kind, the confirmation identical, the SMS code non-blank and the
        // agreement ticked.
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
        if (!cbAgreement.isChecked()) {
            toast(getString(R.string.hint_member_protocol));
            return;
        }
        String url = baseUrl + "api/register.php";
        CnfEntity settingCnf = getSettingCnf();
        // The password is sent as its MD5 hash; f joins the "and-" prefix with the current
        // setting's cnf_tag.
        String params = "?m=" + username + "&p=" + Md5Util.md5(pwd) + "&i=" + invitationCode + "&f=and-" + settingCnf.cnf_tag + "&s=" + smsCode;
        url = url + params;
        context.httpUtils.send(HttpRequest.HttpMethod.GET, url, new MyRequestCallback(context) {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                super.onSuccess(responseInfo);
                Gson gson = new Gson();
                BaseResEntity entity = gson.fromJson(responseInfo.result, BaseResEntity.class);
                if (entity != null) {
                    toast(entity.message);
                    // The server's status decides the outcome: success closes this screen and
                    // opens login, while failure only shows the message so the user can correct
                    // the form.
                    if (entity.status) {
                        finish();
                        launchActivity(LoginAcitity.class);
                    }
                }
            }
        });
    }

    private void getSmsCode() {
        String username = editUsername.getText().toString();
        // Only the phone number is validated before a code is requested.
        if (!RegularUtil.match("^1\\d{10}$", username)) {
            toast(getString(R.string.hint_input_correct_phone));
            return;
        }
        String url = getApiDomain() + "api/smscode.php";
        // This screen sends t=1; the reset screen sends t=3 to the same endpoint.
        String params = "?m=" + username + "&t=1";
        url = url + params;
        context.httpUtils.send(HttpRequest.HttpMethod.GET, url, new MyRequestCallback(context) {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                super.onSuccess(responseInfo);
                Gson gson = new Gson();
                BaseResEntity entity = gson.fromJson(responseInfo.result,BaseResEntity.class);
                if (entity != null) {
                    toast(entity.message);
                    if (entity.status) {
                        // The countdown starts only when the server reports success, so a failed
                        // request leaves the button untouched.
                        btnSmsCode.startTimer();
                    }
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_regisger;
    }
}
