/*
 * Shows one popup dialog in one of three layouts picked from constructor flags: a scan-result
 * panel with a points-claim button and an optional receipt-photo button, a medal panel with a
 * three-tier progress bar, or a plain message with an image and up to two action buttons. Every
 * constructor that calls init first stores its arguments in fields, then inflates the same layout,
 * so those fields must be set before init reads them. In the scan panel, the claim button calls
 * postScanPoint, which posts the scan code, user id and app version; on success it plays a frame
 * animation and switches the button to its claimed look. The medal panel calls rankView, which
 * sizes three bar segments from rank, num and the medal's three thresholds. Back presses and the
 * scan panel's two close areas dismiss the dialog and call back into the hosting WebActivity when
 * one was given.
 */
package com.solrenix.newapp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;
import com.pellenia.PersonalActivity;
import com.pellenia.tool.Http;
import com.pellenia.view.RoundAngleImageView;
import com.zxing.activity.CaptureActivity;

/**
 * Each constructor that takes a host sets exactly one of the host activity fields below, so at
 * most one is non-null. Each click handler calls the host field that its branch expects.
 */
public class ThinkChangeDialog extends Dialog {
	private int roundWidth = 2;
	/**
	 * Thickness in dp of every progress-bar segment. rankView passes it through Utils.dip2px for
	 * each of the three segments.
	 */
	private int roundHeight = 2;// 矩形条的厚度（粗细）

	/**
	 * mthinkDialogShow selects the scan panel only while mmedalDialogShow is false.
	 * mmedalDialogShow is set only by the MedalActivity and PersonalActivity constructors.
	 * examBoo, when true, makes the medal panel load pic and tanpic from URLs instead of bundled
	 * drawables.
	 */
	private boolean mthinkDialogShow = false;
	private boolean mmedalDialogShow = false;
	private boolean examBoo = false;
	/**
	 * Drawable resource id shown in the image view. The default panel uses it only when mImgUrl is
	 * empty.
	 */
	private int img_change = 0;// 下面两行分别为图和文字
	private String mtv_thinktitle = "";
	private String mtv_thinkcon = "";
	private String mchange_tv1 = "";// 上面为改变后的
	private String mchange_tv2 = "";// 下面为改变后的
	private LinearLayout lay_thinkdialog, change_lay1, change_lay2,
			change_lay23, medal_layout;
	private TextView change_tv1, change_tv2, tv_thinkcon, tv_thinktitle,
			tv_thinkcon3, textView1, textView2, textView3, textView4;
	private SpeechActivity mSpeechActivity;
	private TicketActivity mTicketActivity;
	private CaptureActivity mActivity;
	/**
	 * rank 3, 2 and 1 are the gold, silver and bronze tiers, and any other value means unearned.
	 * num is the user's current count; it is written into the bar labels and sets the filled bar
	 * length.
	 */
	private int rank = 0, num = 0;
	private ImageView img_thinkpic, imageView1, imageView2, imageView3,
			imageView4, imageView5;
	private TextView textView5;
	private RoundAngleImageView img_thinkpic3;
	private RelativeLayout imagelay;

	private ExamRuleActivity mExamRuleActivity;
	/**
	 * pic and tanpic are the image URLs that the examBoo medal sub-branch loads into imageView5
	 * and img_thinkpic3.
	 */
	private String exam_id = "", type = "", pic = "", tanpic = "";

	/**
	 * When non-empty, the default panel loads its picture from this URL instead of the img_change
	 * resource. Only the String-image constructors set it.
	 */
	private String mImgUrl = "";
	private ThinkChangeSPActivity mThinkChangeSPActivity;
	private LinearLayout progressbarLayout, progressbarLayout2;// 进度View

	private MedalActivity medalActivity;
	private String mMedalTitle = "";

	private WebActivity mWebActivity;// 正常的

	private ImageView img_thinkpictwo;
	private TextView tv_thinktitletwo, changetwo_tv1, changetwo_tv2,
			changefentwo_tv1, changefentwo_tv2, saomadia_text, rankdia_text;
	private RelativeLayout lay_thinkdialogtwo2;// 总布局
	private RelativeLayout rankdia_layout, saomadia_lay, layout3;
	private LinearLayout lay_thinkdialogtwo, diaBottom, changetwo_lay1,
			changetwo_lay2;// 拍照领学分显示内容
	private ProgressBar prochange;
	/**
	 * Point amounts shown as "+N" on the first and second scan-panel buttons. mPointScan is also
	 * the number flashed in the success animation.
	 */
	private int mPointScan = 0;
	private int mDrugPointScan = 0;
	private PersonalActivity mPersonalActivity;

	private String mData = "";
	private String mScanCode = "";
	/**
	 * Stays -1 for constructors that don't take a drug id. postScanPoint then sends "-1" as
	 * drug_id.
	 */
	private int drugidScan = -1;

	/**
	 * Only sets the content view and never calls init. No views are bound, no branch is chosen and
	 * no listeners are attached.
	 */
	public ThinkChangeDialog(Context context) {
		super(context);
		setContentView(R.layout.thinkchangedialog);
	}

