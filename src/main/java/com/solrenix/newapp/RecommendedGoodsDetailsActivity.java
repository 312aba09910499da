/*
 * Shows one recommended product. onCreate reads the saved user id, the app version and the product
 * fields from the Intent extras, then init fills the texts, loads the thumbnail through
 * ImageLoader and opens the detail URL in a WebView with member_phone and version appended. A
 * WebViewClient moves the progress bar to at least 10% when a page starts, and a WebChromeClient
 * follows progress and hides the bar at 100. A load error calls setErrorView, which swaps the
 * WebView for a panel whose underlined refresh text reloads the same URL.
 */
package com.solrenix.newapp;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.pellenia.NetworkActivity;

/**
 * 推荐商品详情页
 */
public class RecommendedGoodsDetailsActivity extends NetworkActivity {
	
	/**
	 * Callers must use these extra keys when starting this activity; onCreate reads each value
	 * with getStringExtra.
	 */
	public static final String IDSTR = "com.solrenix.app.recommendedgoodsdetailsactivity.id";
	public static final String TITLESTR = "com.solrenix.app.recommendedgoodsdetailsactivity.title";
	public static final String SMALLPIC = "com.solrenix.app.recommendedgoodsdetailsactivity.smallpic";
	public static final String TAGSTR = "com.solrenix.app.recommendedgoodsdetailsactivity.tagstr";
	public static final String DISCOUNT = "com.solrenix.app.recommendedgoodsdetailsactivity.disount";
	public static final String WEBURL = "com.solrenix.app.recommendedgoodsdetailsactivity.weburl";

	//标题
	private TextView tv_TitleName;
	private View v_Back;
	
	//具体商品的信息
	//标题
	private TextView tv_Title;
	//tag
	private TextView tv_Tag;
	//描述
	private TextView tv_Discount;
	//商品小图
	private ImageView img_SmallPic;
	private DisplayImageOptions mOptions;
	
	//商品详情
	private WebView web_Goods;
	private ProgressBar mProgressBar;
	
	//无网界面
	private TextView tv_SX;
	private RelativeLayout lay_ZanWu;
	private View view4;
	private View view5;
	
	private String mVersion = "";
	private String mUserName = "";
	
