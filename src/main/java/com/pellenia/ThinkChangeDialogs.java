/*
 * Shows a modal dialog in one of three layouts, chosen once in init from the flags the
 * constructors store: a two-button layout that shows point rewards, a medal layout, or a
 * single-card layout with an optional remote image and up to two action rows. Each constructor
 * assigns its fields, inflates R.layout.thinkchangedialog, then calls init; init reads those
 * fields, so the order matters. In the medal layout, a known title picks drawables by rank and
 * passes three tier thresholds to rankView, which sizes three 2dp-high bar segments of at most
 * 49dp each. Most click handlers only dismiss the dialog.
 */
package com.pellenia;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.http.HttpHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.pellenia.tool.UtilsTool;
import com.pellenia.view.RoundAngleImageView;

/**
 * Everything is set up during construction, so field values that change after init has run are not
 * shown unless init or rankView is called again.
 */
public class ThinkChangeDialogs extends Dialog {
	private LinearLayout lay_thinkdialog, lay_thinkdialogtwo, progressbarLayout,
			progressbarLayout2, diaBottom;
	private RelativeLayout lay_thinkdialogtwo2, rankdia_layout, saomadia_lay;
	private ImageView img_thinkpic, img_thinkpictwo, animationIV;
	private RoundAngleImageView img_thinkpic3;
	private TextView tv_thinktitle, tv_thinkcon, change_tv1, change_tv2,
			tv_thinktitletwo, changetwo_tv1, changetwo_tv2, textView_red,
			saomadia_text, rankdia_text, changefentwo_tv1,
			changefentwo_tv2;
	private LinearLayout changetwo_lay1, changetwo_lay2, change_lay1,
			change_lay2;
	private ProgressBar prochange;
	private PersonalActivity mPersonalActivity;
	private int roundWidth = 2, roundHeight = 2;
	/**
	 * init tests mthinkDialogShow first, but that branch needs it true and mmedalDialogShow false;
	 * whenever the medal flag is true, the medal layout is used instead.
	 */
	private boolean mthinkDialogShow = false, mmedalDialogShow = false;

	// 动画
	private AnimationDrawable animationDrawable;
	private RelativeLayout layout_registration2;

	private DisplayImageOptions mOptions;

	/**
	 * Passed to setImageResource for the two-button icon, and for the single-card icon when
	 * mImgUrl is empty.
	 */
	private int img_change = 0; // 对话框icon
	/**
	 * In the single-card layout an empty mchange_tv1 or mchange_tv2 hides its action row. The
	 * exact text of mchange_tv1 also decides which click listener is attached, and in the
	 * two-button layout whether the first row is enabled.
	 */
	private String mtv_thinktitle = "", mtv_thinkcon = "", mchange_tv1 = "",
			mchange_tv2 = "";
	/**
	 * An empty mImgUrl makes the single-card layout use the img_change resource; any other value
	 * is loaded through ImageLoader with a progress indicator.
	 */
	private String mImgUrl = "";
	private String mtitle;

	/**
	 * Shown with a plus prefix on the first button of the two-button layout, so 20 becomes "+20".
	 */
	private int mPointScan = 0; // 扫码商品的积分
	/**
	 * Shown with a plus prefix on the second button of the two-button layout, but only when
	 * mchange_tv2 is not empty.
	 */
	private int mDrugPointScan = 0;
	private String mScanCode = "";
	private int drugidScan = -1;

	private String mData = "";
	private HttpHandler postScanHandler;

	/**
	 * 添加奖牌对话框
	 */
	private String mMedalTitle = ""; // 勋章
	/**
	 * Ranks 3, 2 and 1 each pick their own drawables and bar fill; every other value, negative
	 * ones included, is handled like rank 0.
	 */
	private int rank = 0;// 用户当前等级
	/**
	 * The user's running total. It is written into all six bar labels and is the input for the bar
	 * widths computed in rankView.
	 */
	private int num = 0;// 用户当前累计数值
	// 图片
	private ImageView imageView1, imageView2, imageView3, imageView4, imageView5;
	// 文字内容
	private TextView tv_thinkcon3, textView1, textView2, textView3, textView4,
			textView5, text_bfb1, text_bfb2, text_bfb3, text_bfb11, text_bfb21,
			text_bfb31;
	// 条
	private RelativeLayout layout3;
	private View view1, view2, view3, view11, view22, view33;
	// 图片区域
	private RelativeLayout imagelay;
	// 用户等级框
	private LinearLayout lay_thinkdialog3, change_lay23, medal_layout;
	private Paint paint, paint2;
	/**
	 * The second constructor stores its String rank and num arguments here as image URIs. They are
	 * loaded only when examBoo is true.
	 */
	private String pic = "", tanpic = "", mVersion = "", mUserName = "";
	/**
	 * Within the medal layout, true gives the image-only view (pic into imageView5, tanpic into
	 * img_thinkpic3) and hides the icon row and progress bar; false gives the rank-and-progress
	 * view.
	 */
	private boolean examBoo = false;

