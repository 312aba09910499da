/*
 * Shows a notice that the content is visible only after certification. The back arrow closes the
 * screen, and the upload text opens AttestationActivity and closes this screen. The notice is HTML
 * whose inline img tag is drawn by the ImageGetter from getImageGetterInstance, with bounds of
 * 37×22 dp converted by dip2px.
 */
package com.solrenix.newapp;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.pellenia.NetworkActivity;

/**
 * 需认证提示页
 */
public class PharmacistActivity extends NetworkActivity {
	
	private View mArrowView;
	private View mUploadView;
	private TextView textView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_pharmacist);
		init();
	}
	
	/**
	 * 初始化变量值
	 */
	private void init(){
		//返回按钮
		mArrowView = this.findViewById(R.id.arrowView);
		mArrowView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mUploadView = this.findViewById(R.id.upload_text);
		mUploadView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//进入认证界面
				 Intent it = new Intent(PharmacistActivity.this, AttestationActivity.class);
				 startActivity(it);
				 // Because this screen finishes here, pressing back from the attestation screen
				 // skips the notice.
				 finish();
			}
		});
		textView = (TextView) this.findViewById(R.id.text_1);
		textView.setText(Html.fromHtml(descString(), getImageGetterInstance(), null));//图文混排显示
	}
	
	private String descString(){
		return "您所查看的内容只有 <img src='2130838231'/> 可见，请先进行相关认证。";
	}
	
	/**
	 * 把img标签的src当作资源id加载图片
	 */
	public Html.ImageGetter getImageGetterInstance() {
		Html.ImageGetter imgGetter = new Html.ImageGetter() {

			@Override
			public Drawable getDrawable(String source) {
				// 这里source就是图片的资源id
				 int id = Integer.parseInt(source);
				Drawable d = getResources().getDrawable(id);
				int wdp = dip2px(getApplicationContext(), 37);
				int hdp = dip2px(getApplicationContext(), 22);
				d.setBounds(0, 0, wdp, hdp);
				return d;
			}
		};
		return imgGetter;
	}
	
	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to the nearest pixel: 37 dp at density 1.5 is
		// 55.5, plus 0.5 gives 56 px.
		return (int) (dpValue * scale + 0.5f);
	}

	

}
