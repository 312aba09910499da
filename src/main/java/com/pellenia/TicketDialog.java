/*
 * Shows a full-screen ticket image with a small preview and a progress indicator while the large
 * image loads, plus a QR code fetched in two network steps. When an id is given, the constructor
 * sends a GET whose JSON reply is handed to parseJson. parseJson reads the "erwei" URL and calls
 * downloadQR, which saves the image under the app files directory; on success, setHeadImg decodes
 * that same file into mTicketCode and hides the progress layout. Tapping the root layout cancels
 * the pending address request and dismisses the dialog.
 */
package com.pellenia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.pellenia.tool.Http;
import com.pellenia.view.DragableView;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class TicketDialog extends Dialog {

	public Activity activity;
	Context mContext;
	public RelativeLayout mDialoglayout;
	public ImageView mTicketImg;
	private ImageView littleImg;
	private ProgressBar mProgressBar;
	public DragableView mTicketCode;
	private DisplayMetrics dm;
	private int _xDelta, _yDelta;
	private int mLastX, mLastY;
	private int mScreenWidth, mScreenHeight;
	private LinearLayout mProgressbarLayout;
	private String mImageErWei;
	private int QR_WIDTH = 400, QR_HEIGHT = 400;
	private HttpHandler mQRIconHandler;// 二维码图片下载HttpHandler
	private HttpHandler<String> mHandler;// 二维码地址请求HttpHandler
	private DisplayImageOptions mOptions;// 设置你的图片选项 初始化图片载入设置
	/**
	 * Scratch holder used only during the constructor's memory-cache lookup, and reset to null
	 * right after.
	 */
	private Bitmap bitmap;
	/**
	 * btm takes precedence over littleImageUrl for the preview; an empty imageid skips the QR
	 * request entirely.
	 */
	@SuppressLint("NewApi")
	public TicketDialog(Activity someactivity, int theme, String imageurl,
			String imageid,String littleImageUrl,Bitmap btm) {
		super(someactivity, theme);
		this.activity = someactivity;

		// The content view must be set before the findViewById calls below, or they return null.
		setContentView(R.layout.ticketdialog);

		mDialoglayout = (RelativeLayout) findViewById(R.id.dialoglayout);
		mTicketImg = (ImageView) findViewById(R.id.ticket_image);
		littleImg=(ImageView) findViewById(R.id.littleImage);
		mProgressBar = (ProgressBar) findViewById(R.id.loading);
		// Needs this.activity, which is assigned just above, because getStatusAndTitleBarHeight
		// reads the activity's window.
		mTicketCode = new DragableView(someactivity, getStatusAndTitleBarHeight());
		mTicketCode = (DragableView) findViewById(R.id.ticketcode_text);
		mProgressbarLayout = (LinearLayout) findViewById(R.id.progressbarLayout);

		// 初始化图片加载显示设置，设置默认图片
		mOptions = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.trp).showImageForEmptyUri(R.drawable.trp) .showImageOnFail(R.drawable.trp) 
				.cacheInMemory(true) 
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565) 
				.build();
		
		// The preview is looked up in this order: the bitmap argument, then the loader's memory
		// cache, then its disk cache file. If none yields an image, the layout's default stays,
		// and any exception during the lookup is swallowed.
		if(btm!=null){
			littleImg.setImageBitmap(btm);
		}else if(littleImageUrl!=null){
			try {
				//先在内存中  取数据
				  bitmap = ImageLoader.getInstance().getMemoryCache().get(littleImageUrl);
				
				  if (bitmap != null) {
					  littleImg.setImageBitmap(bitmap);
				   }else{
						  //内存中没有找到  就在硬盘上找
						  File file = ImageLoader.getInstance().getDiskCache().get(littleImageUrl);
					  if (file != null && file.exists()) {
						   Bitmap	 bmp = BitmapFactory.decodeFile(file.getAbsolutePath());
						   littleImg.setImageBitmap(bmp);
					      }
				       }
				  bitmap = null;
	       } catch (Exception e) {
			       }
		}
		
		// The trp drawable stands in while loading, for an empty URI and on failure. The progress
		// bar and preview are hidden only in onLoadingComplete, so after a failure or cancel both
		// stay visible.
		ImageLoader.getInstance().displayImage(imageurl, mTicketImg, mOptions,
				new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						mProgressBar.setVisibility(View.VISIBLE);
						littleImg.setVisibility(View.VISIBLE);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						mProgressBar.setVisibility(View.GONE);
						littleImg.setVisibility(View.GONE);

					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}
				});

		// 给dialog设置一个OnClickListener点击关闭dialog
		mDialoglayout.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancelling the address request keeps its onSuccess from calling parseJson and
				// starting a download after the dialog has closed.
				if (mHandler != null)
					mHandler.cancel();
				dismiss();
			}
		});

		// 二维码图片
		if (!TextUtils.isEmpty(imageid)) {
			// Only onSuccess acts; a failed request leaves the progress layout showing.
			mHandler = Http.doGet("http://api.community.example/wap/w.php?action=geterwei&erwei="+imageid, null, null, new RequestCallBack<String>() {
				@Override
				public void onStart() {
				}

				public void onLoading(long total, long current,
						boolean isUploading) {

				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					parseJson(responseInfo.result);
				}

				@SuppressLint("NewApi")
				@Override
				public void onFailure(HttpException error, String msg) {

				}
			});
		} else {
			// INVISIBLE hides the code view but keeps its space in the layout.
			mTicketCode.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Sets no content view and leaves activity null, so only the Activity constructor prepares
	 * what the other methods use.
	 */
	public TicketDialog(Context context) {
		super(context);
		this.mContext=context;
	}

	// 解析Json
	public void parseJson(String v) {
		try {
			JSONObject json = new JSONObject(v);
			if (json.has("erwei")) {
				mImageErWei = json.getString("erwei");
				downloadQR(mImageErWei);
				
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	// 二维码
		public void setHeadImg() {
			// This path must match the one downloadQR writes to. If the file is absent, the
			// progress layout stays visible.
			String filepath = this.activity.getApplicationContext().getFilesDir().getAbsolutePath()
					+ "/activityqr.jpg";
			File file = new File(filepath);
			if (file.exists()) {
				Bitmap bm = BitmapFactory.decodeFile(filepath);
				mTicketCode.setImageBitmap(bm);
				mProgressbarLayout.setVisibility(View.GONE);
			}
		}

	// 二维码
	public void downloadQR(String url) {
		String path = this.activity.getApplicationContext().getFilesDir().getAbsolutePath();
		mQRIconHandler = Http.doDownloading(url, path + "/activityqr.jpg",
				null, new RequestCallBack<File>() {
					@Override
					public void onStart() {
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {

					}

					@SuppressLint("NewApi")
					@Override
					public void onSuccess(ResponseInfo<File> responseInfo) {
						setHeadImg();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						
					}
				});

	}
	
	/**
	 * Lets callers hide the progress layout without showing a code.
	 */
	public void StopShow(){
		mProgressbarLayout.setVisibility(View.GONE);
	}

	// 获取状态栏和标题栏高度
	private int getStatusAndTitleBarHeight() {
		Activity ac = this.activity;
		Rect frame = new Rect();
		ac.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		int statusBarHeight = frame.top;

		int contentTop = ac.getWindow()
				.findViewById(Window.ID_ANDROID_CONTENT).getTop();
		int titleBarHeight = contentTop - statusBarHeight;

		return statusBarHeight + titleBarHeight;
	}

}
