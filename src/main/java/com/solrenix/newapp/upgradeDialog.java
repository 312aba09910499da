/*
 * Upgrade prompt dialog for the main activity, closed by tapping its cancel text. Only the themed
 * constructor sets the layout and the listener; the Context constructor sets no content view.
 */
package com.solrenix.newapp;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

/***
 *  升级对话框
 *
 */
public class upgradeDialog extends Dialog{
	private MainActivityNew mActivity;
	
	public upgradeDialog(Context context) {
		super(context);
	}
	
	public upgradeDialog(MainActivityNew activity, int theme) {
		super(activity, theme);
		mActivity = activity;
		setContentView(R.layout.upgradedialog);
		TextView mCancel=(TextView) findViewById(R.id.cancel_text);;
		mCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	
	}
}
