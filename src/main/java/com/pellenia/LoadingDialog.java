/*
 * A loading dialog with a looping frame animation, an optional dimming mask and an optional back
 * arrow. newInstance keeps the latest instance in a static field, so hides can dismiss it from
 * anywhere. When back is enabled, the back key and the arrow both finish the owner activity. The
 * owner is set only when the dialog was built from an Activity.
 */
package com.pellenia;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class LoadingDialog extends Dialog implements View.OnClickListener {

	/**
	 * Only newInstance writes this field, so dialogs built with the constructor directly are not
	 * reachable from hides.
	 */
	private static LoadingDialog mLoadingDialog = null;
	private Boolean mIsBackButtonEnabled;
	
    /**
     * Sets the flag that goBack reads, then configures the mask, the arrow and the animation
     * before the dialog appears.
     */
    public void show(Boolean willBackMaskShown, Boolean isBackButtonEnabled) {
    	
    	mIsBackButtonEnabled = isBackButtonEnabled;
    	
    	View mask = findViewById(R.id.mask);
    	if (willBackMaskShown) {
    		mask.setVisibility(View.VISIBLE);
    	} else {
    		mask.setVisibility(View.INVISIBLE);
    	}
    	
    	RelativeLayout layout = (RelativeLayout)findViewById(R.id.toolsTop);
    	
    	View baView =findViewById(R.id.leftarrow);
    	if(isBackButtonEnabled) {
    		baView.setVisibility(View.VISIBLE);
    		baView.setOnClickListener(this);
    	} else {
    		baView.setVisibility(View.GONE);
    	}
    	
    	
    	ImageView anim = (ImageView)findViewById(R.id.load_anim);
    	AnimationDrawable loadAnim = (AnimationDrawable)anim.getBackground();
    	loadAnim.start();
    	
    	show();
    }
    
    public void showWithDarkBackground(Boolean isBackButtonEnabled) {
    	View mask = findViewById(R.id.mask);
    	// The colour is ARGB, with alpha 0x66 (102 of 255), giving black at about 40% opacity.
    	mask.setBackgroundColor(0x66000000);
    	show(true, isBackButtonEnabled);
    }
    
    public static void hides() {

		try {
			if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
				mLoadingDialog.dismiss();
			}
		} catch (Exception e) {
		}
    }

	
	public static LoadingDialog newInstance(Context context)
	{
		mLoadingDialog = new LoadingDialog(context);
		return mLoadingDialog;
	}
	
	public static LoadingDialog getLatestInstance() {
		return mLoadingDialog;
	}
	
	public LoadingDialog(Context context) {
		super(context, R.style.transparent_dialog_style);
		if (context instanceof Activity) {
			setOwnerActivity((Activity) context);
		}
		setContentView(R.layout.loadingdialog);
		setCanceledOnTouchOutside(false);
	}

	/**
	 * With back disabled or no owner activity, the back key does nothing, so it cannot cancel the
	 * dialog.
	 */
	private void goBack() {
		if (mIsBackButtonEnabled && this.getOwnerActivity() != null) {
			this.getOwnerActivity().finish();
		}
	}
	
	@Override
	public void onBackPressed() {
		goBack();
	}
	
	/**
	 * The arrow gets this listener only when show is called with back enabled, and goBack still
	 * checks the flag and the owner.
	 */
	@Override
	public void onClick(View v) {
		dismiss();
		goBack();
	}
}
