/*
 * Shows one news item by fetching a JSON record from the URL passed in the intent extras and
 * filling the title, time and web view from it. The body HTML is rewritten so every image fits the
 * view width. Nothing appears until the network callback succeeds.
 */
package com.talvebex;

import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.talvebex.entity.NewsDetailEntity;
import com.talvebex.utils.MyRequestCallback;
import com.google.gson.Gson;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class NewsDetailActivity extends BaseActivity {

	@ViewInject(R.id.webview)
	private WebView webView;
	@ViewInject(R.id.tv_title)
	private TextView tvTitle;
	@ViewInject(R.id.tv_time)
	private TextView tvTime;

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_back_bottom:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void initViews() {
		super.initViews();

		webView.getSettings().setJavaScriptEnabled(true); // 设置可以支持js
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE); // 不使用缓存
		// Runs after the web view settings above, so the loaded content already has them.
		getDetail();

	}

	// 获取详情
	private void getDetail() {
		// getExtras() returns null when the intent has no extras, so callers must always pass
		// "INTENT_URL".
		String url = getIntent().getExtras().getString("INTENT_URL");
		context.httpUtils.send(HttpRequest.HttpMethod.GET, url, new MyRequestCallback(context) {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				super.onSuccess(responseInfo);
				// An empty body is ignored and the screen stays blank, rather than Gson being
				// handed nothing.
				if (!TextUtils.isEmpty(responseInfo.result)) {
					Gson gson = new Gson();
					NewsDetailEntity entity = gson.fromJson(responseInfo.result,
							NewsDetailEntity.class);
					if (entity != null) {
						tvTitle.setText(entity.getTt());
						tvTime.setText(entity.getDt());
						webView.loadDataWithBaseURL(null,getNewContent(entity.getCt()),"text/html","utf-8",null);
						
					}
				}
			}
		});
	}

	/**
	 * 给图片添加自适应
	 */
	private String getNewContent(String htmltext) {
		// Jsoup wraps the fragment in full html, head and body tags, so the returned string is a
		// complete page.
		Document doc = Jsoup.parse(htmltext);
		Elements elements = doc.getElementsByTag("img");
		for (Element element : elements) {
			// For example, <img src="a.jpg" width="800"> becomes width="100%" height="auto", which
			// replaces any size the server gave.
			element.attr("width", "100%");
			element.attr("height", "auto");
		}
		return doc.toString();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_news_detail;
	}
}