	/**
	 * The int img_change leaves mImgUrl empty, so the default panel shows the bundled drawable
	 * instead of loading a URL.
	 */
	public ThinkChangeDialog(ExamRuleActivity context, int theme,
			boolean dialogthinkShow, String tv_thinktitle, String tv_thinkcon,
			String change_tv1, String change_tv2, int img_change) {
		super(context, theme);
		this.mExamRuleActivity = context;
		this.img_change = img_change;
		this.mtv_thinktitle = tv_thinktitle;
		this.mtv_thinkcon = tv_thinkcon;
		this.mchange_tv1 = change_tv1;
		this.mchange_tv2 = change_tv2;
		this.mthinkDialogShow = dialogthinkShow;
		setContentView(R.layout.thinkchangedialog);
		init();
	}

	public ThinkChangeDialog(SpeechActivity context, int theme,
			boolean dialogthinkShow, String tv_thinktitle, String tv_thinkcon,
			String change_tv1, String change_tv2, int img_change) {
		super(context, theme);
		this.mSpeechActivity = context;
		this.img_change = img_change;
		this.mtv_thinktitle = tv_thinktitle;
		this.mtv_thinkcon = tv_thinkcon;
		this.mchange_tv1 = change_tv1;
		this.mchange_tv2 = change_tv2;
		this.mthinkDialogShow = dialogthinkShow;
		setContentView(R.layout.thinkchangedialog);
		init();
	}

	/**
	 * Here the last argument is an image URL. It is stored in mImgUrl, and the default panel loads
	 * it with ImageLoader.
	 */
	public ThinkChangeDialog(ThinkChangeSPActivity context, int theme,
			boolean dialogthinkShow, String tv_thinktitle, String tv_thinkcon,
			String change_tv1, String change_tv2, String img_change) {
		super(context, theme);
		this.mThinkChangeSPActivity = context;
		this.mImgUrl = img_change;
		this.mtv_thinktitle = tv_thinktitle;
		this.mtv_thinkcon = tv_thinkcon;
		this.mchange_tv1 = change_tv1;
		this.mchange_tv2 = change_tv2;
		this.mthinkDialogShow = dialogthinkShow;
		setContentView(R.layout.thinkchangedialog);
		init();
	}

	/**
	 * The theme argument is not used: this constructor always passes R.style.ThinkDialog to the
	 * superclass. The img_change string is stored as mImgUrl.
	 */
	public ThinkChangeDialog(CaptureActivity context, int theme,
			boolean dialogthinkShow, String tv_thinktitle, String tv_thinkcon,
			String change_tv1, String change_tv2, String img_change) {
		super(context, R.style.ThinkDialog);
		this.mActivity = context;
		this.mImgUrl = img_change;
		this.mtv_thinktitle = tv_thinktitle;
		this.mtv_thinkcon = tv_thinkcon;
		this.mchange_tv1 = change_tv1;
		this.mchange_tv2 = change_tv2;
		this.mthinkDialogShow = dialogthinkShow;
		setContentView(R.layout.thinkchangedialog);
		init();
	}

	public ThinkChangeDialog(TicketActivity context, int theme,
			boolean dialogthinkShow, String tv_thinktitle, String tv_thinkcon,
			String change_tv1, String change_tv2, int img_change) {
		super(context, theme);
		this.mTicketActivity = context;
		this.img_change = img_change;
		this.mtv_thinktitle = tv_thinktitle;
		this.mtv_thinkcon = tv_thinkcon;
		this.mchange_tv1 = change_tv1;
		this.mchange_tv2 = change_tv2;
		this.mthinkDialogShow = dialogthinkShow;
		setContentView(R.layout.thinkchangedialog);
		init();
	}

	/**
	 * Sets only the medal flag and leaves mthinkDialogShow false. A true dialogthinkShow routes
	 * init to the medal panel, and false falls through to the default panel.
	 */
	public ThinkChangeDialog(MedalActivity context, int theme,
			boolean dialogthinkShow, String MedalTitle, int rank, int num) {
		super(context, theme);
		this.medalActivity = context;
		this.mmedalDialogShow = dialogthinkShow;
		this.mMedalTitle = MedalTitle;
		this.rank = rank;
		this.num = num;
		setContentView(R.layout.thinkchangedialog);
		init();
	}

	public ThinkChangeDialog(PersonalActivity context, int theme,
			boolean dialogthinkShow, String MedalTitle, int rank, int num) {
		super(context, theme);
		this.mPersonalActivity = context;
		this.mmedalDialogShow = dialogthinkShow;
		this.mMedalTitle = MedalTitle;
		this.rank = rank;
		this.num = num;
		setContentView(R.layout.thinkchangedialog);
		init();
	}

	/**
	 * This is the only constructor that sets mWebActivity. The scan panel's close areas and
	 * receipt button call that field.
	 */
	public ThinkChangeDialog(WebActivity context, int theme,
			boolean dialogthinkShow, String tv_thinktitle, String tv_thinkcon,
			String change_tv1, String change_tv2, int img_change,
			int mpointscan, int mDrugpointscan, String scancode, int drugid) {
		super(context, theme);
		this.mWebActivity = context;
		this.img_change = img_change;
		this.mtv_thinktitle = tv_thinktitle;
		this.mtv_thinkcon = tv_thinkcon;
		this.mchange_tv1 = change_tv1;
		this.mchange_tv2 = change_tv2;
		this.mthinkDialogShow = dialogthinkShow;
		this.mPointScan = mpointscan;
		this.mDrugPointScan = mDrugpointscan;
		this.mScanCode = scancode;
		this.drugidScan = drugid;
		setContentView(R.layout.thinkchangedialog);
		init();
	}

