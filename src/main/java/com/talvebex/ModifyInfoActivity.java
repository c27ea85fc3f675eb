/*
 * Edits the signed-in member's profile against api/member.php using the user id and token stored
 * in spUtil. On start a GET with action i fills in phone and nickname and reveals the invitation
 * code row when the account has none. Tapping btn_modify sends action e with nickname, code and,
 * optionally, a password change, and closes the screen once the server reports success.
 */
package com.talvebex;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvebex.entity.BaseResEntity;
import com.talvebex.entity.UserInfoEntity;
import com.talvebex.utils.Md5Util;
import com.talvebex.utils.MyRequestCallback;
import com.talvebex.utils.RegularUtil;
import com.google.gson.Gson;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

public class ModifyInfoActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_modify_info;
    }

    @ViewInject(R.id.tv_phone)
    private TextView tvPhone;
    @ViewInject(R.id.edit_nickname)
    private EditText editNickname;
    @ViewInject(R.id.edit_invitation_code)
    private EditText editInvitationCode;
    @ViewInject(R.id.edit_old_pwd)
    private EditText editOldPwd;
    @ViewInject(R.id.edit_new_pwd)
    private EditText editNewPwd;
    @ViewInject(R.id.edit_confirm_pwd)
    private EditText editConfirmPwd;
    @ViewInject(R.id.ll_invitation_code)
    private LinearLayout llInvitationCode;

    @Override
    protected void initViews() {
        super.initViews();
        super.setTitleBarTitle(getString(R.string.modify_info));
        getUserinfo();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view.getId() == R.id.btn_modify) {
            modify();
        }
    }

    /**
     * The password change is all or nothing: if any of the three password fields holds text, the
     * old one must be filled, the new one must be at least six characters of any kind, and the
     * confirmation must equal it exactly, with no trimming. Only then are both passwords sent as
     * Md5Util hashes. If all three are empty, passParam stays empty and only nickname and code are
     * submitted.
     */
    private void modify() {
        String nickname = editNickname.getText().toString().trim();
        String invitationCode = editInvitationCode.getText().toString().trim();
        String oldPwd = editOldPwd.getText().toString();
        String newPwd = editNewPwd.getText().toString();
        String confirmPwd = editConfirmPwd.getText().toString();
        String passParam = "";
        if (!TextUtils.isEmpty(oldPwd) || !TextUtils.isEmpty(newPwd) || !TextUtils.isEmpty(confirmPwd)) {
            if (TextUtils.isEmpty(oldPwd)) {
                toast(getString(R.string.hint_old_pwd));
                return;
            }
            if (!RegularUtil.match("^[\\w\\W]{6,}$", newPwd)) {
                toast(getString(R.string.hint_input_correct_new_pwd));
                return;
            }
            if (!newPwd.equals(confirmPwd)) {
                toast(getString(R.string.hint_input_pwd_differ));
                return;
            }
            passParam = "&op=" + Md5Util.md5(oldPwd) + "&p=" + Md5Util.md5(newPwd);
        }

        String url = getApiDomain() + "api/member.php";
        // Nickname and code are trimmed and percent-encoded with Uri.encode so spaces or & in them
        // cannot break the query; user id and token are inserted as stored.
        String params = "?a=e&v=" + spUtil.getString("SP_USER_ID", "") + "&tk=" + spUtil.getString("SP_TOKEN", "") + "&i=" + Uri.encode(invitationCode) + "&n=" + Uri.encode(nickname);

        url += params + passParam;
        context.httpUtils.send(HttpRequest.HttpMethod.GET, url, new MyRequestCallback(context) {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                super.onSuccess(responseInfo);
                BaseResEntity resEntity = new Gson().fromJson(responseInfo.result, BaseResEntity.class);
                if (null != resEntity) {
                    ModifyInfoActivity.this.toast(resEntity.message);
                    // The server message is shown either way, but the screen closes only when
                    // status is true, so a rejected change leaves the entered values in place for
                    // correction.
                    if (resEntity.status) {
                        ModifyInfoActivity.this.finish();
                    }
                }

            }
        });
    }

    private void getUserinfo() {
        String url = getApiDomain() + "api/member.php";
        String params = "?a=i&v=" + spUtil.getString("SP_USER_ID", "") + "&tk=" + spUtil.getString("SP_TOKEN", "");
        url += params;
        context.httpUtils.send(HttpRequest.HttpMethod.GET, url, new MyRequestCallback(context) {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                super.onSuccess(responseInfo);
                UserInfoEntity entity = new Gson().fromJson(responseInfo.result, UserInfoEntity.class);

                // With no user_info the server message is shown instead; a null parse result shows
                // nothing.
                if (null != entity && null != entity.user_info) {
                    tvPhone.setText(entity.user_info.user_mobile);
                    editNickname.setText(entity.user_info.nickname);
                    if (TextUtils.isEmpty(entity.user_info.user_invitecode)){
                        llInvitationCode.setVisibility(View.VISIBLE);
                    }
                } else if (null != entity) {
                    toast(entity.message);
                }
            }
        });
    }
}
