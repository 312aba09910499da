/*
 * Shows the member level explanation screen. It tells the push agent the app started, reveals a
 * warning panel only when the stored user level is "0", and turns several text views into
 * underlined links. Three links open TicketActivity on page 1, two open AttestationActivity, and
 * one opens a web page through Utils.openUrl. The warning text is HTML whose inline image is
 * resolved by getImageGetterInstance and sized with dip2px, while onResume and onPause report to
 * the analytics agent.
 */
package com.solrenix.newapp;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.pellenia.NetworkActivity;

public class LevelinfoActivity extends NetworkActivity {

	// 返回箭头
	private View mArrowView;
	// key
	public static final String MARK_ID = "com.solrenix.app.levelinfo.mark";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_levelinfo);
		PushAgent pa = PushAgent
				.getInstance(getApplicationContext());
		pa.onAppStart();
		getIntent().getIntExtra(MARK_ID, 0);
	
		RelativeLayout toastlayout =(RelativeLayout)findViewById(R.id.toast_layout);
		String levelStr = Utils.getUserLevel(getApplicationContext());
		// Any level other than "0" hides the panel.
		if (levelStr .equals("0")) {
			toastlayout.setVisibility(View.VISIBLE);
		}else {
			
			toastlayout.setVisibility(View.GONE);
		}
		ImageView mImageView =(ImageView)findViewById(R.id.leftarrow);
		mArrowView = findViewById(R.id.arrow_view);
		mArrowView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}

		});

		TextView mTextView3 = (TextView) findViewById(R.id.upload_text);
		// OR-ing the underline flag into the current paint flags keeps the flags already set.
		mTextView3.getPaint().setFlags(mTextView3.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG); // 下划线
		mTextView3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LevelinfoActivity.this,
						TicketActivity.class);
				// Asks TicketActivity for page 1; every ticket link here passes the same extra.
				intent.putExtra("com.solrenix.app.activityactivity.page", 1);
				startActivity(intent);
			}
		});
		
		TextView tv8 = (TextView) findViewById(R.id.toast_text2);
		tv8.getPaint().setFlags(tv8.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG); // 下划线
		tv8.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LevelinfoActivity.this,
						TicketActivity.class);
				intent.putExtra("com.solrenix.app.activityactivity.page", 1);
				startActivity(intent);
			}
		});
		
		
		TextView mTextView = (TextView) findViewById(R.id.zhuce_click);
		mTextView.getPaint().setFlags(mTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG); // 下划线
		mTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(LevelinfoActivity.this,
						AttestationActivity.class);
				startActivity(it);
			}
		});

		TextView mTextView2 = (TextView) findViewById(R.id.invite_text);
		mTextView2.getPaint().setFlags(mTextView2.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG); // 下划线
		mTextView2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(LevelinfoActivity.this,
						AttestationActivity.class);
				startActivity(it);
			}
		});

		TextView mTextView4 = (TextView) findViewById(R.id.level2_text6);
		mTextView4.getPaint().setFlags(mTextView4.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG); // 下划线
		mTextView4.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Utils.openUrl(LevelinfoActivity.this,
						"http://www.epub360.com/manage/book/uzbxps/", "邀请顾客", 0,"0","","");
			}
		});

		TextView tv2 = (TextView) findViewById(R.id.upload_text2);
		tv2.getPaint().setFlags(tv2.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG); // 下划线
		tv2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LevelinfoActivity.this,
						TicketActivity.class);
				intent.putExtra("com.solrenix.app.activityactivity.page", 1);
				startActivity(intent);
			}
		});

		
		TextView mText = (TextView) findViewById(R.id.toast_text);
		// Html.fromHtml calls the image getter once for each img tag, passing its src, so the
		// drawable appears inline between the words.
		mText.setText(Html.fromHtml(descString(), getImageGetterInstance(), null));

	}

	/**
	 * The src value must be a resource id written as decimal text, because the getter parses it
	 * with Integer.parseInt.
	 */
	private String descString() {
		// img 的 src 是图片资源 id，由 getImageGetterInstance 加载
		return "当前用户等级为  <img src='2130838222'/> ，无法进行“领奖金”兑换或查看部分学分内容，快去拍一张销售小票进行店员认证吧!";
	}

	public Html.ImageGetter getImageGetterInstance() {
		Html.ImageGetter imgGetter = new Html.ImageGetter() {
			@Override
			public Drawable getDrawable(String source) {
				// 显示在TextView 上的图片
				int id = Integer.parseInt(source);
				Drawable d = getResources().getDrawable(id);
				int wdp = dip2px(getApplicationContext(), 64f);
				int hdp = dip2px(getApplicationContext(), 22f);
				d.setBounds(0, 0, wdp, hdp);
				return d;
			}

		};
		return imgGetter;
	}

	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds to the nearest pixel for positive values: 64 dp at
		// density 2.0 gives 128.5, which becomes 128, and 22 dp at 1.5 gives 33.5, which becomes
		// 33.
		return (int) (dpValue * scale + 0.5f);
	}

	@Override
	public void onResume() {
		super.onResume();
		// These reports are paired: each onResume call here is followed by the onPause call below
		// when the screen leaves the foreground.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