	//ID
	private String str_id = "";
	private String str_Title = "";
	private String str_SmallPic = "";
	private String str_Tag = "";
	private String str_Discount = "";
	private String str_WebUrl = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_recommended_goods_details);
		MobclickAgent.onEvent(getApplicationContext(), "MoveInRecommendedDt");//进入推荐商品详情页
		
		// The stored userid is later sent as the member_phone query
		// parameter.
		SharedPreferences userinfo = getApplication().getSharedPreferences(
				"userid", Context.MODE_PRIVATE);
		String userid = userinfo.getString("userid", "");
		String password = userinfo.getString("userpwd", "");
		mVersion = Utils.getVersion(getApplicationContext());
		mUserName = userid;

		// loaderdrug98 is shown while loading, for an empty URI and on failure. Images are cached
		// in memory and on disk, and RGB_565 uses 2 bytes per pixel instead of 4.
		mOptions = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.loaderdrug98)
			.showImageForEmptyUri(R.drawable.loaderdrug98) 
			.showImageOnFail(R.drawable.loaderdrug98) 
			.cacheInMemory(true) 
			.cacheOnDisk(true) 
			.resetViewBeforeLoading(true)  
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build(); 
		
		//得到传递进来的值
		Intent mIntent=getIntent();
		// An extra that is missing comes back null and replaces the empty default. init calls
		// indexOf on str_WebUrl, so WEBURL must be supplied.
		str_id = mIntent.getStringExtra(IDSTR);
		str_Title = mIntent.getStringExtra(TITLESTR);
		str_SmallPic = mIntent.getStringExtra(SMALLPIC);
		str_Tag = mIntent.getStringExtra(TAGSTR);
		str_Discount = mIntent.getStringExtra(DISCOUNT);
		str_WebUrl = mIntent.getStringExtra(WEBURL);
			
		init();
	}
	
	/**
	 * 初始化数据
	 */
	private void init(){
		//返回按钮
		v_Back = this.findViewById(R.id.arrowView);
		v_Back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				RecommendedGoodsDetailsActivity.this.finish();
			}
		});
		//标题
		tv_TitleName = (TextView)this.findViewById(R.id.titlename);
		tv_TitleName.setText(str_Title);
		//商品小图
		img_SmallPic = (ImageView)this.findViewById(R.id.img_smallpic);
		//用异步线程加载图片,并处理图片过大导致oom错误
		try{
			ImageLoader.getInstance()
			.displayImage(str_SmallPic, img_SmallPic, mOptions); 
		}catch(OutOfMemoryError e){
			System.gc();
			ImageLoader.getInstance().clearMemoryCache();
			ImageLoader.getInstance()
				.displayImage("", img_SmallPic, mOptions); 
		}
		//商品标题
		tv_Title = (TextView) this.findViewById(R.id.tv_title);
		tv_Title.setText(str_Title);
		//tag
		tv_Tag = (TextView) this.findViewById(R.id.tv_tag);
		// When the extra is null or empty, the tag and discount lines are hidden with GONE, so
		// they take no space.
		if(TextUtils.isEmpty(str_Tag)){
			tv_Tag.setVisibility(View.GONE);
		}else{
			tv_Tag.setVisibility(View.VISIBLE);
			tv_Tag.setText(str_Tag);
		}
		//描述
		tv_Discount = (TextView) this.findViewById(R.id.tv_discount);
		if(TextUtils.isEmpty(str_Discount)){
			tv_Discount.setVisibility(View.GONE);
		}else{
			tv_Discount.setVisibility(View.VISIBLE);
			tv_Discount.setText(str_Discount);
		}
		//商品详情
		web_Goods = (WebView) this.findViewById(R.id.webview);
		mProgressBar = (ProgressBar) this.findViewById(R.id.webview_progress);
		//无网界面
		view4 = this.findViewById(R.id.View4);
		view5 = this.findViewById(R.id.View5);
		lay_ZanWu = (RelativeLayout) findViewById(R.id.zanwu_lay);
		tv_SX = (TextView) findViewById(R.id.tv_sx);
		// OR-ing UNDERLINE_TEXT_FLAG into the current flags underlines the refresh text and keeps
		// the flags already set.
		tv_SX.getPaint().setFlags(tv_SX.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		tv_SX.getPaint().setAntiAlias(true); //去锯齿
		// 获取页面
		WebSettings settings = web_Goods.getSettings();
		// LOAD_NO_CACHE fetches the page from the network every time. A wide viewport with
		// overview mode fits the page width to the screen.
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);//不启用缓存
		web_Goods.getSettings().setUseWideViewPort(true);//把屏幕适应改为大屏幕
		web_Goods.getSettings().setLoadWithOverviewMode(true);
		web_Goods.getSettings().setJavaScriptEnabled(true);
		// The separator depends on whether a query string exists: "a.html" becomes
		// "a.html?member_phone=…&version=…", and "a.html?x=1" gets "&member_phone=…". The result
		// is stored back, so a refresh reloads this full URL.
		if(str_WebUrl.indexOf("?") >= 0){
			str_WebUrl = str_WebUrl + "&member_phone=" + mUserName + "&version=" + mVersion;
		}else{
			str_WebUrl = str_WebUrl + "?member_phone=" + mUserName + "&version=" + mVersion;
		}
		web_Goods.loadUrl(str_WebUrl);
		web_Goods.setWebViewClient(new WebViewClient() {
	        //页面加载完成
	        @Override
	        public void onPageFinished(WebView view, String url) {
	            super.onPageFinished(view, url);
	        }

	        @Override
	        public void onPageStarted(WebView view, String url, Bitmap favicon) {
	            super.onPageStarted(view, url, favicon);
	            // 设置到10%了
              int intProgress = mProgressBar.getProgress();
              // This shows movement as soon as loading starts; a value of 100 left from an earlier
              // page is also reset to 10.
              if (intProgress < 10 || intProgress == 100) {
            	  mProgressBar.setProgress(10);
              }
	        }
	        
	        @Override
	        public void onReceivedError(WebView view, int errorCode,
	        		String description, String failingUrl) {
	        	
	        	// Any error reported for this load switches the screen to the no-network panel.
	        	setErrorView();
	        }
	        
	    });
		// 设置WebChromeClient
		web_Goods.setWebChromeClient(new WebChromeClient() {
          //更新加载进度
          @Override
          public void onProgressChanged(WebView view, int newProgress) {
              super.onProgressChanged(view, newProgress);
              // postInvalidate requests a redraw. At 100 the bar is set to GONE, and nothing in
              // this file makes it visible again.
              mProgressBar.setProgress(newProgress);
              mProgressBar.postInvalidate();
              // 当进度完成后隐藏加载条
              if (newProgress == 100) {
              	mProgressBar.setVisibility(View.GONE);
              }
          }
          
        });	
		
	}
	
	/**
     * 显示无网时界面
     */
    private void setErrorView(){
    	// Hides the WebView and the views View4 and View5, shows the panel, and attaches a new
    	// refresh listener each time an error occurs.
    	lay_ZanWu.setVisibility(View.VISIBLE);
    	web_Goods.setVisibility(View.GONE);
    	view4.setVisibility(View.GONE);
    	view5.setVisibility(View.GONE);
    	tv_SX.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//刷新重新加载数据
				lay_ZanWu.setVisibility(View.GONE);
				web_Goods.setVisibility(View.VISIBLE);
		    	view4.setVisibility(View.VISIBLE);
		    	view5.setVisibility(View.VISIBLE);
		    	web_Goods.loadUrl(str_WebUrl);
				// This replacement client leaves the progress bar alone when a page starts, but
				// still sends errors to setErrorView, so repeated failures return to the panel.
				web_Goods.setWebViewClient(new WebViewClient() {
			        //页面加载完成
			        @Override
			        public void onPageFinished(WebView view, String url) {
			            super.onPageFinished(view, url);
			        }

			        @Override
			        public void onPageStarted(WebView view, String url, Bitmap favicon) {
			            super.onPageStarted(view, url, favicon);
			        }
			        
			        @Override
			        public void onReceivedError(WebView view, int errorCode,
			        		String description, String failingUrl) {
			        	
			        	setErrorView();
			        }
			        
			    });
			}
		});
    }

	
}
