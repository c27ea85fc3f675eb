/*
 * Plays a video whose id and title arrive in the intent extras "INTENT_ID" and "INTENT_TITLE". The
 * title is shown at once, then video_view.php on the API domain returns the detail JSON, which
 * replaces the title and gives the video path. A relative path is prefixed with the image domain.
 * A progress dialog covers the first load and each buffering stall, and any playback error shows a
 * toast and closes the activity.
 */
package com.talvebex;

import android.app.ProgressDialog;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.talvebex.entity.VideoDetailEntity;
import com.talvebex.utils.MyRequestCallback;
import com.google.gson.Gson;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

public class VideoDetailActivity extends BaseActivity {

	@ViewInject(R.id.tv_title)
	private TextView tv_title;
	@ViewInject(R.id.image)
	private ImageView cvImage;
	private String imgDomain;
	private String apiDomain;
	private String id;
	private String tt;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_video_detail;
	}

	@Override
	protected void initViews() {
		super.initViews();
		imgDomain = context.getImgDomain();
		apiDomain = context.getApiDomain();
		id = getIntent().getStringExtra("INTENT_ID");
		tt = getIntent().getStringExtra("INTENT_TITLE");
		tv_title.setText(tt);
		getData();
	}

	private void getData() {
		// The id is appended unencoded, exactly as it came in the intent.
		String url = apiDomain + "api/video_view.php?id=" + id;
		httpUtils.send(HttpRequest.HttpMethod.GET, url, new MyRequestCallback(context) {

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				super.onSuccess(response);
				VideoDetailEntity detail = new Gson().fromJson(response.result,
						VideoDetailEntity.class);
				tv_title.setText(detail.tt);
				// A path such as "v/1.mp4" becomes imgDomain + "v/1.mp4"; one starting with "http"
				// is used as it is.
				String videoUrl = detail.v.startsWith("http") ? detail.v
						: imgDomain + detail.v;
				// A one-element array lets the listeners below swap in a new dialog, which a final
				// local could not be reassigned to.
				final ProgressDialog[] pd = { ProgressDialog.show(context,
						null, "初次加载需较长时间，请稍候...", true, false) };

				VideoView videoView = (VideoView) VideoDetailActivity.this.findViewById(R.id.video_view);
				if (!TextUtils.isEmpty(videoUrl)) {
					videoView.seekTo(1);
					videoView.setVideoPath(videoUrl);
					videoView.start();
					videoView.requestFocus();
					MediaController mediaController = new MediaController(
							context);
					videoView.setMediaController(mediaController);
					mediaController.setMediaPlayer(videoView);
				}

				videoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {

					@Override
					public boolean onInfo(MediaPlayer mp, int what, int extra) {
						// The open dialog is dismissed before a new one is shown, so at most one
						// progress dialog is up at a time.
						if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
							pd[0].dismiss();
							pd[0] = ProgressDialog.show(context, null, "正在加载，请稍候...",
									true, false);
						} else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
							pd[0].dismiss();
						}
						return true;
					}
				});

				videoView
						.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
							public void onPrepared(MediaPlayer mp) {
								// Preparation ends the first load, so the dialog opened above is
								// closed here.
								pd[0].dismiss();
							}
						});

				videoView
						.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

							@Override
							public void onCompletion(MediaPlayer mp) {
								Toast.makeText(context, "播放完毕",
										Toast.LENGTH_LONG).show();
							}
						});

				videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

					@Override
					public boolean onError(MediaPlayer mp, int what, int extra) {
						if (what == MediaPlayer.MEDIA_ERROR_SERVER_DIED)
							Toast.makeText(context, "网络服务错误",
									Toast.LENGTH_LONG).show();
						/** MediaPlayer.MEDIA_ERROR_UNKNOWN = 1 */
						else if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN) {
							if (extra == MediaPlayer.MEDIA_ERROR_IO)
								Toast.makeText(context, "网络文件错误",
										Toast.LENGTH_LONG).show();
							else if (extra == MediaPlayer.MEDIA_ERROR_TIMED_OUT)
								Toast.makeText(context, "网络超时",
										Toast.LENGTH_LONG).show();
						}
						// After any error, including codes with no toast, the dialog is closed and
						// the screen finishes.
						pd[0].dismiss();
						finish();
						return false;
					}
				});
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back_bottom:
			finish();
			break;
		}
	}
}
