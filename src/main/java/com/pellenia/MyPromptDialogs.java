/*
 * A two-button confirm dialog that asks before deleting a feed or a comment in an article details
 * screen. The full constructor fills the logoff layout, hides two of its sections and binds both
 * buttons. The confirm button dismisses the dialog, then calls back into the activity, choosing
 * the call from the delete flag.
 */
package com.pellenia;

import android.app.Dialog;
import android.content.Context;
import android.text.TextPaint;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MyPromptDialogs extends Dialog {

	private String mleft;
	private String mright;
	private String mtitle;
	private ArticleDetailsActivity mArticleDetailsActivity;

	/**
	 * This constructor only sets the layout and binds no text or listeners.
	 */
	public MyPromptDialogs(Context context) {
		super(context);
		setContentView(R.layout.logoffdialog);
	}

	public MyPromptDialogs(ArticleDetailsActivity activity, int theme,
			String title, final String id, final int position,
			final boolean delete) {
		super(activity, theme);
		mArticleDetailsActivity = activity;
		mtitle = title;
		setContentView(R.layout.logoffdialog);
		DeleteComment(id, position, delete);
	}

	private void DeleteComment(final String id, final int position,
			final boolean delete) {

		// Hides two sections of the shared layout, leaving the title and the two text buttons in
		// use.
		LinearLayout onelayout = (LinearLayout) findViewById(R.id.onelayout);
		onelayout.setVisibility(View.GONE);
		LinearLayout threelayout = (LinearLayout) findViewById(R.id.threelayout);
		threelayout.setVisibility(View.GONE);

		TextView textviewtitle = (TextView) findViewById(R.id.title);
		textviewtitle.setText("确定删除吗？");

		TextView exittext = (TextView) findViewById(R.id.exit_text);
		TextPaint tp1 = exittext.getPaint();
		tp1.setFakeBoldText(true);
		exittext.setText("取消");
		exittext.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyPromptDialogs.this.dismiss();
			}
		});
		TextView canceltext = (TextView) findViewById(R.id.cancel_text);
		canceltext.setText("确定");
		canceltext.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// If delete is true, the whole feed is removed by id. If false, one comment is
				// removed, with position passed along with the id.
				if (delete) {
					MyPromptDialogs.this.dismiss();
					mArticleDetailsActivity.DeleteFeed(id);
				} else {
					MyPromptDialogs.this.dismiss();
					mArticleDetailsActivity.DeleteComment(id, position);
				}
			}
		});
	}
}
