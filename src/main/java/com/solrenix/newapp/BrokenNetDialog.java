/*
 * Shows the broken-network layout as a dialog; when built with a PKActivity, tapping tv_back or
 * pressing back dismisses it and then finishes that activity, so closing the dialog also closes
 * that screen.
 */
package com.solrenix.newapp;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class BrokenNetDialog extends Dialog {
	protected PKActivity mPKActivity;
	private TextView tv_back;
	private RelativeLayout relativeLayout;
	/**
	 * Sets only the layout: init() is not called, so tv_back gets no click listener.
	 */
	public BrokenNetDialog(Context context) {
		super(context);
		
		setContentView(R.layout.dialog_broken_network);
	}
	
	public BrokenNetDialog(PKActivity pKActivity,int theme) {
		super(pKActivity, theme);
		
		setContentView(R.layout.dialog_broken_network);
		mPKActivity = pKActivity;
		init();
	}
	
	private void init(){
		tv_back = (TextView) findViewById(R.id.tv_back);
		tv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				mPKActivity.finish();
			}
		});
	
	}
    
    // 处理back键
    @Override
    public void onBackPressed() {
    	super.onBackPressed();
    	
    	this.dismiss();
    	mPKActivity.finish();
    }
	

}
