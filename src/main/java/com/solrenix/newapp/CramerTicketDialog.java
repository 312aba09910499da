/*
 * Dialog tied to a CramerProActivity with two choices. Exit only dismisses the dialog, and the
 * other choice calls the activity's ShowDialog().
 */
package com.solrenix.newapp;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

public class CramerTicketDialog extends Dialog {

	private CramerProActivity mActivity;

    /**
     * This constructor sets no layout and no listeners.
     */
    public CramerTicketDialog(Context context) {
        super(context);
    }

    public CramerTicketDialog(CramerProActivity activity, int theme) {
        super(activity, theme);
        mActivity = activity;
        setContentView(R.layout.cramerticketdialog);
        TextView mExit = (TextView) findViewById(R.id.exit_text);
        mExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        
        TextView mCancel = (TextView) findViewById(R.id.cancel_text);
        mCancel.getPaint().setFakeBoldText(true);
        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike exit, this does not dismiss, so this dialog is still showing after the
                // call.
                mActivity.ShowDialog();
            }
        });
    }
}
