/*
 * A transparent loading dialog with an optional dimming mask, a frame animation and a back arrow.
 * show sets the mask and starts the animation before showing the dialog. The back key or the arrow
 * dismisses it and, when back was enabled, finishes the owner activity. The static helpers keep
 * one shared LoadingDialog, which is a separate class, and hides dismisses that shared one.
 */
package com.solrenix.newapp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pellenia.LoadingDialog;

public class OpenAppLoadingDialog extends Dialog implements
		View.OnClickListener {

	private Boolean mIsBackButtonEnabled;
	private static LoadingDialog mLoadingDialog = null;

	public void show(Boolean willBackMaskShown, Boolean isBackButtonEnabled) {
		mIsBackButtonEnabled = isBackButtonEnabled;
		// 添加半透明背景
		View mask = findViewById(R.id.mask);

		if (willBackMaskShown) {
			mask.setVisibility(View.VISIBLE);
		} else {
			mask.setVisibility(View.INVISIBLE);
		}
		// 动画开始播放
		ImageView loading = (ImageView) findViewById(R.id.load_anim);
		// The load_anim background must be an AnimationDrawable, or this cast throws.
		AnimationDrawable anim = (AnimationDrawable) loading.getBackground();
		anim.start();
		show();
	}

	public void showWithDarkBackground(Boolean isBackButtonEnabled) {
		// 去掉loading上方返回
		RelativeLayout rly = (RelativeLayout) findViewById(R.id.toolsTop);
		rly.setVisibility(View.GONE);
		// 0x66000000 is ARGB: black with alpha 0x66, roughly 40 percent.
		findViewById(R.id.mask).setBackgroundColor(0x66000000); // 添加半透明背景
		show(true, isBackButtonEnabled);
	}

	public static void hides() {
		if (mLoadingDialog != null) {
			mLoadingDialog.dismiss();
		}
	}

	public static LoadingDialog newInstance(Context context) {
		mLoadingDialog = new LoadingDialog(context);
		return mLoadingDialog;
	}

	public static LoadingDialog getLatestInstance() {
		return mLoadingDialog;
	}

	public OpenAppLoadingDialog(Context context) {
		super(context, R.style.transparent_dialog_style);
		// An owner is set only for Activity contexts. With any other context, goBack never
		// finishes anything.
		if (context instanceof Activity) {
			this.setOwnerActivity((Activity) context);
		}

		setContentView(R.layout.openapploadingdialog);
		this.setCanceledOnTouchOutside(false);
		// 添加返回按钮可返回上一个activity
		View backView = findViewById(R.id.leftarrow);
		backView.setOnClickListener(this);
	}

	private void goBack() {
		// Comparing with Boolean.TRUE covers a null flag when show has not run yet.
		if (Boolean.TRUE.equals(mIsBackButtonEnabled) && this.getOwnerActivity() != null) {
			this.getOwnerActivity().finish();
		}
	}

	@Override
	public void onBackPressed() {
		dismiss();
		goBack();
	}

	@Override
	public void onClick(View v) {
		dismiss();
		goBack();
	}
}
