/*
 * Dialog that shows a title and two images: pic, passed as mrank, goes to imageView5, and tanpic,
 * passed as mnum, goes to the rounded image, with a progress layout shown until that load
 * completes or fails. Only the five-argument constructor runs init; the Context-only one just
 * inflates the layout. Tapping change_lay23 closes the dialog.
 */
package com.pellenia;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.pellenia.view.RoundAngleImageView;

public class ExamJlDialog extends Dialog {
	private PersonalActivity mExamRuleActivity;
	private String mMedalTitle = "";
	private String pic = "";
	private String tanpic = "";
	private LinearLayout change_lay23;
	private DisplayImageOptions mOptions;
	
	private RoundAngleImageView img_thinkpic3;
	private TextView textView5;
	private ImageView imageView5;
	private LinearLayout progressbarLayout3;
	
	private String mVersion = "";
	private String mUserName = "";
	
	public ExamJlDialog(Context context) {
		super(context);
		setContentView(R.layout.examjldialog);
	}
	
	/**
	 * The mrank and mnum arguments are used here as image URIs.
	 */
	public ExamJlDialog(PersonalActivity pActivity, int themeResId, String MedalTitle,String mrank, String mnum) {
		super(pActivity, themeResId);
		mExamRuleActivity = pActivity;
		mMedalTitle = MedalTitle;
		pic = mrank;
		tanpic = mnum;
		setContentView(R.layout.examjldialog);
		init();
	}
	private void init() {
		
		// Images are cached in memory and on disk and decoded as RGB_565, which takes two bytes
		// per pixel instead of four.
		mOptions = new DisplayImageOptions.Builder().resetViewBeforeLoading(false).cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		progressbarLayout3 = (LinearLayout) findViewById(R.id.progressbarLayout3);
		// The progress layout is made visible before loading and hidden by the listener on failure
		// or completion; on cancel it stays visible.
		progressbarLayout3.setVisibility(View.VISIBLE);
		
		img_thinkpic3 = (RoundAngleImageView) findViewById(R.id.img_thinkpic3);
		ImageLoader.getInstance().displayImage(tanpic, img_thinkpic3, mOptions,new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}
			@Override
			public void onLoadingFailed(String imageUri, View view,FailReason failReason) {
				progressbarLayout3.setVisibility(View.GONE);
			}
			@Override
			public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage) {
				view.setTag(imageUri);
				progressbarLayout3.setVisibility(View.GONE);
			}
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
			}
		});
		
		textView5 = (TextView) findViewById(R.id.textView5);
		textView5.setTextColor(Color.BLACK);
		textView5.setText(mMedalTitle);
		
		
		imageView5 = (ImageView) findViewById(R.id.imageView5);
		// This image loads without a listener, so no progress is shown for it.
		ImageLoader.getInstance().displayImage(pic, imageView5,mOptions);
		
		change_lay23 = (LinearLayout) findViewById(R.id.change_lay23);
		change_lay23.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
	}
	@Override
	@SuppressLint("NewApi")
	public void onBackPressed() {
		super.onBackPressed();
		dismiss();
	}
	
}
