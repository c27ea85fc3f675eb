/*
 * Shows one picture and lets a logged-in user mark or unmark it as a favourite. The image URL from
 * the intent takes one of two paths. If its suffix is one of those in isBase64, it is downloaded
 * as text and decoded. Any other URL goes through the image loader. Both paths end in setBitmap,
 * which scales the picture to the view. The collect button's selected state holds the favourite
 * flag. It starts from the intent, and after each toggle it is replaced by the server's answer,
 * which also posts a FavEvent.
 */
package com.talvebex;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.Button;

import com.talvebex.entity.FavEntity;
import com.talvebex.listener.FavEvent;
import com.talvebex.utils.MyRequestCallback;
import com.talvebex.view.ZoomImageView;
import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import org.greenrobot.eventbus.EventBus;

public class PicDetailActivity extends BaseActivity {

	@ViewInject(R.id.image)
	private ZoomImageView imageView;
	@ViewInject(R.id.btn_collect)
	private Button btnCollect;

	@Override
	protected void initViews() {
		super.initViews();
		setTitleBarTextColor(getResources().getColor(R.color.white));
		super.setTitleBarTitle(getIntent().getStringExtra("INTENT_TITLE"));
		super.setStatusBarBackground(getResources().getColor(R.color.transparent));
		super.setTitleBarBackground(getResources().getColor(R.color.transparent));
		// Seeds the favourite state; fav() later reads it back from the button rather than from
		// the intent.
		btnCollect.setSelected(getIntent().getBooleanExtra("INTENT_IS_FAV", false));

		String url = getIntent().getStringExtra("INTENT_URL");
		if (!TextUtils.isEmpty(url)) {
			// Suffix-matched URLs are fetched as text and decoded below; all others go to the
			// image loader, which shows its own loading and fail placeholders.
			if (!isBase64(url)) {
				ImageLoader.getInstance().loadImage(url, options,
						new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri, View view) {
								imageView.setImageDrawable(context
										.getResources().getDrawable(
												R.drawable.img_loading));
							}

							@Override
							public void onLoadingFailed(String imageUri,
														View view, FailReason failReason) {
								imageView.setImageDrawable(context
										.getResources().getDrawable(
												R.drawable.img_loading_fail));
							}

							@Override
							public void onLoadingComplete(String imageUri,
														  View view, Bitmap bitmap) {
								setBitmap(bitmap);
							}

							@Override
							public void onLoadingCancelled(String imageUri,
														   View view) {
							}
						});
			} else {
				context.httpUtils.send(HttpRequest.HttpMethod.GET, url,
						new MyRequestCallback(context) {

							@Override
							public void onStart() {
								imageView
										.setImageResource(R.drawable.img_loading);
							}

							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								super.onSuccess(responseInfo);
								// A body that is not valid Base64, or not a decodable image, gives
								// null; setBitmap ignores null, so the fail image is set here.
								Bitmap bitmap = stringToBitmap(responseInfo.result);
								setBitmap(bitmap);
								if (bitmap == null) {
									imageView.setImageResource(R.drawable.img_loading_fail);
								}
							}

							@Override
							public void onFailure(HttpException error,
												  String msg) {
								imageView.setImageResource(R.drawable.img_loading_fail);
							}
						});

			}
		}
	}

	private void setBitmap(Bitmap bitmap) {
		if (bitmap == null)
			return;

		int width = bitmap.getWidth();
		int height = bitmap.getHeight();

		// Scaling uses the view's current laid-out size, not the screen size.
		int iw = imageView.getWidth();
		int ih = imageView.getHeight();

		// Bitmaps wider than the view are set as they are; narrower ones are scaled in the else
		// branch.
		if (width > iw) {
			imageView.setImageDrawable(null);
			imageView.setImageBitmap(bitmap);
		} else {
			// Picks the tighter fit. For example, a 200x100 bitmap in a 400x800 view has a width
			// ratio of 0.5 and a height ratio of 0.125. Because 0.5 > 0.125, the scale becomes
			// 400/200 = 2.0 and the result is 400x200.
			float matrixScale = ih * 1.0f / height;
			if (width * 1.0f / iw > height * 1.0f / ih) {
				matrixScale = iw * 1.0f / width;
			}
			Matrix matrix = new Matrix();
			matrix.postScale(matrixScale, matrixScale);// -----对照片进行缩放
			Bitmap bmp = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix,
					true);

			imageView.setImageDrawable(null);
			imageView.setImageBitmap(bmp);
			// The source is recycled only on this branch, where bmp is what the view shows; the
			// other branch displays the source itself, so it must stay alive.
			bitmap.recycle();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_back_bottom:
			finish();
			break;
		case R.id.btn_collect:
			// Only logged-in users reach the server, and the button's current selected state
			// decides which action fav() sends.
			if (isLogin()) {
				boolean isFav = btnCollect.isSelected();
				fav(isFav);
			}
			break;
		default:
			break;
		}
	}

	private void fav(boolean isFav) {
		String url = getApiDomain() + "api/fav.php";
		// Sends a=d when the button is already selected and a=a otherwise. u is the stored user id
		// (empty if none) and p is the picture id from the intent.
		String params = "?a=" + (isFav ? "d" : "a") + "&u=" + spUtil.getString("SP_USER_ID", "") + "&p=" + getIntent().getStringExtra("INTENT_ID");
		url = url + params;
		context.httpUtils.send(HttpRequest.HttpMethod.GET, url, new MyRequestCallback(context) {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				super.onSuccess(responseInfo);
				Gson gson = new Gson();
				FavEntity entity = gson.fromJson(responseInfo.result, FavEntity.class);
				if (entity != null) {
					// Posted for any parsed reply, including one that reports failure, so
					// listeners refresh either way.
					EventBus.getDefault().post(new FavEvent());
					toast(entity.message);
					// The button follows the server, not the action sent: a positive fav_id
					// selects it, and zero or less clears it.
					if (entity.fav_id > 0) {
						btnCollect.setSelected(true);
					} else {
						btnCollect.setSelected(false);
					}
				}
			}
		});
	}

    // 判断地址是否指向Base64编码的图片
    private boolean isBase64(String s) {
        // Lower-casing makes the suffix test case-insensitive, so "PIC.TXT" matches ".txt".
        s = s.toLowerCase();
        return s.endsWith(".v") || s.endsWith(".w")
                || s.endsWith(".x") || s.endsWith(".y")
                || s.endsWith(".txt");
    }

	public Bitmap stringToBitmap(String string) {
		// 将字符串转换成Bitmap类型
		Bitmap bitmap = null;
		try {
			byte[] bitmapArray;
			// Invalid Base64 throws IllegalArgumentException, which is caught below;
			// decodeByteArray returns null for bytes that are not an image. Either way the method
			// returns null.
			bitmapArray = Base64.decode(string, Base64.DEFAULT);
			bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0,
					bitmapArray.length);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_pic_detail;
	}
}
