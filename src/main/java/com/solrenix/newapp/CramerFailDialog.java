/*
 * Shows a message with two choices on behalf of a CramerProActivity. Exit dismisses the dialog and
 * finishes the activity, while the other choice dismisses it and calls the activity's upload().
 * Pressing back also finishes the activity.
 */
package com.solrenix.newapp;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

public class CramerFailDialog extends Dialog {

	private CramerProActivity cramerProActivity;
    private TextView mMessageView;
    private CramerProActivity mActivity;

    /**
     * This constructor sets no layout, so show(String) needs the activity constructor to have
     * found the message view.
     */
    public CramerFailDialog(Context context) {
        super(context);
    }

    public CramerFailDialog(final CramerProActivity activity, int theme) {
        super(activity, theme);
        mActivity = activity;
        setContentView(R.layout.cromerfaildialog);
        mMessageView = (TextView) findViewById(R.id.message_text);
        TextView mExit = (TextView) findViewById(R.id.exit_text);
        mExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                mActivity.finish();
            }
        });
        
        TextView mCancel = (TextView) findViewById(R.id.cancel_text);
        // The upload choice is drawn in bold.
        mCancel.getPaint().setFakeBoldText(true);
        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                mActivity.upload();
            }
        });
    }

    public void show(String msg) {
        // msg must not be null, because toString() is called on it.
        mMessageView.setText(msg.toString());
        show();
    }
    
    @Override
    public void onBackPressed() {
    	// The superclass closes the dialog first, and then the activity is finished as well.
    	super.onBackPressed();
    	mActivity.finish();
    }
}
