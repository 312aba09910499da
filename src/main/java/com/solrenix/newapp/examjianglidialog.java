/*
 * Themed dialog that shows a title, one image loaded from pic, and a second image from tanpic with
 * a progress layout over it while it loads. The constructors taking ExamRuleActivity or
 * MedalActivity store the strings and then call init; the Context constructor only sets the
 * layout, so it loads nothing and wires no close action. Tapping change_lay23 or pressing back
 * closes it.
 */
package com.solrenix.newapp;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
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

public class examjianglidialog extends Dialog {
	private ExamRuleActivity mExamRuleActivity;
	private MedalActivity medalActivity;
	private RoundAngleImageView img_thinkpic3;
	private LinearLayout change_lay23;
	private LinearLayout progressbarLayout3;
	private TextView textView5;
	
	private ImageView imageView5;
	/**
	 * Set from the constructor arguments: MedalTitle goes to mMedalTitle, mrank to pic and mnum to
	 * tanpic.
	 */
	private String mMedalTitle = "";
	private String pic = "";
	private String tanpic = "";
	private String mVersion = "";
	private String mUserName = "";
	private DisplayImageOptions mOptions;

	public examjianglidialog(Context context) {
		super(context);
		setContentView(R.layout.examruledialog1);
	}

	public examjianglidialog(ExamRuleActivity examRuleActivity, int theme,
			String MedalTitle, String mrank, String mnum) {
		super(examRuleActivity, theme);
		mExamRuleActivity = examRuleActivity;
		mMedalTitle = MedalTitle;
		pic = mrank;
		tanpic = mnum;
		// The layout has to be set before init, because init finds every view with findViewById.
		setContentView(R.layout.examruledialog1);
		init();
	}

	public examjianglidialog(MedalActivity medalActivity, int theme,
			String MedalTitle, String mrank, String mnum) {
		super(medalActivity, theme);
		this.medalActivity = medalActivity;
		mMedalTitle = MedalTitle;
		pic = mrank;
		tanpic = mnum;
		setContentView(R.layout.examruledialog1);
		init();

	}

	private void init() {
		// No stub or failure images are set, so an image view shows nothing while loading or after
		// a failed load; RGB_565 halves memory per pixel compared with ARGB_8888.
		mOptions = new DisplayImageOptions.Builder()
				.resetViewBeforeLoading(false).cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();

		SharedPreferences sharedPreferences = getContext()
				.getSharedPreferences("userid", Context.MODE_PRIVATE);
		String userid = sharedPreferences.getString("userid", "");
		mUserName = userid;
		mVersion = Utils.getVersion(getContext());
		progressbarLayout3 = (LinearLayout) findViewById(R.id.progressbarLayout3);
		// Made visible before the load starts; the listener hides it on failure or completion,
		// while a cancelled load leaves it showing.
		progressbarLayout3.setVisibility(View.VISIBLE);
		img_thinkpic3 = (RoundAngleImageView) findViewById(R.id.img_thinkpic3);
		ImageLoader.getInstance().displayImage(tanpic, img_thinkpic3, mOptions,
				new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						progressbarLayout3.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						// Tags the view with the URI that loaded successfully.
						view.setTag(imageUri);
						progressbarLayout3.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}
				});

		textView5 = (TextView) findViewById(R.id.textView5);
		// Forces black title text, whatever colour the layout gives it.
		textView5.setTextColor(Color.BLACK);
		textView5.setText(mMedalTitle);
		imageView5 = (ImageView) findViewById(R.id.imageView5);
		// pic loads without a listener, so no progress layout is tied to it.
		ImageLoader.getInstance().displayImage(pic, imageView5, mOptions);
		change_lay23 = (LinearLayout) findViewById(R.id.change_lay23);
		change_lay23.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Dialog.onBackPressed cancels only when the dialog is cancelable; the dismiss after it
		// closes the dialog in either case.
		super.onBackPressed();
		dismiss();
	}
}
