/*
 * Shows a web page from the INTENT_URL extra in a WebView, after appending the stored token and
 * user id as query parameters. INTENT_TYPE picks the top-left control: none, a back button that
 * walks the page history, or a close button. The web client shows a loading dialog for each page
 * and updates the back button's visibility when each page finishes. Back presses go through the
 * page history before closing the screen.
 */
package com.talvebex;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvebex.view.LoadingDialog;
import com.lidroid.xutils.view.annotation.ViewInject;

public class MyWebviewActivity extends BaseActivity {

    /**
     * Values for the INTENT_TYPE extra; an absent extra counts as TYPE_NONE.
     */
    public static final int TYPE_NONE = 0; // 不显示左侧按钮
    public static final int TYPE_BACK = 1; // 显示返回按钮
    public static final int TYPE_CLOSE = 2; // 显示关闭按钮
    @ViewInject(R.id.webview)
    private WebView webView;
    @ViewInject(R.id.rl_bottom)
    private RelativeLayout rlBottom;
    @ViewInject(R.id.tv_back)
    private TextView tvBack;
    @ViewInject(R.id.tv_right)
    private TextView tvRight;
    private LoadingDialog dialog;
    private String title;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_webview;
    }

    @Override
    protected void initViews() {
        dialog = new LoadingDialog(context);
        dialog.setCancelable(true);
        String url = getIntent().getStringExtra("INTENT_URL");
        // Uses & when the URL already has a query: "page.php?id=3" becomes
        // "page.php?id=3&tk=…&uid=…", while "page.php" gets "?tk=…&uid=…". INTENT_URL must be
        // present, since contains is called on it.
        url += (url.contains("?") ? "&" : "?") + "tk=" + context.spUtil.getString("SP_TOKEN", "") + "&uid=" + spUtil.getString("SP_USER_ID", "");

        title = getIntent().getStringExtra("INTENT_TITLE");
        // An explicit title is kept; when it is absent, the page's own title is shown from
        // onReceivedTitle.
        if (!TextUtils.isEmpty(title)) {
            setTitleBarTitle(title);
        }
        final int type = getIntent().getIntExtra("INTENT_TYPE", MyWebviewActivity.TYPE_NONE);
        switch (type) {
            case TYPE_NONE:
                setBtnback(View.GONE);
                break;
            // The back view starts hidden and onPageFinished reveals it once there is history. Its
            // tap steps back a page or finishes, while the right view becomes a close icon that
            // always finishes.
            case TYPE_BACK:
                if (null != tvBack) {
                    tvBack.setText("");
                }
                tvBack.setVisibility(View.GONE);
                tvBack.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (webView.canGoBack()) {
                            webView.goBack();
                        } else {
                            finish();
                        }
                    }
                });
                if (null != tvRight) {
                    tvRight.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_close_grey));
                    tvRight.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            finish();
                        }
                    });
                }
                rlBottom.setVisibility(View.GONE);
                break;
            case TYPE_CLOSE:
                if (null != tvBack) {
                    Drawable drawable = getResources().getDrawable(R.drawable.icon_close_grey);
                    // setCompoundDrawables draws only within the bounds set here, so without them
                    // the close icon would not appear.
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    tvBack.setCompoundDrawables(drawable, null, null, null);
                    tvBack.setText(getString(R.string.close));
                    rlBottom.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }

        // Clearing the cache and using LOAD_NO_CACHE make each load come from the network rather
        // than from stored copies.
        webView.clearCache(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSaveFormData(true);
        webView.getSettings().setSavePassword(false);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title_) {
                super.onReceivedTitle(view, title_);
                if (TextUtils.isEmpty(title)) {
                    setTitleBarTitle(title_);
                }
            }
        });
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                dialog.show();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                toast(description);
            }

            @SuppressLint("NewApi")
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                dialog.dismiss();
                // With TYPE_CLOSE the back view, which carries the close icon, stays visible on
                // every page; other types show it only when the WebView has history.
                if (webView.canGoBack() || type == TYPE_CLOSE) {
                    tvBack.setVisibility(View.VISIBLE);
                } else {
                    tvBack.setVisibility(View.GONE);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false keeps link navigation inside this WebView instead of handing it
                // to another app.
                return false;
            }
        });
        webView.loadUrl(url);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view.getId() == R.id.tv_back_bottom) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // The loading dialog is dismissed before the activity goes away so its window is not left
        // attached.
        dialog.dismiss();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Consuming the key after goBack keeps the screen open; with no history it finishes
            // and the key still reaches the superclass.
            if (webView.canGoBack()) {
                webView.goBack();
                return true;
            } else {
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