	public ThinkChangeDialogs(Context context) {
		// Unlike the other constructors, this one only inflates the layout and never calls init.
		// Views stay in their XML state and no listeners are attached.
		super(context);
		setContentView(R.layout.thinkchangedialog);
	}

	/**
	 * The int rank and num feed the rank-and-progress medal view; examBoo stays false, so the
	 * image-only view cannot be reached from here.
	 */
	public ThinkChangeDialogs(PersonalActivity activity, int theme,
			boolean medalDialogShow, String MedalTitle, int mrank, int mnum) {

		super(activity, theme);

		mPersonalActivity = activity;

		this.mmedalDialogShow = medalDialogShow;
		this.mMedalTitle = MedalTitle;
		this.rank = mrank;
		this.num = mnum;

		// init uses findViewById, so the content view must be set before it runs. Calling init
		// first would leave every view field null.
		setContentView(R.layout.thinkchangedialog);

		init();

	}

	/**
	 * Here mrank and mnum are image URIs rather than numbers. rank and num keep their defaults of
	 * 0, so the progress view would draw as rank 0 if examBoo were false.
	 */
	public ThinkChangeDialogs(PersonalActivity activity, int theme,
			boolean medalDialogShow, String MedalTitle, String mrank,
			String mnum, boolean exShow) {

		super(activity, theme);

		mPersonalActivity = activity;

		this.mmedalDialogShow = medalDialogShow;
		this.mMedalTitle = MedalTitle;
		this.examBoo = exShow;
		this.pic = mrank;
		this.tanpic = mnum;

		setContentView(R.layout.thinkchangedialog);

		init();

	}

	private void init() {

		// resetViewBeforeLoading(false) keeps the current image in place while a new one loads.
		// RGB_565 stores two bytes per pixel instead of the four used by ARGB_8888, and results
		// are cached in memory and on disk for reuse.
		mOptions = new DisplayImageOptions.Builder()
				.resetViewBeforeLoading(false).cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();

		// If no "userid" has been stored, mUserName becomes the empty
		// string.
		SharedPreferences pre = UtilsTool.applicationContext
				.getSharedPreferences("userid", Context.MODE_PRIVATE);

		mUserName = pre.getString("userid", "");
		// Stored with mUserName on the dialog; nothing in the rest of this class reads either
		// field.
		mVersion = UtilsTool.getVersion(UtilsTool.applicationContext);

		lay_thinkdialog = (LinearLayout) findViewById(R.id.lay_thinkdialog);
		lay_thinkdialogtwo2 = (RelativeLayout) findViewById(R.id.lay_thinkdialogtwo2);
		lay_thinkdialog3 = (LinearLayout) findViewById(R.id.lay_thinkdialog3);
		lay_thinkdialogtwo = (LinearLayout) findViewById(R.id.lay_thinkdialogtwo);
		img_thinkpic = (ImageView) findViewById(R.id.img_thinkpic);
		tv_thinktitle = (TextView) findViewById(R.id.tv_thinktitle);
		tv_thinkcon = (TextView) findViewById(R.id.tv_thinkcon);

		change_tv1 = (TextView) findViewById(R.id.change_tv1);
		change_tv2 = (TextView) findViewById(R.id.change_tv2);
		change_lay1 = (LinearLayout) findViewById(R.id.change_lay1);
		change_lay2 = (LinearLayout) findViewById(R.id.change_lay2);

		progressbarLayout = (LinearLayout) findViewById(R.id.progressbarLayout);
		// 两个button
		img_thinkpictwo = (ImageView) findViewById(R.id.img_thinkpictwo);
		tv_thinktitletwo = (TextView) findViewById(R.id.tv_thinktitletwo);

		changetwo_tv1 = (TextView) findViewById(R.id.changetwo_tv1);
		changefentwo_tv1 = (TextView) findViewById(R.id.changefentwo_tv1);
		changetwo_tv2 = (TextView) findViewById(R.id.changetwo_tv2);
		changefentwo_tv2 = (TextView) findViewById(R.id.changefentwo_tv2);

		saomadia_text = (TextView) findViewById(R.id.saomadia_text);
		rankdia_text = (TextView) findViewById(R.id.rankdia_text);
		saomadia_lay = (RelativeLayout) findViewById(R.id.saomadia_lay);
		rankdia_layout = (RelativeLayout) findViewById(R.id.rankdia_layout);

		diaBottom = (LinearLayout) findViewById(R.id.diaBottom);
		changetwo_lay1 = (LinearLayout) findViewById(R.id.changetwo_lay1);
		changetwo_lay2 = (LinearLayout) findViewById(R.id.changetwo_lay2);

		progressbarLayout2 = (LinearLayout) findViewById(R.id.progressbarLayout2);
		prochange = (ProgressBar) findViewById(R.id.prochange);

		medal_layout = (LinearLayout) findViewById(R.id.medal_layout);
		img_thinkpic3 = (RoundAngleImageView) findViewById(R.id.img_thinkpic3);
		imagelay = (RelativeLayout) findViewById(R.id.imagelay);
		layout3 = (RelativeLayout) findViewById(R.id.layout3);
		textView5 = (TextView) findViewById(R.id.textView5);// 当前等级
		imageView5 = (ImageView) findViewById(R.id.imageView5);
		imageView1 = (ImageView) findViewById(R.id.imageView1);
		imageView2 = (ImageView) findViewById(R.id.imageView2);
		imageView3 = (ImageView) findViewById(R.id.imageView3);
		imageView4 = (ImageView) findViewById(R.id.imageView4);
		tv_thinkcon3 = (TextView) findViewById(R.id.tv_thinkcon3);
		textView1 = (TextView) findViewById(R.id.textView1);
		textView2 = (TextView) findViewById(R.id.textView2);
		textView3 = (TextView) findViewById(R.id.textView3);
		textView4 = (TextView) findViewById(R.id.textView4);

		text_bfb1 = (TextView) findViewById(R.id.text_bfb1);
		text_bfb2 = (TextView) findViewById(R.id.text_bfb2);
		text_bfb3 = (TextView) findViewById(R.id.text_bfb3);
		text_bfb11 = (TextView) findViewById(R.id.text_bfb11);
		text_bfb21 = (TextView) findViewById(R.id.text_bfb21);
		text_bfb31 = (TextView) findViewById(R.id.text_bfb31);

		view1 = findViewById(R.id.view1);
		view2 = findViewById(R.id.view2);
		view3 = findViewById(R.id.view3);

		view11 = findViewById(R.id.view11);
		view22 = findViewById(R.id.view22);
		view33 = findViewById(R.id.view33);

		change_lay23 = (LinearLayout) findViewById(R.id.change_lay23);

		// Exactly one of three branches runs, and each sets the visibility of the container
		// layouts it uses. Views a branch does not touch keep whatever visibility the layout XML
		// gives them.
		if (mthinkDialogShow && !mmedalDialogShow) {
			lay_thinkdialog.setVisibility(View.GONE);
			lay_thinkdialog3.setVisibility(View.GONE);
			medal_layout.setVisibility(View.GONE);
			// 两个button
			lay_thinkdialogtwo2.setVisibility(View.VISIBLE);
			lay_thinkdialogtwo.setVisibility(View.VISIBLE);
			progressbarLayout2.setVisibility(View.GONE);

			layout_registration2 = (RelativeLayout) findViewById(R.id.layout_registration2);

			animationIV = (ImageView) findViewById(R.id.animationIV);
			textView_red = (TextView) findViewById(R.id.textView_red);

			// 点击扫码关闭对话框
			saomadia_lay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});

