/*
 * Certification notice screen. It renders a message with an inline image, closes when the back
 * arrow is tapped, and its upload link opens AttestationActivity and then finishes this screen.
 */
package com.solrenix.newapp;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;

import com.pellenia.NetworkActivity;

/**
 * 执业药师认证提示
 */
public class LpPharmacistActivity extends NetworkActivity {
	
	private View mArrowView;
	private View mUploadView;
	private TextView textView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_lppharmacist);
		
		init();
	}

	private void init() {
		mArrowView=findViewById(R.id.arrowView);
		mArrowView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		mUploadView=findViewById(R.id.upload_text);
		mUploadView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 跳转执业药师上传页面
				Intent it=new Intent(LpPharmacistActivity.this,AttestationActivity.class);
				startActivity(it);
				// Finishing after the start means Back from the upload screen skips this notice.
				finish();
			}
		});
		
		textView=(TextView) findViewById(R.id.text_1);
		textView.setText(Html.fromHtml(descString(),getImageGetterInstance(),null));
	}
	
	/**
	 * The img src is not a file name: getImageGetterInstance parses it as an integer drawable
	 * resource id.
	 */
	private String descString(){
		return "您所查看的内容只有 <img src='2130838234'/> 可见，请先进行相关认证。";
	}
	
	public Html.ImageGetter getImageGetterInstance() {
		Html.ImageGetter imgGetter = new Html.ImageGetter() { 
			@Override
			public Drawable getDrawable(String source) {
				// The src text is parsed as the resource id, and the drawable is bounded to 64 by
				// 22 dp; a non-numeric src throws NumberFormatException.
				int id = Integer.parseInt(source);
				Drawable d = getResources().getDrawable(id);
				int wdp = dip2px(getApplicationContext(), 64);
				int hdp = dip2px(getApplicationContext(), 22);
				d.setBounds(0, 0, wdp, hdp);
				return d;
			}
		};
		return imgGetter;
	}
	
	//dip 转换为px  
    public int dip2px(Context context, float dpValue) {  
         // Rounds to the nearest pixel. At density 2.0, 64 dp gives 128.5, which truncates to 128,
         // and 22 dp gives 44.
         final float scale = context.getResources().getDisplayMetrics().density;  
         return (int) (dpValue * scale + 0.5f);  
    }  
}
