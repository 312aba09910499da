/*
 * Result dialog for a draw in IntegralDrawActivity, showing a win or no-win image and text chosen
 * by the constructor flag. Closing it, by tapping `change_lay23` or pressing back, writes into the
 * owning activity. It clears two of its flags, sets which image shows in the fifth grid cell by
 * comparing the stored score with 10, restarts the scrolling record text and dismisses itself.
 * Only the activity constructor sets `mActivity` and calls `init`.
 */
package com.solrenix.newapp;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pellenia.view.RoundAngleImageView;

public class IntegralDrawDialog extends Dialog {
	private TextView textView;
	private TextView textView2;
	private LinearLayout change_lay23;
	private RoundAngleImageView imageView;
	private boolean jiang = false;
	private String mtitle = "";
	@SuppressWarnings("unused")
	private String jiangpin = "";
	private int int_Available = 0;
	private IntegralDrawActivity mActivity;

	/**
	 * This constructor only sets the layout: no listener is attached and `mActivity` stays null.
	 */
	public IntegralDrawDialog(Context context) {
		super(context);
		setContentView(R.layout.integraldrawdialog);
	}

	public IntegralDrawDialog(IntegralDrawActivity activity,
			int theme, boolean zhongjiang, String title, int score) {
		// Fields are set before `init` because `init` reads `jiang` and `mtitle`, and the click
		// handler reads `int_Available`.
		super(activity, theme);
		this.mActivity = activity;
		this.jiang = zhongjiang;
		this.mtitle = title;
		this.int_Available = score;
		setContentView(R.layout.integraldrawdialog);
		init();
	}

	private void init() {
		change_lay23 = (LinearLayout) findViewById(R.id.change_lay23);
		change_lay23.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mActivity.IsLongImage = false;
				mActivity.IsLongback = false;
				// Index 4 is the fifth child of the grid; `getChildAt` returns null when fewer
				// children are laid out.
				View view = mActivity.gridView1.getChildAt(4);
				ImageView imageView1 = (ImageView) view.findViewById(R.id.imageView2);
				ImageView imageView2 = (ImageView) view.findViewById(R.id.imageView3);
				ImageView imageView3 = (ImageView) view.findViewById(R.id.imageView4);

				// A score of 10 or more shows `imageView2`; below 10 only `imageView4` shows.
				// `imageView3` is hidden in both cases and both enabled flags are restored.
				if (int_Available >= 10) {
					imageView1.setVisibility(View.VISIBLE);
					imageView2.setVisibility(View.GONE);
					imageView3.setVisibility(View.GONE);
					imageView2.setEnabled(true);
					imageView1.setEnabled(true);
				} else {
					imageView1.setVisibility(View.GONE);
					imageView2.setVisibility(View.GONE);
					imageView3.setVisibility(View.VISIBLE);
					imageView2.setEnabled(true);
					imageView1.setEnabled(true);
				}
				
				// Restarts the scrolling text before the dialog closes.
				mActivity.recordinfo_text.startScroll();
				IntegralDrawDialog.this.dismiss();
			}
		});
		imageView = (RoundAngleImageView) findViewById(R.id.img_thinkpictwo);
		textView = (TextView) findViewById(R.id.tv_thinktitle);
		textView2 = (TextView) findViewById(R.id.tv_thinkcon);
		if (jiang) {
			try {
				imageView.setImageResource(R.drawable.zhongjiang);
			} catch (OutOfMemoryError e) {
				// On OutOfMemoryError this clears the ImageLoader memory cache, runs gc and tries
				// once more. A second failure propagates.
				ImageLoader.getInstance().clearMemoryCache();
				System.gc();
				imageView.setImageResource(R.drawable.zhongjiang);
			}
			textView.setText("中奖了");
			// Builds the win message from the prize title passed to the constructor.
			textView2.setText("恭喜抽中  " + mtitle + "~");
		} else {
			try {
				imageView.setImageResource(R.drawable.meizhong);
			} catch (OutOfMemoryError e) {
				ImageLoader.getInstance().clearMemoryCache();
				System.gc();
				imageView.setImageResource(R.drawable.meizhong);
			}
			textView.setText("好遗憾，没有中奖");
			textView2.setText("一定是姿势不对，再来一次 ~");
		}
	}

	@Override
	public void onBackPressed() {
		// The super call cancels the dialog before the activity state is reset. The steps below
		// repeat the close path of the `change_lay23` click, so both ways of closing leave the
		// grid in the same state.
		super.onBackPressed();
		mActivity.IsLongImage = false;
		mActivity.IsLongback = false;
		View view = mActivity.gridView1.getChildAt(4);
		ImageView imageView1 = (ImageView) view.findViewById(R.id.imageView2);
		ImageView imageView2 = (ImageView) view.findViewById(R.id.imageView3);
		ImageView imageView3 = (ImageView) view.findViewById(R.id.imageView4);
		if (int_Available >= 10) {
			imageView1.setVisibility(View.VISIBLE);
			imageView2.setVisibility(View.GONE);
			imageView3.setVisibility(View.GONE);
			imageView2.setEnabled(true);
			imageView1.setEnabled(true);
		} else {
			imageView1.setVisibility(View.GONE);
			imageView2.setVisibility(View.GONE);
			imageView3.setVisibility(View.VISIBLE);
			imageView2.setEnabled(true);
			imageView1.setEnabled(true);
		}
		
		mActivity.recordinfo_text.startScroll();
		IntegralDrawDialog.this.dismiss();
	}
}