			// 点击升级按钮关闭对话框
			rankdia_layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
			// 两个button
			img_thinkpictwo.setImageResource(img_change);
			tv_thinktitletwo.setText(mtv_thinktitle);

			changetwo_tv1.setText(mchange_tv1);
			// String concatenation, so a value of 0 shows as "+0" and a negative value shows as
			// "+-5".
			changefentwo_tv1.setText("+" + mPointScan);
			// The first row is clickable only for this exact text. Any other text leaves it
			// disabled, with grey label text (0xff8a8a8a) and white points text.
			if (mchange_tv1.equals("领取学分")) {
				changetwo_lay1.setEnabled(true);
				changefentwo_tv1.setBackgroundResource(R.drawable.red_round);
				// 领取学分
				changetwo_lay1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Disabling the row first means a second tap is ignored while the progress
						// bar stands in for the hidden label and points.
						changetwo_lay1.setEnabled(false);
						prochange.setVisibility(View.VISIBLE);
						changetwo_tv1.setVisibility(View.GONE);
						changefentwo_tv1.setVisibility(View.GONE);

					}
				});
			} else {
				changetwo_lay1.setEnabled(false);
				changetwo_tv1.setTextColor(0xff8a8a8a);
				changefentwo_tv1.setTextColor(0xffffffff);
			}
			// When there is no second label the whole second row is hidden, so mDrugPointScan is
			// never shown.
			if (TextUtils.isEmpty(mchange_tv2)) {
				changetwo_lay2.setVisibility(View.GONE);
			} else {
				changetwo_lay2.setVisibility(View.VISIBLE);
				changetwo_lay2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

					}
				});
				changetwo_tv2.setText(mchange_tv2);
				changefentwo_tv2.setText("+" + mDrugPointScan);
			}

		} else if (mmedalDialogShow) {
			if (examBoo == true) {
				lay_thinkdialog3.setVisibility(View.VISIBLE);
				medal_layout.setVisibility(View.VISIBLE);
				imagelay.setVisibility(View.GONE);
				layout3.setVisibility(View.GONE);
				textView5.setText(mMedalTitle);
				// imageView5 gets the image from pic. The listener records the loaded URI in the
				// view's tag so a repeat load of the same URI skips the placeholder.
				ImageLoader.getInstance().displayImage(pic, imageView5,
						mOptions, new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri,
									View view) {
								// The tag holds the URI from the last finished load. If it
								// matches, the image already showing is kept; otherwise the loader
								// drawable is shown until loading ends.
								String tag_id = (String) view.getTag();
								if (!TextUtils.isEmpty(tag_id)
										&& tag_id.equals(imageUri)) {

								} else {
									((ImageView) view)
											.setImageResource(R.drawable.loader);
								}
							}

							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {
							}

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								// Storing the URI here is what allows onLoadingStarted to
								// recognise a reload of the same image.
								view.setTag(imageUri);
							}

							@Override
							public void onLoadingCancelled(String imageUri,
									View view) {
							}
						});
				// The same tag-based placeholder handling as above, applied to tanpic and the
				// rounded img_thinkpic3.
				ImageLoader.getInstance().displayImage(tanpic, img_thinkpic3,
						mOptions, new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri,
									View view) {
								String tag_id = (String) view.getTag();
								if (!TextUtils.isEmpty(tag_id)
										&& tag_id.equals(imageUri)) {

								} else {
									((ImageView) view)
											.setImageResource(R.drawable.loader);
								}
							}

							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {
							}

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								view.setTag(imageUri);

							}

							@Override
							public void onLoadingCancelled(String imageUri,
									View view) {
							}
						});

				change_lay23 = (LinearLayout) findViewById(R.id.change_lay23);
				change_lay23.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismiss();
					}
				});
			} else {
				// 奖牌对话框
				lay_thinkdialog3.setVisibility(View.VISIBLE);
				medal_layout.setVisibility(View.VISIBLE);
				imagelay.setVisibility(View.VISIBLE);
				layout3.setVisibility(View.VISIBLE);

				// imageView1 gets the same drawable for every rank. imageView2 to imageView4 use
				// the dl_ variants as follows: all three at rank 3, the first two at rank 2, only
				// the first at rank 1, and none for any other rank.
				imageView1.setImageResource(R.drawable.wdl);

				if (rank == 3) {
					// 用户已获得的等级图标
					imageView2.setImageResource(R.drawable.dl_t);
					imageView3.setImageResource(R.drawable.dl_y);
					imageView4.setImageResource(R.drawable.dl_j);
				} else if (rank == 2) {
					imageView2.setImageResource(R.drawable.dl_t);
					imageView3.setImageResource(R.drawable.dl_y);
					imageView4.setImageResource(R.drawable.wdl_j);

				} else if (rank == 1) {
					imageView2.setImageResource(R.drawable.dl_t);
					imageView3.setImageResource(R.drawable.wdi_y);
					imageView4.setImageResource(R.drawable.wdl_j);
				} else {
					imageView2.setImageResource(R.drawable.wdl_t);
					imageView3.setImageResource(R.drawable.wdi_y);
					imageView4.setImageResource(R.drawable.wdl_j);
				}
				// The label under the start of the bar is always "0". textView2 to textView4 are
				// set per title below, to match the thresholds given to rankView.
				textView1.setText("0");

				change_lay23 = (LinearLayout) findViewById(R.id.change_lay23);
				change_lay23.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismiss();
					}
				});

				// All six labels get the same total. rankView then shows at most one of them,
				// based on rank and on how wide the current segment is.
				text_bfb1.setText(num + "");
				text_bfb2.setText(num + "");
				text_bfb3.setText(num + "");

				text_bfb11.setText(num + "");
				text_bfb21.setText(num + "");
				text_bfb31.setText(num + "");

				textView5.setText(mMedalTitle);

				// Each known title sets the images for the current rank, the caption, the three
				// tier labels, and the matching thresholds for rankView. A title that matches none
				// of them sets no images or labels and skips rankView, leaving the bar segments at
				// their layout sizes.
				if (mMedalTitle.equals("三好学生")) {
					if (rank == 3) {
						img_thinkpic3.setImageResource(R.drawable.shxs_03);
						imageView5.setImageResource(R.drawable.shxs_3);
					} else if (rank == 2) {
						img_thinkpic3.setImageResource(R.drawable.shxs_02);
						imageView5.setImageResource(R.drawable.shxs_2);
					} else if (rank == 1) {
						img_thinkpic3.setImageResource(R.drawable.shxs_01);
						imageView5.setImageResource(R.drawable.shxs_1);
					} else {
						img_thinkpic3.setImageResource(R.drawable.shxs_00);
						imageView5.setImageResource(R.drawable.shxs_0);
					}
					tv_thinkcon3.setText("累计获得学分");
					textView2.setText("1万");
					textView3.setText("5万");
					textView4.setText("10万");
					// The thresholds are the numeric forms of the labels above: 1万 is 10000, 5万 is
					// 50000 and 10万 is 100000.
					rankView(10000, 50000, 100000);
				} else if (mMedalTitle.equals("播音主持")) {
					if (rank == 3) {
						img_thinkpic3.setImageResource(R.drawable.byzc_03);
						imageView5.setImageResource(R.drawable.byzc_3);
					} else if (rank == 2) {
						img_thinkpic3.setImageResource(R.drawable.byzc_02);
						imageView5.setImageResource(R.drawable.byzc_2);
					} else if (rank == 1) {
						img_thinkpic3.setImageResource(R.drawable.byzc_01);
						imageView5.setImageResource(R.drawable.byzc_1);
					} else {
						img_thinkpic3.setImageResource(R.drawable.byzc_00);
						imageView5.setImageResource(R.drawable.byzc_0);
					}
					tv_thinkcon3.setText("开口说满分次数");
					textView2.setText("10次");
					textView3.setText("50次");
					textView4.setText("100次");
					rankView(10, 50, 100);
				} else if (mMedalTitle.equals("晒单狂魔")) {
					if (rank == 3) {
						img_thinkpic3.setImageResource(R.drawable.sdkm_03);
						imageView5.setImageResource(R.drawable.sdkm_3);
					} else if (rank == 2) {
						img_thinkpic3.setImageResource(R.drawable.sdkm_02);
						imageView5.setImageResource(R.drawable.sdkm_2);
					} else if (rank == 1) {
						img_thinkpic3.setImageResource(R.drawable.sdkm_01);
						imageView5.setImageResource(R.drawable.sdkm_1);
					} else {
						img_thinkpic3.setImageResource(R.drawable.sdkm_00);
						imageView5.setImageResource(R.drawable.sdkm_0);
					}
					tv_thinkcon3.setText("拍小票张数");
					textView2.setText("100张");
					textView3.setText("500张");
					textView4.setText("1000张");
					rankView(100, 500, 1000);
				} else if (mMedalTitle.equals("药信组长")) {
					if (rank == 3) {
						img_thinkpic3.setImageResource(R.drawable.yxzz_03);
						imageView5.setImageResource(R.drawable.yxzz_3);
					} else if (rank == 2) {
						img_thinkpic3.setImageResource(R.drawable.yxzz_02);
						imageView5.setImageResource(R.drawable.yxzz_2);
					} else if (rank == 1) {
						img_thinkpic3.setImageResource(R.drawable.yxzz_01);
						imageView5.setImageResource(R.drawable.yxzz_1);
					} else {
						img_thinkpic3.setImageResource(R.drawable.yxzz_00);
						imageView5.setImageResource(R.drawable.yxzz_0);
					}
					tv_thinkcon3.setText("邀请店员数");
					textView2.setText("5人");
					textView3.setText("20人");
					textView4.setText("50人");
					rankView(5, 20, 50);
				} else if (mMedalTitle.equals("高产作家")) {
					if (rank == 3) {
						img_thinkpic3.setImageResource(R.drawable.gczj_03);
						imageView5.setImageResource(R.drawable.gczj_3);
					} else if (rank == 2) {
						img_thinkpic3.setImageResource(R.drawable.gczj_02);
						imageView5.setImageResource(R.drawable.gczj_2);
					} else if (rank == 1) {
						img_thinkpic3.setImageResource(R.drawable.gczj_01);
						imageView5.setImageResource(R.drawable.gczj_1);
					} else {
						img_thinkpic3.setImageResource(R.drawable.gczj_00);
						imageView5.setImageResource(R.drawable.gczj_0);
					}
					tv_thinkcon3.setText("社区发帖数");
					textView2.setText("10篇");
					textView3.setText("50篇");
					textView4.setText("100篇");
					rankView(10, 50, 100);
				} else if (mMedalTitle.equals("评论家")) {
					if (rank == 3) {
						img_thinkpic3.setImageResource(R.drawable.plj_03);
						imageView5.setImageResource(R.drawable.plj_3);
					} else if (rank == 2) {
						img_thinkpic3.setImageResource(R.drawable.plj_02);
						imageView5.setImageResource(R.drawable.plj_2);
					} else if (rank == 1) {
						img_thinkpic3.setImageResource(R.drawable.plj_01);
						imageView5.setImageResource(R.drawable.plj_1);
					} else {
						img_thinkpic3.setImageResource(R.drawable.plj_00);
						imageView5.setImageResource(R.drawable.plj_0);
					}
					tv_thinkcon3.setText("社区评论数");
					textView2.setText("10篇");
					textView3.setText("50篇");
					textView4.setText("100篇");
					rankView(10, 50, 100);
				} else if (mMedalTitle.equals("社区文豪")) {
					if (rank == 3) {
						img_thinkpic3.setImageResource(R.drawable.sqwh_03);
						imageView5.setImageResource(R.drawable.sqwh_3);
					} else if (rank == 2) {
						img_thinkpic3.setImageResource(R.drawable.sqwh_02);
						imageView5.setImageResource(R.drawable.sqwh_2);
					} else if (rank == 1) {
						img_thinkpic3.setImageResource(R.drawable.sqwh_01);
						imageView5.setImageResource(R.drawable.sqwh_1);
					} else {
						img_thinkpic3.setImageResource(R.drawable.sqwh_00);
						imageView5.setImageResource(R.drawable.sqwh_0);
					}
					tv_thinkcon3.setText("社区获得打赏学分");
					textView2.setText("100分");
					textView3.setText("200分");
					textView4.setText("500分");
					rankView(100, 200, 500);
				} else if (mMedalTitle.equals("乐善好施")) {
					if (rank == 3) {
						img_thinkpic3.setImageResource(R.drawable.lshs_03);
						imageView5.setImageResource(R.drawable.lshs_3);
					} else if (rank == 2) {
						img_thinkpic3.setImageResource(R.drawable.lshs_02);
						imageView5.setImageResource(R.drawable.lshs_2);
					} else if (rank == 1) {
						img_thinkpic3.setImageResource(R.drawable.lshs_01);
						imageView5.setImageResource(R.drawable.lshs_1);
					} else {
						img_thinkpic3.setImageResource(R.drawable.lshs_00);
						imageView5.setImageResource(R.drawable.lshs_0);
					}
					tv_thinkcon3.setText("社区打赏学分");
					textView2.setText("50分");
					textView3.setText("100分");
					textView4.setText("200分");
					rankView(50, 100, 200);
				} else if (mMedalTitle.equals("点赞圣手")) {
					if (rank == 3) {
						img_thinkpic3.setImageResource(R.drawable.tk_jin);
						imageView5.setImageResource(R.drawable.imagejin);
					} else if (rank == 2) {
						img_thinkpic3.setImageResource(R.drawable.tk_yin);
						imageView5.setImageResource(R.drawable.imageyin);
					} else if (rank == 1) {
						img_thinkpic3.setImageResource(R.drawable.tk_tong);
						imageView5.setImageResource(R.drawable.imagetong);
					} else {
						img_thinkpic3.setImageResource(R.drawable.tk_wdl);
						imageView5.setImageResource(R.drawable.notk);
					}
					tv_thinkcon3.setText("社区点赞次数 ");
					textView2.setText("10次");
					textView3.setText("50次");
					textView4.setText("100次");
					rankView(10, 50, 100);
				} else if (mMedalTitle.equals("服务明星")) {
					if (rank == 3) {
						img_thinkpic3.setImageResource(R.drawable.fwmx_03);
						imageView5.setImageResource(R.drawable.fwmx_3);
					} else if (rank == 2) {
						img_thinkpic3.setImageResource(R.drawable.fwmx_02);
						imageView5.setImageResource(R.drawable.fwmx_2);
					} else if (rank == 1) {
						img_thinkpic3.setImageResource(R.drawable.fwmx_01);
						imageView5.setImageResource(R.drawable.fwmx_1);
					} else {
						img_thinkpic3.setImageResource(R.drawable.fwmx_00);
						imageView5.setImageResource(R.drawable.fwmx_0);
					}
					tv_thinkcon3.setText("邀请顾客数");
					textView2.setText("5人");
					textView3.setText("20人");
					textView4.setText("50人");
					rankView(5, 20, 50);
				} else if (mMedalTitle.equals("药信土豪")) {
					if (rank == 3) {
						img_thinkpic3.setImageResource(R.drawable.yxth_03);
						imageView5.setImageResource(R.drawable.yxth_3);
					} else if (rank == 2) {
						img_thinkpic3.setImageResource(R.drawable.yxth_02);
						imageView5.setImageResource(R.drawable.yxth_2);
					} else if (rank == 1) {
						img_thinkpic3.setImageResource(R.drawable.yxth_01);
						imageView5.setImageResource(R.drawable.yxth_1);
					} else {
						img_thinkpic3.setImageResource(R.drawable.yxth_00);
						imageView5.setImageResource(R.drawable.yxth_0);
					}
					tv_thinkcon3.setText("兑换金额");
					textView2.setText("100元");
					textView3.setText("200元");
					textView4.setText("500元");
					rankView(100, 200, 500);
				}
			}// else end
		} else {
			// 可替换对话框
			lay_thinkdialog3.setVisibility(View.GONE);
			medal_layout.setVisibility(View.GONE);
			lay_thinkdialog.setVisibility(View.VISIBLE);
			lay_thinkdialogtwo.setVisibility(View.GONE);
			lay_thinkdialogtwo2.setVisibility(View.GONE);

			// With no URL the progress layout stays hidden and the local resource is used.
			// Otherwise the progress layout is shown at once, before ImageLoader reports that
			// loading has started.
			if (TextUtils.isEmpty(mImgUrl)) {
				progressbarLayout.setVisibility(View.GONE);
				img_thinkpic.setImageResource(img_change);
			} else {
				progressbarLayout.setVisibility(View.VISIBLE);

				// The listener hides the progress layout when loading succeeds or fails. A
				// cancelled load leaves it as it was.
				ImageLoader.getInstance().displayImage(mImgUrl, img_thinkpic,
						mOptions, new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri,
									View view) {
								progressbarLayout.setVisibility(View.VISIBLE);
							}

							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {
								progressbarLayout.setVisibility(View.GONE);
							}

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								view.setTag(imageUri);
								progressbarLayout.setVisibility(View.GONE);
							}

							@Override
							public void onLoadingCancelled(String imageUri,
									View view) {

							}
						});

			}
			tv_thinktitle.setText(mtv_thinktitle);
			tv_thinkcon.setText(mtv_thinkcon);

			// The three recognised texts each get a handler that only dismisses. Any other
			// non-empty text makes the row visible but attaches no listener in this code.
			if (!TextUtils.isEmpty(mchange_tv1)) {
				change_tv1.setText(mchange_tv1);
				change_lay1.setVisibility(View.VISIBLE);
				if (mchange_tv1.equals("扫码商品列表")) {
					change_lay1.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							dismiss();
						}
					});
				} else if (mchange_tv1.equals("查看药理药嘱")) {
					change_lay1.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dismiss();
						}
					});
				} else if (mchange_tv1.equals("马上去扫码")) {
					change_lay1.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dismiss();
						}
					});
				}
			} else {
				change_lay1.setVisibility(View.GONE);
			}

			// The second row dismisses the dialog for any non-empty label.
			if (!TextUtils.isEmpty(mchange_tv2)) {
				change_lay2.setVisibility(View.VISIBLE);
				change_tv2.setText(mchange_tv2);
				change_lay2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismiss();
					}
				});
			} else {
				change_lay2.setVisibility(View.GONE);
			}

		}// else end

	}

	// 根据等级和累计数值设置进度条长度和数值标签
	public void rankView(int tier1, int tier2, int tier3) {
		// view11, view22 and view33 are the three tier segments, each 2dp high and 49dp wide when
		// full. A partial segment is (progress within tier) * 49 / (tier span), computed in
		// integer dp before dip2px scales it to pixels. For example, with rank 1, tiers 10, 50,
		// 100 and num 30: num1 = 20, num2 = 40, and 980 / 40 truncates to 24dp for view22. view11
		// is full and view33 is 0.
		ViewGroup.LayoutParams para = view11.getLayoutParams();
		ViewGroup.LayoutParams para1 = view22.getLayoutParams();
		ViewGroup.LayoutParams para2 = view33.getLayoutParams();
		// 每段进度条满长49dp
		if (rank == 3) {
			textView5.setTextColor(0xff000000);
			textView5.setBackgroundResource(R.drawable.medal_round_j);

			para.height = UtilsTool.dip2px(2, UtilsTool.applicationContext);
			para.width = UtilsTool.dip2px(49, UtilsTool.applicationContext);
			view11.setLayoutParams(para);

			para1.height = UtilsTool.dip2px(2, UtilsTool.applicationContext);
			para1.width = UtilsTool.dip2px(49, UtilsTool.applicationContext);
			view22.setLayoutParams(para1);

			para2.height = UtilsTool.dip2px(2, UtilsTool.applicationContext);
			para2.width = UtilsTool.dip2px(49, UtilsTool.applicationContext);
			view33.setLayoutParams(para2);

			text_bfb1.setVisibility(View.GONE);
			text_bfb2.setVisibility(View.GONE);
			text_bfb3.setVisibility(View.GONE);

			text_bfb11.setVisibility(View.GONE);
			text_bfb21.setVisibility(View.GONE);
			text_bfb31.setVisibility(View.GONE);
		} else if (rank == 2) {
			textView5.setTextColor(0xff000000);
			textView5.setBackgroundResource(R.drawable.medal_round_y);
			// The rank-2 segment spans tier2 to tier3. For example, with tiers 100, 500, 1000 and
			// num 900: 400 * 49 / 500 = 39dp.
			int num1 = num - tier2;
			int num2 = tier3 - tier2;
			// A total exactly at the tier start means an empty segment, so no value label is
			// shown.
			if (num == tier2) {
				text_bfb1.setVisibility(View.GONE);
				text_bfb2.setVisibility(View.GONE);
				text_bfb3.setVisibility(View.GONE);

				text_bfb11.setVisibility(View.GONE);
				text_bfb21.setVisibility(View.GONE);
				text_bfb31.setVisibility(View.GONE);
			} else if (UtilsTool.dip2px(num1 * 49 / num2,
					UtilsTool.applicationContext) < UtilsTool.dip2px(24,
					UtilsTool.applicationContext)) {
				text_bfb1.setVisibility(View.GONE);
				text_bfb2.setVisibility(View.GONE);
				text_bfb3.setVisibility(View.GONE);

				text_bfb11.setVisibility(View.GONE);
				text_bfb21.setVisibility(View.GONE);
				text_bfb31.setVisibility(View.VISIBLE);
			} else {
				text_bfb1.setVisibility(View.GONE);
				text_bfb2.setVisibility(View.GONE);
				text_bfb3.setVisibility(View.VISIBLE);

				text_bfb11.setVisibility(View.GONE);
				text_bfb21.setVisibility(View.GONE);
				text_bfb31.setVisibility(View.GONE);
			}
			text_bfb3.setText(num + "");

			para.height = UtilsTool.dip2px(2, UtilsTool.applicationContext);
			para.width = UtilsTool.dip2px(49, UtilsTool.applicationContext);
			view11.setLayoutParams(para);

			para1.height = UtilsTool.dip2px(2, UtilsTool.applicationContext);
			para1.width = UtilsTool.dip2px(49, UtilsTool.applicationContext);
			view22.setLayoutParams(para1);

			para2.height = UtilsTool.dip2px(2, UtilsTool.applicationContext);
			// num1 * 49 is calculated in int before dividing, so the fraction is truncated toward
			// zero, not rounded.
			para2.width = UtilsTool.dip2px(num1 * 49 / num2,
					UtilsTool.applicationContext);
			view33.setLayoutParams(para2);

		} else if (rank == 1) {
			textView5.setTextColor(0xff000000);
			textView5.setBackgroundResource(R.drawable.medal_round_t);
			text_bfb2.setText(num + "");
			// The rank-1 segment spans tier1 to tier2. view11 is drawn full and view33 empty.
			int num1 = num - tier1;
			int num2 = tier2 - tier1;

			// Same rule as rank 2, applied to text_bfb21 and text_bfb2. For example, with tiers 5,
			// 20, 50 and num 8: 3 * 49 / 15 = 9dp, which is under 24dp, so text_bfb21 is shown.
			if (num == tier1) {
				text_bfb1.setVisibility(View.GONE);
				text_bfb2.setVisibility(View.GONE);
				text_bfb3.setVisibility(View.GONE);

				text_bfb11.setVisibility(View.GONE);
				text_bfb21.setVisibility(View.GONE);
				text_bfb31.setVisibility(View.GONE);
			} else if (UtilsTool.dip2px(num1 * 49 / num2,
					UtilsTool.applicationContext) < UtilsTool.dip2px(24,
					UtilsTool.applicationContext)) {
				text_bfb1.setVisibility(View.GONE);
				text_bfb2.setVisibility(View.GONE);
				text_bfb3.setVisibility(View.GONE);

				text_bfb11.setVisibility(View.GONE);
				text_bfb21.setVisibility(View.VISIBLE);
				text_bfb31.setVisibility(View.GONE);
			} else {
				text_bfb1.setVisibility(View.GONE);
				text_bfb2.setVisibility(View.VISIBLE);
				text_bfb3.setVisibility(View.GONE);

				text_bfb11.setVisibility(View.GONE);
				text_bfb21.setVisibility(View.GONE);
				text_bfb31.setVisibility(View.GONE);
			}

			para.height = UtilsTool.dip2px(2, UtilsTool.applicationContext);
			para.width = UtilsTool.dip2px(49, UtilsTool.applicationContext);
			view11.setLayoutParams(para);

			para1.height = UtilsTool.dip2px(2, UtilsTool.applicationContext);
			para1.width = UtilsTool.dip2px(num1 * 49 / num2,
					UtilsTool.applicationContext);
			view22.setLayoutParams(para1);

			para2.height = UtilsTool.dip2px(2, UtilsTool.applicationContext);
			para2.width = UtilsTool.dip2px(0, UtilsTool.applicationContext);
			view33.setLayoutParams(para2);
		} else {
			// Below rank 1, only view11 is filled, in proportion num / tier1. The label switch
			// uses the same 24dp rule with text_bfb11 and text_bfb1.
			textView5.setTextColor(0xff8a8a8a);
			textView5.setBackgroundResource(R.drawable.medal_round_no);
			if (num == 0) {
				text_bfb1.setVisibility(View.GONE);
				text_bfb2.setVisibility(View.GONE);
				text_bfb3.setVisibility(View.GONE);

				text_bfb11.setVisibility(View.GONE);
				text_bfb21.setVisibility(View.GONE);
				text_bfb31.setVisibility(View.GONE);
			} else if (UtilsTool.dip2px(Math.round(num * 49 / tier1),
					UtilsTool.applicationContext) < UtilsTool.dip2px(24,
					UtilsTool.applicationContext)) {
				text_bfb1.setVisibility(View.GONE);
				text_bfb2.setVisibility(View.GONE);
				text_bfb3.setVisibility(View.GONE);

				text_bfb11.setVisibility(View.VISIBLE);
				text_bfb21.setVisibility(View.GONE);
				text_bfb31.setVisibility(View.GONE);
			} else {
				text_bfb1.setVisibility(View.VISIBLE);
				text_bfb2.setVisibility(View.GONE);
				text_bfb3.setVisibility(View.GONE);

				text_bfb11.setVisibility(View.GONE);
				text_bfb21.setVisibility(View.GONE);
				text_bfb31.setVisibility(View.GONE);
			}

			para.height = UtilsTool.dip2px(2, UtilsTool.applicationContext);
			para.width = UtilsTool.dip2px(Math.round(num * 49 / tier1),
					UtilsTool.applicationContext);
			view11.setLayoutParams(para);

			para1.height = UtilsTool.dip2px(2, UtilsTool.applicationContext);
			para1.width = UtilsTool.dip2px(0, UtilsTool.applicationContext);
			view22.setLayoutParams(para1);

			para2.height = UtilsTool.dip2px(2, UtilsTool.applicationContext);
			para2.width = UtilsTool.dip2px(0, UtilsTool.applicationContext);
			view33.setLayoutParams(para2);
		}
	}

	/**
	 * The dialog is dismissed before the base handler runs. The platform Dialog handler only
	 * cancels when the dialog is cancelable, so Back closes it either way.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onBackPressed() {
		this.dismiss();
		super.onBackPressed();
	}

}
