/*
 * A variant of the loading dialog that wires its back arrow once in the constructor and hides the
 * top bar in showWithDarkBackground. Its static newInstance, getLatestInstance and hides create
 * and track LoadingDialog objects through a field separate from LoadingDialog's own. The back key
 * and the arrow finish the owner activity only after show has been called with back enabled.
 */
package com.pellenia;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class LoadingTopDialog extends Dialog implements View.OnClickListener {

	private static LoadingDialog mLoadingDialog = null;
	private Boolean mIsBackButtonEnabled;
	
    public void show(Boolean willBackMaskShown, Boolean isBackButtonEnabled) {
    	
    	mIsBackButtonEnabled = isBackButtonEnabled;
    	
    	View mask = findViewById(R.id.mask);
    	if (willBackMaskShown) {
    		mask.setVisibility(View.VISIBLE);
    	} else {
    		mask.setVisibility(View.INVISIBLE);
    	}
    	
    	// Arrow visibility is left to the layout here; show sets only the mask, the flag and the
    	// animation.
    	ImageView anim = (ImageView)findViewById(R.id.load_anim);
    	AnimationDrawable loadAnim = (AnimationDrawable)anim.getBackground();
    	loadAnim.start();
    	
    	show();
    }
    
    public void showWithDarkBackground(Boolean isBackButtonEnabled) {
    	
    	RelativeLayout rl = (RelativeLayout)findViewById(R.id.toolsTop);
    	// The top bar is set to GONE only on this path and nothing here restores it, so a later
    	// plain show keeps it hidden.
    	rl.setVisibility(View.GONE);
    	
    	View mask = findViewById(R.id.mask);
    	mask.setBackgroundColor(0x66000000);
    	show(true, isBackButtonEnabled);
    }
    
    public static void hides() {
    	// Unlike LoadingDialog.hides, there is no try block, so an exception from dismiss reaches
    	// the caller.
    	if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
    		mLoadingDialog.dismiss();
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
	
	public LoadingTopDialog(Context context) {
		super(context, R.style.transparent_dialog_style);
		if (context instanceof Activity) {
			setOwnerActivity((Activity) context);
		}
		setContentView(R.layout.loadingdialog);
		setCanceledOnTouchOutside(false);
		
		View baView =findViewById(R.id.leftarrow);
   		baView.setOnClickListener(this);
	}

	private void goBack() {
		if (mIsBackButtonEnabled && this.getOwnerActivity() != null) {
			this.getOwnerActivity().finish();
		}
	}
	
	@Override
	public void onBackPressed() {
		goBack();
	}
	
	@Override
	public void onClick(View v) {
		dismiss();
		goBack();
	}
}
