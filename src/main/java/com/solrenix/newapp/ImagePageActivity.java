/*
 * Splash screen that shows a stored image and then opens MainActivityPager. The image URL comes
 * from the `splash_url` preference: when it is empty or "null", navigation happens after 1 second.
 * Otherwise a local file named after the URL is decoded if present, else the image is loaded over
 * the network, and navigation happens after 2 seconds. Every branch posts its navigation on
 * `mHandler`, and `onDestroy` clears that handler so a pending jump cannot run after the activity
 * is destroyed.
 */
package com.solrenix.newapp;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;

/**
 * 启动页
 */
public class ImagePageActivity extends com.pellenia.NetworkActionBarActivity {

	/**
	 * Caches in memory and on disk and uses RGB_565, which halves memory per pixel compared with
	 * ARGB_8888.
	 */
	private com.nostra13.universalimageloader.core.DisplayImageOptions mOptions;

	private final android.os.Handler mHandler = new android.os.Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		setContentView(R.layout.activity_image_page);

		mOptions = new DisplayImageOptions.Builder().resetViewBeforeLoading(false).cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		try {
			String URl = getSharedPreferences("ImagePageActivity", MODE_PRIVATE).getString("splash_url", "");
			// The literal "null" is treated like a missing URL.
			if (TextUtils.isEmpty(URl) || URl.equals("null")) {
				android.os.Handler handler1 = mHandler;
				handler1.postDelayed(new Runnable() {
					public void run() {
						Intent i = new Intent(ImagePageActivity.this, MainActivityPager.class);
						Bundle bundle = new Bundle();
						bundle.putBoolean("isStartedByLogin", false);
						bundle.putBoolean("ImagePageChoses", true);
						i.putExtras(bundle);
						ImagePageActivity.this.startActivity(i);
						ImagePageActivity.this.overridePendingTransition(R.anim.my_fade_in, R.anim.my_fade_out);
						ImagePageActivity.this.finish();
					}
				}, 1000);
			} else {
				ImageView background_image = (ImageView) findViewById(R.id.imageView1);
				// The stored URL string itself forms the file name inside the app's files
				// directory.
				String filepath = getApplicationContext().getFilesDir().getAbsolutePath() + "/" + URl + ".jpg";
				File file = new File(filepath);
				if (file.exists()) {
					Bitmap bm = BitmapFactory.decodeFile(filepath);
					background_image.setImageBitmap(bm);
				} else {
					ImageLoader.getInstance().displayImage(URl, background_image, mOptions, new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							// The view's tag holds the last URI that finished loading. The
							// placeholder is shown only when the tag differs, so an image already
							// loaded for this URI is not replaced.
							String url = (String) view.getTag();
							if (TextUtils.isEmpty(url) || (!url.equals(imageUri))) {
								((ImageView) view).setImageResource(R.drawable.splsh);
							}
						}

						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							((ImageView) view).setImageResource(R.drawable.splsh);
						}

						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							// Records the loaded URI so a later load of the same URI skips the
							// placeholder.
							view.setTag(imageUri);
						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {

						}
					});
				}
				android.os.Handler handler1 = mHandler;
				// The longer 2-second delay gives the image time to be seen before navigation.
				handler1.postDelayed(new Runnable() {
					public void run() {
						Intent i = new Intent(ImagePageActivity.this, MainActivityPager.class);
						Bundle bundle = new Bundle();
						bundle.putBoolean("isStartedByLogin", false);
						bundle.putBoolean("ImagePageChoses", true);
						i.putExtras(bundle);
						ImagePageActivity.this.startActivity(i);
						ImagePageActivity.this.overridePendingTransition(R.anim.my_fade_in, R.anim.my_fade_out);
						ImagePageActivity.this.finish();
					}
				}, 2000);
			}
		} catch (Exception e) {
			// Any exception while reading preferences or showing the image still leads to
			// MainActivityPager after 1 second. Only the `ImagePageChoses` extra is passed here,
			// without `isStartedByLogin`.
			android.os.Handler handler1 = mHandler;
			handler1.postDelayed(new Runnable() {
				public void run() {
					Intent i = new Intent(ImagePageActivity.this, MainActivityPager.class);
					i.putExtra("ImagePageChoses", true);
					ImagePageActivity.this.startActivity(i);
					ImagePageActivity.this.overridePendingTransition(R.anim.my_fade_in, R.anim.my_fade_out);
					ImagePageActivity.this.finish();
				}
			}, 1000);
		}
	}

	@Override
	protected void onDestroy() {
		// Passing null removes every pending callback, which cancels whichever delayed navigation
		// was posted.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
