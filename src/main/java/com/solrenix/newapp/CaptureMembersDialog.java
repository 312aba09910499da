/*
 * Offers three actions over a CaptureActivity: start NewMember1Activity, start
 * SearchMembersActivity, or resume scanning through the activity's handler. Each action dismisses
 * the dialog once it has been issued. Only the two-argument constructor sets the layout and wires
 * these listeners.
 */
package com.solrenix.newapp;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.zxing.activity.CaptureActivity;

public class CaptureMembersDialog extends Dialog {
	private CaptureActivity mCaptureActivity;
	private TextView newmembers_text,searchmembers_text,saoma_text;
	public CaptureMembersDialog(Context context) {
		super(context);
	}
	public CaptureMembersDialog(CaptureActivity activity,int theme) {
		super(activity, theme);
		mCaptureActivity=activity;
		// The layout must be inflated before init(), because findViewById finds nothing until
		// then.
		setContentView(R.layout.capturemembersdialog);
		
		init();
	}
	
	private void init(){
		newmembers_text = (TextView) findViewById(R.id.newmembers_text);
		newmembers_text.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//添加会员
				Intent it = new Intent(mCaptureActivity,NewMember1Activity.class);
				mCaptureActivity.startActivity(it);
				dismiss();
			}
		});
		searchmembers_text = (TextView) findViewById(R.id.searchmembers_text);
		searchmembers_text.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent it = new Intent(mCaptureActivity,SearchMembersActivity.class);
				mCaptureActivity.startActivity(it);
				dismiss();
			}
		});
		saoma_text = (TextView) findViewById(R.id.saoma_text);
		saoma_text.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Restarting preview and decoding lets the capture screen read another code after
				// the dialog goes away.
				if (mCaptureActivity != null)
					mCaptureActivity.handler.restartPreviewAndDecode();
				dismiss();
			}
		});
	}
	public void onBackPressed() {
		// The default handling cancels the dialog, which also dismisses it; the explicit dismiss()
		// follows.
		super.onBackPressed();
		this.dismiss();
	}
}
