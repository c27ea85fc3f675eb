/*
 * Drives the profile tab: it shows either the logged-in panel with the stored phone number and
 * member level or the login/register panel, and opens login, registration, settings and web pages
 * on tap. initViews wires the click listeners, draws the login state through fillData, loads the
 * config, and then appends extra rows built from the config entry at index 5. fillData runs again
 * whenever a LoginEvent arrives, including the one posted by the logout dialog after it blanks the
 * stored user values.
 */
package com.talvebex.fragment;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvebex.LoginAcitity;
import com.talvebex.ModifyInfoActivity;
import com.talvebex.MyWebviewActivity;
import com.talvebex.R;
import com.talvebex.RegisterActivity;
import com.talvebex.SettingActivity;
import com.talvebex.entity.ConfigEntity;
import com.talvebex.listener.LoginEvent;
import com.talvebex.utils.StringUtil;
import com.talvebex.view.CustomAlertDialog;
import com.talvebex.view.DividerLeft;
import com.talvebex.view.SettingItemLayout;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MineFragment extends BaseFragment {

    @ViewInject(R.id.ll_login)
    private LinearLayout llLogin;
    @ViewInject(R.id.ll_not_login)
    private LinearLayout llNotLogin;
    @ViewInject(R.id.tv_login)
    private TextView tvLogin;
    @ViewInject(R.id.tv_register)
    private TextView tvRegister;
    @ViewInject(R.id.ll_content)
    private LinearLayout llContent;
    @ViewInject(R.id.setting_about_us)
    private SettingItemLayout settingAboutUs;
    @ViewInject(R.id.setting_disclaimer)
    private SettingItemLayout settingDisclaimer;
    @ViewInject(R.id.setting_suggestion_and_feedback)
    private SettingItemLayout settingSuggestionAndFeedback;
    @ViewInject(R.id.setting)
    private SettingItemLayout setting;
    @ViewInject(R.id.tv_tel)
    private TextView tvTel;
    @ViewInject(R.id.tv_modify_info)
    private TextView tvModifyInfo;
    @ViewInject(R.id.tv_logout)
    private TextView tvLogout;
    @ViewInject(R.id.tv_member_type)
    private TextView tvMemberType;
    /**
     * Config read in initViews; when it is null, the config-driven rows in onClick do nothing on
     * tap.
     */
    private ConfigEntity entity;
    private ImageView imgShow = null;
    private TextView imgPath = null;
    private final int IMAGE_CODE = 0;
    Uri bitmapUri = null;

    private final String IMAGE_TYPE = "image/*";

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_mine;
    }

    protected void initViews() {
        super.initViews();
        tvLogin.setOnClickListener(this);
        tvRegister.setOnClickListener(this);
        settingAboutUs.setOnClickListener(this);
        settingDisclaimer.setOnClickListener(this);
        settingSuggestionAndFeedback.setOnClickListener(this);
        setting.setOnClickListener(this);
        tvModifyInfo.setOnClickListener(this);
        tvLogout.setOnClickListener(this);
        // fillData runs before the config is read, so the login panels are drawn even when the
        // method returns early below.
        fillData();
        entity = context.getConfig();
        // Extra rows are added only when this config list has more than six entries, and the entry
        // used is the one at index 5.
        if (entity == null || entity.getCnf_value_13().size() <= 6) {
            return;
        }
        ConfigEntity.Cnf_value_13 cnf_value_13 = entity.getCnf_value_13().get(5);
        if (cnf_value_13 != null) {
            // v132 gives each row's title (key) and icon URL (value); v133 gives the page URL at
            // the same index, so it must be at least as long as v132.
            List<ConfigEntity.Cnf_value_13.KeyValue> v132 = cnf_value_13.getV132();
            String[] v133 = cnf_value_13.getV133();
            for (int i = 0; i < v132.size(); i++) {
                // The row is final so the asynchronous image callback below can still set its icon
                // once loading ends.
                final SettingItemLayout layout = new SettingItemLayout(context);
                layout.setTitle(v132.get(i).key);
                // The page URL rides on the view tag and is read back from the clicked view in the
                // click listener below.
                layout.setTag(v133[i]);
                // Icons load in the background; a failed or cancelled load leaves the row without
                // an icon, since those callbacks are empty.
                ImageLoader.getInstance().loadImage(v132.get(i).value, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        // The loaded bitmap goes through Bitmap.createBitmap and is wrapped in a
                        // BitmapDrawable with this context's resources before becoming the row's
                        // left icon.
                        Bitmap bitmap = Bitmap.createBitmap(loadedImage);
                        BitmapDrawable bitmapDrawable = new BitmapDrawable(context.getResources(), bitmap);
                        layout.setDrawableLeft(bitmapDrawable);
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {
                    }
                });
                layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Bundle bundle = new Bundle();
                        // INTENT_TYPE TYPE_BACK is sent only for these config rows; the fixed rows in
                        // onClick send just INTENT_URL.
                        bundle.putInt("INTENT_TYPE", MyWebviewActivity.TYPE_BACK);
                        bundle.putString("INTENT_URL", view.getTag().toString());
                        context.launchActivity(MyWebviewActivity.class, bundle);
                    }
                });
                llContent.addView(layout);
                // Dividers go only between rows: three rows add two dividers, five child views in
                // all.
                if (i < v132.size() - 1) {
                    DividerLeft dl = new DividerLeft(context);
                    llContent.addView(dl);
                }
            }
        }
    }

    private void fillData() {
        // Stored phone and level fall back to empty strings when nothing is saved; the phone
        // passes through StringUtil.formatPhone before display.
        if (context.getIsLogin()) {
            llLogin.setVisibility(View.VISIBLE);
            llNotLogin.setVisibility(View.GONE);
            tvTel.setText(StringUtil.formatPhone(context.spUtil.getString("SP_USER_MOBILE", "")));
            tvMemberType.setText(context.spUtil.getString("SP_USER_LEVEL", ""));
        } else {
            llLogin.setVisibility(View.GONE);
            llNotLogin.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Any delivered LoginEvent, for login or logout, redraws the panels from the current login
     * state through fillData; the event's contents are not read.
     */
    @Subscribe
    public void onLoginEvent(LoginEvent event) {
        fillData();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // One bundle is built per click and filled only by the three web-page rows.
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            case R.id.tv_login:
                context.launchActivity(LoginAcitity.class);
                break;
            case R.id.tv_register:
                context.launchActivity(RegisterActivity.class);
                break;
            case R.id.setting_suggestion_and_feedback:
                // The three web rows take their URLs from config group 8 (V82, V83, V84) and do
                // nothing when no config was loaded.
                if (entity != null) {
                    bundle.putString("INTENT_URL", entity.getCnf_value_8().getV82());
                    context.launchActivity(MyWebviewActivity.class, bundle);
                }
                break;
            case R.id.setting_disclaimer:
                if (entity != null) {
                    bundle.putString("INTENT_URL", entity.getCnf_value_8().getV83());
                    context.launchActivity(MyWebviewActivity.class, bundle);
                }
                break;
            case R.id.setting_about_us:
                if (entity != null) {
                    bundle.putString("INTENT_URL", entity.getCnf_value_8().getV84());
                    context.launchActivity(MyWebviewActivity.class, bundle);
                }
                break;
            case R.id.setting:
                context.launchActivity(SettingActivity.class);
                break;
            case R.id.tv_modify_info:
                // Profile editing opens only when context.isLogin() returns true.
                if (context.isLogin()) {
                    context.launchActivity(ModifyInfoActivity.class);
                }
                break;
            case R.id.tv_logout:
                // Logout needs confirmation; nothing is cleared until OK is pressed.
                final CustomAlertDialog dialog = new CustomAlertDialog(context, "确定退出登录吗？");
                dialog.setOnOkClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Blanking the stored id, level, phone, name and token logs the user out
                        // locally; LoginEvent(false) then lets subscribers such as onLoginEvent
                        // redraw.
                        context.spUtil.putString("SP_USER_ID", "");
                        context.spUtil.putString("SP_USER_LEVEL", "");
                        context.spUtil.putString("SP_USER_MOBILE", "");
                        context.spUtil.putString("SP_USER_NAME", "");
                        context.spUtil.putString("SP_TOKEN", "");
                        EventBus.getDefault().post(new LoginEvent(false));
                        dialog.dismiss();
                    }
                });
                dialog.show();
                break;
        }
    }
}