	/**
	 * Same as the WebActivity variant plus mData, which the drug-info button in the default panel
	 * forwards to Utils.openUrlScan.
	 */
	public ThinkChangeDialog(CaptureActivity context, int theme,
			boolean dialogthinkShow, String tv_thinktitle, String tv_thinkcon,
			String change_tv1, String change_tv2, int img_change,
			int mpointscan, int mDrugpointscan, String scancode, int drugid,
			String data) {
		super(context, theme);
		this.mActivity = context;
		this.img_change = img_change;
		this.mtv_thinktitle = tv_thinktitle;
		this.mtv_thinkcon = tv_thinkcon;
		this.mchange_tv1 = change_tv1;
		this.mchange_tv2 = change_tv2;
		this.mthinkDialogShow = dialogthinkShow;
		this.mPointScan = mpointscan;
		this.mDrugPointScan = mDrugpointscan;
		this.mScanCode = scancode;
		this.drugidScan = drugid;
		this.mData = data;
		setContentView(R.layout.thinkchangedialog);
		init();
	}

	private DisplayImageOptions mOptions;

	private void init() {

		// Images are cached in memory and on disk and decoded as RGB_565, which uses two bytes per
		// pixel instead of four. resetViewBeforeLoading(false) keeps whatever the view already
		// shows until the new bitmap arrives.
		mOptions = new DisplayImageOptions.Builder()
				.resetViewBeforeLoading(false).cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();

		// The stored user id defaults to an empty string when absent. postScanPoint sends it as
		// member_phone, together with mVersion.
		SharedPreferences sp = this.getContext().getSharedPreferences("userid",
				Activity.MODE_PRIVATE);
		mUserName = sp.getString("userid", "");
		mVersion = Utils.getVersion(getContext());
		// One layout holds all three panels, so every view is looked up whatever the branch. Each
		// branch then shows or hides its own containers.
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
		progressbarLayout = (LinearLayout) findViewById(R.id.progressbarLayout);// 进度View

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
		progressbarLayout2 = (LinearLayout) findViewById(R.id.progressbarLayout2);// 进度View
		prochange = (ProgressBar) findViewById(R.id.prochange);// 中间广告牌转圈转转

		medal_layout = (LinearLayout) findViewById(R.id.medal_layout);
		img_thinkpic3 = (RoundAngleImageView) findViewById(R.id.img_thinkpic3);
		imagelay = (RelativeLayout) findViewById(R.id.imagelay);
		layout3 = (RelativeLayout) findViewById(R.id.layout3);
		textView5 = (TextView) findViewById(R.id.textView5);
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
		change_lay23 = (LinearLayout) findViewById(R.id.change_lay23);// 奖章的View
		// Branch order matters. Scan mode needs the think flag with the medal flag off, medal mode
		// needs only the medal flag, and everything else gets the default panel.
		if (mthinkDialogShow && !mmedalDialogShow) {// 扫码
			lay_thinkdialog.setVisibility(View.GONE);
			lay_thinkdialog3.setVisibility(View.GONE);// 奖章的View
			medal_layout.setVisibility(View.GONE);
			lay_thinkdialogtwo2.setVisibility(View.VISIBLE);// 总布局
			lay_thinkdialogtwo.setVisibility(View.VISIBLE);// 扫码的View
			progressbarLayout2.setVisibility(View.GONE);// 进度View隐藏

			// The animation overlay views are bound only in this branch. postScanPoint's success
			// callback uses them, and that call is reachable only from this branch's claim button.
			layout_registration2 = (RelativeLayout) findViewById(R.id.layout_registration2);
			animationIV = (ImageView) findViewById(R.id.animationIV);
			textView_red = (TextView) findViewById(R.id.textView_red);

			// Both close areas dismiss first and then notify the web host. The two areas call
			// differently cased host methods.
			saomadia_lay.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					dismiss();
					mWebActivity.thinkChangeDialogfinish();
				}
			});

			rankdia_layout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					dismiss();
					mWebActivity.thinkChangeDialogFinish();
				}
			});
			// Scan mode always uses the drawable id; mImgUrl is ignored here.
			img_thinkpictwo.setImageResource(img_change);
			tv_thinktitletwo.setText(mtv_thinktitle);
			changetwo_tv1.setText(mchange_tv1);
			changefentwo_tv1.setText("+" + mPointScan);
			// The claim button is live only when the label equals this literal. For any other
			// label it is disabled and drawn grey, with white points text on the write_round
			// background.
			if (mchange_tv1.equals("领取学分")) {
				changetwo_lay1.setEnabled(true);
				changefentwo_tv1.setBackgroundResource(R.drawable.red_round);
				changetwo_lay1.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// The button is disabled before the request is sent, so repeated taps
						// can't post again while the request is pending. Only the failure callback
						// turns it back on.
						changetwo_lay1.setEnabled(false);
						postScanPoint();
						prochange.setVisibility(View.VISIBLE);// 中间广告牌转圈转转
						changetwo_tv1.setVisibility(View.GONE);// 领取学分
						changefentwo_tv1.setVisibility(View.GONE);// 学分
						/**
						 * 友盟统计扫码页面弹出框的点击事件(领取学分)
						 */
						MobclickAgent.onEvent(getContext(),
								"changeDialogWebXF");
					}
				});
			} else {
				changetwo_lay1.setEnabled(false);
				changetwo_tv1.setTextColor(0xff8a8a8a);
				changefentwo_tv1.setTextColor(0xffffffff);
				changefentwo_tv1.setBackgroundResource(R.drawable.write_round);
			}

			// TextUtils.isEmpty is true for both null and "", so either value hides the receipt
			// button entirely.
			if (TextUtils.isEmpty(mchange_tv2)) {
				changetwo_lay2.setVisibility(View.GONE);
			} else {
				changetwo_lay2.setVisibility(View.VISIBLE);
				changetwo_lay2.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// 友盟统计扫码页面弹出框的点击事件(正常弹框的下面按钮"上传购药小票")
						MobclickAgent.onEvent(getContext(), "changeDialogWebXP");
						mWebActivity.takePhoto(3);
					}
				});
				// getPaint returns the TextView's own paint, so turning on fake bold changes how
				// this label is drawn.
				TextPaint paint = changetwo_tv2.getPaint();
				paint.setFakeBoldText(true);// 设置是否为粗体文字
				changetwo_tv2.setText(mchange_tv2);
				changefentwo_tv2.setText("+" + mDrugPointScan);
			}
		} else if (mmedalDialogShow) {// 奖章
			// examBoo sub-branch: shows the medal panel with the tier strip and caption hidden and
			// loads both medal images from URLs.
			if (examBoo) {
				lay_thinkdialog3.setVisibility(View.VISIBLE);// 奖章的View
				medal_layout.setVisibility(View.VISIBLE);
				imagelay.setVisibility(View.GONE);
				tv_thinkcon3.setText("");
				layout3.setVisibility(View.GONE);
				textView5.setText(mMedalTitle);
				ImageLoader.getInstance().displayImage(pic, imageView5,
						mOptions, new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri,
									View view) {
								// The view's tag holds the last URI that finished loading into it.
								// The loader placeholder is drawn only when the tag is empty or
								// differs, so reloading the same URI keeps the current picture.
								String urlv = (String) view.getTag();
								if (TextUtils.isEmpty(urlv) || !urlv.equals(imageUri)) {
									((ImageView) view)
											.setImageResource(R.drawable.loader);// 显示加载中图片
								}
							}

							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {
							}

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								// Records the URI so the next onLoadingStarted for the same
								// address skips the placeholder.
								view.setTag(imageUri);
							}

							@Override
							public void onLoadingCancelled(String imageUri,
									View view) {
							}
						});
				ImageLoader.getInstance().displayImage(tanpic, img_thinkpic3,
						mOptions, new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri,
									View view) {
								String urlv = (String) view.getTag();
								if (TextUtils.isEmpty(urlv) || !urlv.equals(imageUri)) {
									((ImageView) view)
											.setImageResource(R.drawable.loader);// 显示加载中图片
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

				// Same view as the lookup before the branch. Tapping it only dismisses the dialog.
				change_lay23 = (LinearLayout) findViewById(R.id.change_lay23);// 奖章的View
				change_lay23.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						dismiss();
					}
				});
			} else {
				// Drawable sub-branch: tier strip, caption and bar are shown and filled from rank,
				// num and the medal title.
				lay_thinkdialog3.setVisibility(View.VISIBLE);// 奖章的View
				medal_layout.setVisibility(View.VISIBLE);
				imagelay.setVisibility(View.VISIBLE);
				layout3.setVisibility(View.VISIBLE);
				imageView1.setImageResource(R.drawable.wdl);
				// rank lights tier icons cumulatively. With 3 all three are lit, with 2 the first
				// two, with 1 only the first, and with any other value none.
				if (rank == 3) {// 金奖
					imageView2.setImageResource(R.drawable.dl_t);
					imageView3.setImageResource(R.drawable.dl_y);
					imageView4.setImageResource(R.drawable.dl_j);
				} else if (rank == 2) {// 银奖
					imageView2.setImageResource(R.drawable.dl_t);
					imageView3.setImageResource(R.drawable.dl_y);
					imageView4.setImageResource(R.drawable.wdl_j);
				} else if (rank == 1) {// 铜牌
					imageView2.setImageResource(R.drawable.dl_t);
					imageView3.setImageResource(R.drawable.wdi_y);
					imageView4.setImageResource(R.drawable.wdl_j);
				} else {
					imageView2.setImageResource(R.drawable.wdl_t);
					imageView3.setImageResource(R.drawable.wdi_y);
					imageView4.setImageResource(R.drawable.wdl_j);
				}
				textView1.setText("0");
				change_lay23 = (LinearLayout) findViewById(R.id.change_lay23);// 奖章的View
				change_lay23.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						dismiss();
					}
				});
				// All six labels get num. rankView then leaves at most one of them visible,
				// depending on tier and bar length.
				text_bfb1.setText(new StringBuilder(String.valueOf(num))
						.toString());
				text_bfb2.setText(new StringBuilder(String.valueOf(num))
						.toString());
				text_bfb3.setText(new StringBuilder(String.valueOf(num))
						.toString());
				text_bfb11.setText(new StringBuilder(String.valueOf(num))
						.toString());
				text_bfb21.setText(new StringBuilder(String.valueOf(num))
						.toString());
				text_bfb31.setText(new StringBuilder(String.valueOf(num))
						.toString());
				textView5.setText(mMedalTitle);
				// 三好学生
				if (mMedalTitle.equals("三好学生")) {
					if (rank == 3) {// 金奖
						img_thinkpic3.setImageResource(R.drawable.shxs_03);
						imageView5.setImageResource(R.drawable.shxs_3);
					} else if (rank == 2) {// 银奖
						img_thinkpic3.setImageResource(R.drawable.shxs_02);
						imageView5.setImageResource(R.drawable.shxs_2);
					} else if (rank == 1) {// 铜牌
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
					// The numeric thresholds passed here line up with the three labels just set,
					// here 10000, 50000 and 100000.
					rankView(10000, 50000, 100000);
				}// 播音主持
				else if (mMedalTitle.equals("播音主持")) {
					if (rank == 3) {// 金奖
						img_thinkpic3.setImageResource(R.drawable.byzc_03);
						imageView5.setImageResource(R.drawable.byzc_3);
					} else if (rank == 2) {// 银奖
						img_thinkpic3.setImageResource(R.drawable.byzc_02);
						imageView5.setImageResource(R.drawable.byzc_2);
					} else if (rank == 1) {// 铜牌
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
				}// 晒单狂魔
				else if (mMedalTitle.equals("晒单狂魔")) {
					if (rank == 3) {// 金奖
						img_thinkpic3.setImageResource(R.drawable.sdkm_03);
						imageView5.setImageResource(R.drawable.sdkm_3);
					} else if (rank == 2) {// 银奖
						img_thinkpic3.setImageResource(R.drawable.sdkm_02);
						imageView5.setImageResource(R.drawable.sdkm_2);
					} else if (rank == 1) {// 铜牌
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
				}// 药信组长
				else if (mMedalTitle.equals("药信组长")) {
					if (rank == 3) {// 金奖
						img_thinkpic3.setImageResource(R.drawable.yxzz_03);
						imageView5.setImageResource(R.drawable.yxzz_3);
					} else if (rank == 2) {// 银奖
						img_thinkpic3.setImageResource(R.drawable.yxzz_02);
						imageView5.setImageResource(R.drawable.yxzz_2);
					} else if (rank == 1) {// 铜牌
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
				}// 高产作家
				else if (mMedalTitle.equals("高产作家")) {
					if (rank == 3) {// 金奖
						img_thinkpic3.setImageResource(R.drawable.gczj_03);
						imageView5.setImageResource(R.drawable.gczj_3);
					} else if (rank == 2) {// 银奖
						img_thinkpic3.setImageResource(R.drawable.gczj_02);
						imageView5.setImageResource(R.drawable.gczj_2);
					} else if (rank == 1) {// 铜牌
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
				}// 评论家
				else if (mMedalTitle.equals("评论家")) {
					if (rank == 3) {// 金奖
						img_thinkpic3.setImageResource(R.drawable.plj_03);
						imageView5.setImageResource(R.drawable.plj_3);
					} else if (rank == 2) {// 银奖
						img_thinkpic3.setImageResource(R.drawable.plj_02);
						imageView5.setImageResource(R.drawable.plj_2);
					} else if (rank == 1) {// 铜牌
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
				}// 社区文豪
				else if (mMedalTitle.equals("社区文豪")) {
					if (rank == 3) {// 金奖
						img_thinkpic3.setImageResource(R.drawable.sqwh_03);
						imageView5.setImageResource(R.drawable.sqwh_3);
					} else if (rank == 2) {// 银奖
						img_thinkpic3.setImageResource(R.drawable.sqwh_02);
						imageView5.setImageResource(R.drawable.sqwh_2);
					} else if (rank == 1) {// 铜牌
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
				}// 乐善好施
				else if (mMedalTitle.equals("乐善好施")) {
					if (rank == 3) {// 金奖
						img_thinkpic3.setImageResource(R.drawable.lshs_03);
						imageView5.setImageResource(R.drawable.lshs_3);
					} else if (rank == 2) {// 银奖
						img_thinkpic3.setImageResource(R.drawable.lshs_02);
						imageView5.setImageResource(R.drawable.lshs_2);
					} else if (rank == 1) {// 铜牌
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
				}// 点赞圣手
				else if (mMedalTitle.equals("点赞圣手")) {
					if (rank == 3) {// 金奖
						img_thinkpic3.setImageResource(R.drawable.tk_jin);
						imageView5.setImageResource(R.drawable.imagejin);
					} else if (rank == 2) {// 银奖
						img_thinkpic3.setImageResource(R.drawable.tk_yin);
						imageView5.setImageResource(R.drawable.imageyin);
					} else if (rank == 1) {// 铜牌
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
				}// 服务明星
				else if (mMedalTitle.equals("服务明星")) {
					if (rank == 3) {// 金奖
						img_thinkpic3.setImageResource(R.drawable.fwmx_03);
						imageView5.setImageResource(R.drawable.fwmx_3);
					} else if (rank == 2) {// 银奖
						img_thinkpic3.setImageResource(R.drawable.fwmx_02);
						imageView5.setImageResource(R.drawable.fwmx_2);
					} else if (rank == 1) {// 铜牌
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
				}// 药信土豪
				else if (mMedalTitle.equals("药信土豪")) {
					if (rank == 3) {// 金奖
						img_thinkpic3.setImageResource(R.drawable.yxth_03);
						imageView5.setImageResource(R.drawable.yxth_3);
					} else if (rank == 2) {// 银奖
						img_thinkpic3.setImageResource(R.drawable.yxth_02);
						imageView5.setImageResource(R.drawable.yxth_2);
					} else if (rank == 1) {// 铜牌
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
			}
		} else {
			// Default panel: hides the medal and scan containers and shows the plain message
			// layout.
			lay_thinkdialog3.setVisibility(View.GONE);// 奖章的View
			medal_layout.setVisibility(View.GONE);
			lay_thinkdialog.setVisibility(View.VISIBLE);
			lay_thinkdialogtwo.setVisibility(View.GONE);// 扫码的View
			lay_thinkdialogtwo2.setVisibility(View.GONE);// 总布局
			// An empty or null URL means a constructor with an int image, so the resource is shown
			// and the spinner hidden.
			if (TextUtils.isEmpty(mImgUrl)) {
				progressbarLayout.setVisibility(View.GONE);// 进度View隐藏
				img_thinkpic.setImageResource(img_change);
			} else {
				progressbarLayout.setVisibility(View.VISIBLE);// 进度View显示
				ImageLoader.getInstance().displayImage(mImgUrl, img_thinkpic,
						mOptions, new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri,
									View view) {
								// The spinner stays up while loading and is hidden on failure or
								// completion. A cancelled load leaves it as it is.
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
			// A non-empty first label always shows the button, but only three exact labels get a
			// click handler. Any other text leaves the button visible and inert.
			if (!TextUtils.isEmpty(mchange_tv1)) {
				change_tv1.setText(mchange_tv1);
				TextPaint paint = change_tv1.getPaint();
				paint.setFakeBoldText(true);// 设置是否为粗体文字
				change_lay1.setVisibility(View.VISIBLE);
				if (mchange_tv1.equals("扫码商品列表")) {
					change_lay1.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							// mActivity is set only by the CaptureActivity constructors. This
							// button starts ThinkChangeSPActivity from that host and then closes
							// the dialog.
							Intent intent = new Intent(mActivity,
									ThinkChangeSPActivity.class);
							mActivity.startActivity(intent);
							// 友盟统计正常拍照弹出框的点击事件(扫码商品列表)
							MobclickAgent.onEvent(getContext(),
									"changeDialogSP");
							dismiss();
						}
					});
				} else if (mchange_tv1.equals("查看药理药嘱")) {
					change_lay1.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							// mScanCode is passed in two argument positions, alongside the point
							// amounts, drug id and mData held by this dialog.
							Utils.openUrlScan(mActivity, mScanCode, "", 0, "0",
									"", "", mScanCode, mPointScan, drugidScan,
									mDrugPointScan, mData);
							dismiss();
						}
					});
				} else if (mchange_tv1.equals("马上去扫码")) {
					change_lay1.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							// Opens the scanner from the ticket host, passing a title string in
							// the extra keyed "com.solrenix.app.capture.titleid".
							Intent it = new Intent(mTicketActivity,
									CaptureActivity.class);
							it.putExtra("com.solrenix.app.capture.titleid", "扫码荐药");
							mTicketActivity.startActivity(it);
							// 友盟统计正常拍照弹出框的点击事件(增加激活)
							MobclickAgent.onEvent(getContext(),
									"changeDialogZJJH");
							dismiss();
						}
					});
				}
			} else {
				change_lay1.setVisibility(View.GONE);
			}
			if (!TextUtils.isEmpty(mchange_tv2)) {
				change_lay2.setVisibility(View.VISIBLE);
				change_tv2.setText(mchange_tv2);
				// When hosted by CaptureActivity, the second button restarts the camera preview
				// and decoding through its handler before dismissing. Other hosts only get the
				// dismiss.
				change_lay2.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						if (mActivity != null) {
							mActivity.handler.restartPreviewAndDecode();
						}
						dismiss();
					}
				});
			} else {
				change_lay2.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Holds the handle from the most recent scan-point request. Each call overwrites it.
	 */
	private HttpHandler postScanHandler;

	/**
	 * 检测扫码方法
	 */
	public void postScanPoint() {
		// Form body fields: the user id from preferences, the app version, the scanned code and
		// the drug id as a decimal string.
		RequestParams params = new RequestParams();
		params.addBodyParameter("member_phone", mUserName);
		params.addBodyParameter("version", mVersion);
		params.addBodyParameter("code", mScanCode);
		params.addBodyParameter("drug_id", drugidScan + "");

		postScanHandler = Http
				.doPost(
						"https://api.pharmacy.example/wap/w.php?action=request_scan_point",
						params, null, new RequestCallBack<String>() {

							@Override
							public void onSuccess(ResponseInfo<String> arg0) {
								// Success path: stop the spinner, show the overlay and start the
								// frame animation from R.drawable.animation1.
								prochange.setVisibility(View.GONE);// 中间广告牌转圈转转
								animationIV
										.setImageResource(R.drawable.animation1);
								layout_registration2.setVisibility(View.VISIBLE);
								animationIV.setVisibility(View.VISIBLE);
								animationDrawable = (AnimationDrawable) animationIV
										.getDrawable();
								animationDrawable.start();
								// Adds up each frame's duration to get the length of one pass
								// through the animation.
								int duration = 0;
								for (int i = 0; i < animationDrawable
										.getNumberOfFrames(); i++) {
									duration += animationDrawable
											.getDuration(i);
								}
								textView_red.setText("+" + mPointScan);
								// The "+N" text appears 700 ms after success. The overlay, text
								// and animation view are all hidden at 1700 ms, so the points stay
								// visible for about one second.
								final Handler mHandler = new Handler();
								if (mHandler != null) {
									mHandler.postDelayed(new Runnable() {
										public void run() {
											textView_red
													.setVisibility(View.VISIBLE);
										}
									}, 700L);
								}

								Handler handler = new Handler();
								if (handler != null) {
									handler.postDelayed(new Runnable() {
										public void run() {
											textView_red
													.setVisibility(View.GONE);
											animationIV
													.setVisibility(View.GONE);
											layout_registration2
													.setVisibility(View.GONE);
										}
									}, 1700L);
								}
								// The label and points badge come back in their claimed, greyed
								// style. The layout stays disabled, because only onFailure
								// re-enables it.
								changetwo_tv1.setVisibility(View.VISIBLE);// 领取学分
								changetwo_tv1.setText("扫码学分已领取");// 领取学分
								changetwo_tv1.setTextColor(0xff8a8a8a);
								changefentwo_tv1.setVisibility(View.VISIBLE);// 学分
								changefentwo_tv1.setBackgroundResource(R.drawable.write_round);
								changefentwo_tv1.setTextColor(0xffffffff);
							}

							@Override
							public void onFailure(HttpException arg0,
									String msg) {
								// Shows the library's failure message, hides the spinner and
								// restores the button and its texts so the user can retry.
								Toast.makeText(getContext(), msg,
										Toast.LENGTH_SHORT).show();
								changetwo_lay1.setEnabled(true);
								prochange.setVisibility(View.GONE);// 中间广告牌转圈转转
								changetwo_lay1.setVisibility(View.VISIBLE);
								changetwo_tv1.setVisibility(View.VISIBLE);// 领取学分
								changefentwo_tv1.setVisibility(View.VISIBLE);// 学分
							}
						});
	}

	private String mUserName = "";
	private String mVersion = "";
	private AnimationDrawable animationDrawable;
	private TextView text_bfb1, text_bfb2, text_bfb3, text_bfb11, text_bfb21,
			text_bfb31, textView_red;
	private ImageView animationIV;
	private View view1, view2, view3, view11, view22, view33;
	private RelativeLayout layout_registration2;
	private Paint paint, paint2;
	private LinearLayout lay_thinkdialog3;

	/**
	 * Sizes three bar segments, each at most 49 dp, for the bronze, silver and gold stretches. The
	 * filled part of the current stretch is (num - lower threshold) * 49 / (upper - lower) in
	 * integer arithmetic. If that width converts to less than 24 dp, the short-bar label variant
	 * is shown instead of the normal one.
	 */
	public void rankView(int bronze, int silver, int gold) {
		ViewGroup.LayoutParams para1;
		ViewGroup.LayoutParams para2;
		ViewGroup.LayoutParams para3;
		para1 = view11.getLayoutParams();
		para2 = view22.getLayoutParams();
		para3 = view33.getLayoutParams();
		// Gold: all three segments are full width, all six count labels are hidden and the title
		// gets the gold background.
		if (rank == 3) {// 金奖
			textView5.setTextColor(0xff000000);
			textView5.setBackgroundResource(R.drawable.medal_round_j);
			para1.height = Utils.dip2px(roundHeight, getContext());// 高度设置

			para1.width = Utils.dip2px(49, getContext());
			view11.setLayoutParams(para1);
			para2.height = Utils.dip2px(roundHeight, getContext());// 高度设置

			para2.width = Utils.dip2px(49, getContext());
			view22.setLayoutParams(para2);
			para3.height = Utils.dip2px(roundHeight, getContext());// 高度设置

			para3.width = Utils.dip2px(49, getContext());
			view33.setLayoutParams(para3);
			text_bfb1.setVisibility(View.GONE);
			text_bfb2.setVisibility(View.GONE);
			text_bfb3.setVisibility(View.GONE);
			text_bfb11.setVisibility(View.GONE);
			text_bfb21.setVisibility(View.GONE);
			text_bfb31.setVisibility(View.GONE);
		} else if (rank == 2) {// 银奖
			textView5.setTextColor(0xff000000);
			textView5.setBackgroundResource(R.drawable.medal_round_y);
			// Silver example with thresholds 10, 50, 100 and num 70: x = 20, y = 50, width = 980 /
			// 50 = 19 dp. That is under 24 dp, so text_bfb31 is shown and view33 is 19 dp wide.
			int x = num - silver;// 银后要减的
			int y = gold - silver;// 银
			// num exactly at the silver threshold gives a zero-length third segment, so every
			// count label is hidden.
			if (num == silver) {
				text_bfb1.setVisibility(View.GONE);
				text_bfb2.setVisibility(View.GONE);
				text_bfb3.setVisibility(View.GONE);
				text_bfb11.setVisibility(View.GONE);
				text_bfb21.setVisibility(View.GONE);
				text_bfb31.setVisibility(View.GONE);
			} else if (Utils.dip2px((x * 49) / y, getContext()) < Utils.dip2px(
					24, getContext())) {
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
			text_bfb3.setText(new StringBuilder(String.valueOf(num)).toString());
			para1.height = Utils.dip2px(roundHeight, getContext());// 高度设置

			para1.width = Utils.dip2px(49, getContext());
			view11.setLayoutParams(para1);
			para2.height = Utils.dip2px(roundHeight, getContext());// 高度设置

			para2.width = Utils.dip2px(49, getContext());
			view22.setLayoutParams(para2);
			para3.height = Utils.dip2px(roundHeight, getContext());// 高度设置

			para3.width = Utils.dip2px((x * 49) / y, getContext());
			view33.setLayoutParams(para3);
		} else if (rank == 1) {// 铜牌
			textView5.setTextColor(0xff000000);
			textView5.setBackgroundResource(R.drawable.medal_round_t);
			// Bronze fills the first segment and part of the second, and the third segment is
			// zero. For example, with thresholds 10 and 50 and num 30: x = 20, y = 40, width = 980
			// / 40 = 24 dp. That is not under 24 dp, so text_bfb2 is shown.
			text_bfb2.setText(new StringBuilder(String.valueOf(num)).toString());
			int x = num - bronze;// 铜后要减的
			int y = silver - bronze;// 铜
			if (num == bronze) {
				text_bfb1.setVisibility(View.GONE);
				text_bfb2.setVisibility(View.GONE);
				text_bfb3.setVisibility(View.GONE);
				text_bfb11.setVisibility(View.GONE);
				text_bfb21.setVisibility(View.GONE);
				text_bfb31.setVisibility(View.GONE);
			} else if (Utils.dip2px((x * 49) / y, getContext()) < Utils.dip2px(
					24, getContext())) {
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
			para1.height = Utils.dip2px(roundHeight, getContext());// 高度设置

			para1.width = Utils.dip2px(49, getContext());
			view11.setLayoutParams(para1);
			para2.height = Utils.dip2px(roundHeight, getContext());// 高度设置

			para2.width = Utils.dip2px((x * 49) / y, getContext());
			view22.setLayoutParams(para2);
			para3.height = Utils.dip2px(roundHeight, getContext());// 高度设置

			para3.width = Utils.dip2px(0, getContext());
			view33.setLayoutParams(para3);
		} else {
			// Unearned: the title is greyed, and only the first segment is partly filled, in
			// proportion to num against the bronze threshold.
			textView5.setTextColor(0xff8a8a8a);
			textView5.setBackgroundResource(R.drawable.medal_round_no);
			if (num == 0) {
				text_bfb1.setVisibility(View.GONE);
				text_bfb2.setVisibility(View.GONE);
				text_bfb3.setVisibility(View.GONE);
				text_bfb11.setVisibility(View.GONE);
				text_bfb21.setVisibility(View.GONE);
				text_bfb31.setVisibility(View.GONE);
			} else if (Utils.dip2px(Math.round((num * 49) / bronze), getContext()) < Utils.dip2px(24,
					getContext())) {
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
			// The second and third segments are zero width; only the first shows progress.
			para1.height = Utils.dip2px(roundHeight, getContext());// 高度设置

			para1.width = Utils.dip2px(Math.round((num * 49) / bronze), getContext());
			view11.setLayoutParams(para1);
			para2.height = Utils.dip2px(roundHeight, getContext());// 高度设置

			para2.width = Utils.dip2px(0, getContext());
			view22.setLayoutParams(para2);
			para3.height = Utils.dip2px(roundHeight, getContext());// 高度设置

			para3.width = Utils.dip2px(0, getContext());
			view33.setLayoutParams(para3);
		}

	}

	/**
	 * With a web host, the back key behaves like the scan panel's close area: dismiss, then notify
	 * the host. Otherwise it only dismisses.
	 */
	@Override
	public void onBackPressed() {
		if (mWebActivity != null) {
			dismiss();
			mWebActivity.thinkChangeDialogfinish();
		} else {
			dismiss();
		}
		// Dialog's default back handling then cancels the dialog if it is cancelable.
		super.onBackPressed();
	}
}
