/*
 * Dialog shown over the PK home activity; tapping its layout area closes both the dialog and that
 * activity. Only the themed constructor keeps the activity and wires the tap, while the Context
 * one just sets the layout.
 */
package com.solrenix.newapp;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

public class YaoPkHomeDialog extends Dialog{
	private RelativeLayout relativeLayout;
	private YaoPKHomeActivity mYaoPKHomeActivity;
	public YaoPkHomeDialog(Context context) {
		super(context);
		setContentView(R.layout.yaopkhomedialog);
	}
	public YaoPkHomeDialog(YaoPKHomeActivity yaoPKHomeActivity, int theme) {
		super(yaoPKHomeActivity,theme);
		setContentView(R.layout.yaopkhomedialog);
		mYaoPKHomeActivity = yaoPKHomeActivity;
		init();
	}
	private void init() {
		relativeLayout = (RelativeLayout)findViewById(R.id.relativeLayout);
		relativeLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Dismissing first removes the dialog window while its activity is still alive,
				// before finish() tears that activity down.
				YaoPkHomeDialog.this.dismiss();
				mYaoPKHomeActivity.finish();
			}
		});
	}
}
