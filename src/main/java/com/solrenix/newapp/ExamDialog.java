/*
 * A themed dialog that shows a picture, a title, text and one or two buttons, all set up in its
 * constructors. The short constructor only loads the one-button layout with the default theme and
 * binds no views. The one-button constructor fills that layout and attaches a single click
 * listener. The two-button constructor loads a second layout and wires a listener to each button.
 * Nothing in this class dismisses the dialog on a click, so that is left to the listeners passed
 * in.
 */
package com.solrenix.newapp;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pellenia.view.RoundAngleImageView;

public class ExamDialog extends Dialog{

	private TextView mTitle;
	private TextView mContent;
	private TextView mButtonOne;
	private TextView mContent1;
	private TextView mContent2;
	private TextView mButtonTwo;
	private RoundAngleImageView img;
	
	public ExamDialog(Context context) {
		super(context);
		setContentView(R.layout.dialog_exam_one);
	}
	
	public ExamDialog(Context context, int pic,String title, String content, String btnString,
                      View.OnClickListener listener, boolean isCancelable) {
		super(context,R.style.ThinkDialog);
		setContentView(R.layout.dialog_exam_one);
		// The flag decides whether the back key can close the dialog.
		setCancelable(isCancelable);
		img = (RoundAngleImageView) findViewById(R.id.img);
		// pic is a drawable resource id, applied as the image's background.
		img.setBackgroundResource(pic);
		mTitle = (TextView) findViewById(R.id.tv_title);
		mTitle.setText(title);
		mContent = (TextView) findViewById(R.id.tv_content);
		mContent.setText(content);
		mButtonOne = (Button) findViewById(R.id.btn);
		mButtonOne.setText(btnString);
		mButtonOne.setOnClickListener(listener);
	}
	
	public ExamDialog(Context context, int pic,String title, String content1, String content2, String content, String btnOneString,
                      View.OnClickListener listener1, String btnTwoString,
                      View.OnClickListener listener2, boolean isCancelable) {
		super(context,R.style.ThinkDialog);
		setContentView(R.layout.dialog_exam_two);
		setCancelable(isCancelable);
		img = (RoundAngleImageView) findViewById(R.id.img);
		img.setBackgroundResource(pic);
		mTitle = (TextView) findViewById(R.id.tv_title);
		mTitle.setText(title);
		mContent1 = (TextView) findViewById(R.id.tv_content1);
		mContent2 = (TextView) findViewById(R.id.tv_content2);
		// Both extra lines hide together when content1 is empty, even if content2 has text.
		if (TextUtils.isEmpty(content1)) {
			mContent1.setVisibility(View.GONE);
			mContent2.setVisibility(View.GONE);
		}else {
			mContent1.setText(content1);
			mContent2.setText(content2);
			mContent1.setVisibility(View.VISIBLE);
			mContent2.setVisibility(View.VISIBLE);
		}
		// The second line is always drawn in fake bold, whether it is shown or not.
		mContent2.getPaint().setFakeBoldText(true);
		mContent = (TextView) findViewById(R.id.tv_content);
		mContent.setText(content);
		mButtonOne = (TextView) findViewById(R.id.btn_one);
		mButtonOne.setText(btnOneString);
		mButtonOne.setOnClickListener(listener1);
		mButtonTwo = (TextView) findViewById(R.id.btn_two);
		mButtonTwo.setText(btnTwoString);
		mButtonTwo.setOnClickListener(listener2);
	}
}
