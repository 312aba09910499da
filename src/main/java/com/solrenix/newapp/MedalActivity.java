/*
 * Shows the user's medals in a grid, with earned medals first and unearned ones after them in a
 * muted style. init reads the user id and app version and binds the adapter. It then calls
 * MedalDetails once to show whatever the cache file already holds, and downloads fresh data into
 * that same file. MedalDetails parses the file into mMedals and splits it into mMedal and mMedal1,
 * which MyAdapter reads directly by position. Touching a cell darkens its icon through changeLight
 * and, on release, logs an analytics event and opens one of the two dialog methods.
 */
package com.solrenix.newapp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.umeng.analytics.MobclickAgent;
import com.pellenia.NetworkActivity;
import com.pellenia.tool.Http;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 勋章
 */
public class MedalActivity extends NetworkActivity {

	/**
	 * Phone or user id read from the "userid" preferences; an empty string when nothing is stored,
	 * and it is still sent in the download request.
	 */
	private String mUserName = "";
	private String mVersion = "";
	private String mBTString = "";

	private View arrowView;
	private DisplayImageOptions mOptions;
	/**
	 * Every medal parsed from the cache file, in file order; MedalDetails only appends to it, so
	 * callers must clear it before a reload.
	 */
	private ArrayList<Medal> mMedals = new ArrayList<Medal>();
	/**
	 * Medals whose rank is above 0, shown first in the grid.
	 */
	private ArrayList<Medal> mMedal = new ArrayList<Medal>();
	/**
	 * Medals whose rank is 0 or negative, shown after mMedal at offset mMedal.size().
	 */
	private ArrayList<Medal> mMedal1 = new ArrayList<Medal>();
	private TextView noinfo_text;
	private GridView grid_xz;
	private MyAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_medal);
		MobclickAgent.onEvent(getApplicationContext(), "medalIn");

		// Options used only for earned medals that carry a pic URL: images are cached in memory
		// and on disk, not scaled, decoded as RGB_565, and loading starts after a 100 ms delay.
		mOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).imageScaleType(ImageScaleType.NONE)
				.bitmapConfig(Bitmap.Config.RGB_565).delayBeforeLoading(100)
				.build();
		init();
	}

	private void init() {
		// The preference file and the key are both named "userid".
		SharedPreferences sp = getApplicationContext().getSharedPreferences(
				"userid", MODE_PRIVATE);
		String userid = sp.getString("userid", "");
		mUserName = userid;
		mVersion = Utils.getVersion(getApplicationContext());
		arrowView = findViewById(R.id.arrowView);
		arrowView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		noinfo_text = (TextView) findViewById(R.id.noinfo_text);
		
		// The adapter must exist before MedalDetails runs, because MedalDetails calls
		// notifyDataSetChanged on it.
		myAdapter = new MyAdapter(MedalActivity.this);
		grid_xz = (GridView) findViewById(R.id.grid_xz);
		grid_xz.setAdapter(myAdapter);
		 // A transparent selector hides the grid's default highlight; the touch listeners darken
		 // the icon instead.
		 grid_xz.setSelector(new ColorDrawable(Color.TRANSPARENT));
		 
		// Shows any data cached by an earlier run right away, before the download finishes.
		MedalDetails();
		// 下载勋章数据到缓存文件，成功后清空列表重新读取
		Http.doApiDownloading("https://api.pharmacy-app.example/wap/w.php?action=xunzhang&member_phone="
				+ mUserName + "&version=" + mVersion, "mMedalActivity.json", this, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// Clearing all three lists first keeps the second MedalDetails call from appending
				// duplicates; for example, 5 cached medals would otherwise become 10.
				mMedals.clear();
				mMedal.clear();
				mMedal1.clear();
				MedalDetails();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
			}
		});
	}

	private MyAdapter myAdapter;

	/**
	 * Maps grid positions onto two lists: positions below mMedal.size() read mMedal, and the rest
	 * read mMedal1 at position minus mMedal.size().
	 */
	class MyAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
				// With 3 earned and 2 unearned medals the grid has 5 cells; position 4 maps to
				// mMedal1.get(1).
				return mMedal1.size() + mMedal.size();
		}

		@Override
		public Object getItem(int position) {
			// Items are not looked up through getItem; getView reads the lists directly.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Inflates medal_item and stores its three child views in a ViewHolder tag, so recycled
		 * views skip findViewById.
		 */
		private View buildAnItemView() {
			final ViewHolder mHolder = new ViewHolder();
			View convertView = LayoutInflater
					.from(MedalActivity.this
							.getApplicationContext())
					.inflate(R.layout.medal_item,
							null);

			mHolder.lymedal = (RelativeLayout) convertView.findViewById(R.id.lymedal);
			mHolder.tvdal = (TextView) convertView.findViewById(R.id.tvdal);
			mHolder.imgdal = (ImageView) convertView.findViewById(R.id.imgdal);
			convertView.setTag(mHolder);
			return convertView;
		}

		@SuppressLint("NewApi")
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			
				// getCount returns this same sum, so the loading_item branch below is reached only
				// when a position lies past the two lists.
				if (position < mMedal1.size() + mMedal.size()) {
					if (convertView == null) {
						convertView = buildAnItemView();
					} else if (convertView.getTag() == null)
						convertView = buildAnItemView();
					final ViewHolder mHolder = (ViewHolder) convertView.getTag();
					// Earned medal: it either has a server picture URL or falls back to bundled
					// drawables chosen by title and rank.
					if (position < mMedal.size()) {
						// An earned medal with a pic URL loads that image over the network and
						// passes pic and tanpic to the examjianglidialog overload.
						if (!TextUtils.isEmpty(mMedal.get(position).pic)) {
							mHolder.tvdal.setText(mMedal.get(position).title);
							mHolder.tvdal
									.setBackgroundResource(R.drawable.selector_medal_j);
							mHolder.tvdal.setTextColor(0xfffcb328);
							ImageLoader.getInstance().displayImage(
									mMedal.get(position).pic,
									mHolder.imgdal, mOptions);
							// Each bind installs a new listener that captures this position,
							// replacing any listener left on a recycled view.
							mHolder.lymedal.setOnTouchListener(new OnTouchListener() {

								@Override
								public boolean onTouch(View v, MotionEvent event) {
									// The analytics event fires only on ACTION_UP, with the medal
									// title as its label.
									if (event.getAction() == MotionEvent.ACTION_UP)
									MobclickAgent.onEvent(
											getApplicationContext(),
											"medalDetails",
											mMedal.get(position).title);
									// DOWN darkens the icon by 80 per colour channel; MOVE, UP and
									// CANCEL all remove the filter, so any movement after the
									// press restores the normal look.
									switch (event.getAction()) {
									case MotionEvent.ACTION_DOWN:
										changeLight(mHolder.imgdal, -80);
										break;
									case MotionEvent.ACTION_MOVE:
										mHolder.imgdal.setColorFilter(null);
										break;
									case MotionEvent.ACTION_UP:
										showThinkChangeDialog(true, mMedal.get(position).title, mMedal.get(position).pic, mMedal.get(position).tanpic, true);
										mHolder.imgdal.setColorFilter(null);
										break;
									case MotionEvent.ACTION_CANCEL:
										mHolder.imgdal.setColorFilter(null);
										break;
									}
									// Returning true consumes every event, so this listener alone
									// handles the whole press and release on the cell.
									return true;
								}
							});
						} else {

							mHolder.tvdal.setText(mMedal.get(position).title);
							// Earned medals without a pic URL open the ThinkChangeDialog overload
							// with the title, rank and num.
							mHolder.lymedal.setOnTouchListener(new OnTouchListener() {

								@Override
								public boolean onTouch(View v, MotionEvent event) {
									if (event.getAction() == MotionEvent.ACTION_UP)
									MobclickAgent.onEvent(
											getApplicationContext(),
											"medalDetails",
											mMedal.get(position).title);
									switch (event.getAction()) {
									case MotionEvent.ACTION_DOWN:
										changeLight(mHolder.imgdal, -80);
										break;
									case MotionEvent.ACTION_MOVE:
										mHolder.imgdal.setColorFilter(null);
										break;
									case MotionEvent.ACTION_UP:
										showThinkChangeDialog(true, mMedal.get(position).title, mMedal.get(position).rank, mMedal.get(position).num);
										mHolder.imgdal.setColorFilter(null);
										break;
									case MotionEvent.ACTION_CANCEL:
										mHolder.imgdal.setColorFilter(null);
										break;
									}
									return true;
								}
							});
							// Bundled icons exist only for these titles; rank 3, 2 and 1 select
							// the _3, _2 and _1 drawables along with the matching label background
							// and text colour. Any other title or rank leaves the label and icon
							// as they were.
							if (mMedal.get(position).title.equals("三好学生")) {
								if (mMedal.get(position).rank == 3) {
									mHolder.tvdal
											.setBackgroundResource(R.drawable.selector_medal_j);
									mHolder.tvdal.setTextColor(0xfffcb328);
									mHolder.imgdal
											.setImageResource(R.drawable.shxs_3);

								} else if (mMedal.get(position).rank == 2) {
									mHolder.tvdal
											.setBackgroundResource(R.drawable.selector_metal_y);
									mHolder.tvdal.setTextColor(0xff8fa0a4);
									mHolder.imgdal
											.setImageResource(R.drawable.shxs_2);
								} else if (mMedal.get(position).rank == 1) {
									mHolder.tvdal
											.setBackgroundResource(R.drawable.selector_metal_t);
									mHolder.tvdal.setTextColor(0xfff27d3a);
									mHolder.imgdal
											.setImageResource(R.drawable.shxs_1);
								}
							} else if (mMedal.get(position).title
									.equals("播音主持")) {
								if (mMedal.get(position).rank == 3) {
									mHolder.tvdal
											.setBackgroundResource(R.drawable.selector_medal_j);
									mHolder.tvdal.setTextColor(0xfffcb328);
									mHolder.imgdal
											.setImageResource(R.drawable.byzc_3);

								} else if (mMedal.get(position).rank == 2) {
									mHolder.tvdal
											.setBackgroundResource(R.drawable.selector_metal_y);
									mHolder.tvdal.setTextColor(0xff8fa0a4);
									mHolder.imgdal
											.setImageResource(R.drawable.byzc_2);
								} else if (mMedal.get(position).rank == 1) {
									mHolder.tvdal
											.setBackgroundResource(R.drawable.selector_metal_t);
									mHolder.tvdal.setTextColor(0xfff27d3a);
									mHolder.imgdal
											.setImageResource(R.drawable.byzc_1);
								}
							} else if (mMedal.get(position).title.equals("晒单狂魔")) {
								if (mMedal.get(position).rank == 3) {
									mHolder.tvdal
											.setBackgroundResource(R.drawable.selector_medal_j);
									mHolder.tvdal.setTextColor(0xfffcb328);
									mHolder.imgdal
											.setImageResource(R.drawable.sdkm_3);

								} else if (mMedal.get(position).rank == 2) {
									mHolder.tvdal
											.setBackgroundResource(R.drawable.selector_metal_y);
									mHolder.tvdal.setTextColor(0xff8fa0a4);
									mHolder.imgdal
											.setImageResource(R.drawable.sdkm_2);
								} else if (mMedal.get(position).rank == 1) {
									mHolder.tvdal
											.setBackgroundResource(R.drawable.selector_metal_t);
									mHolder.tvdal.setTextColor(0xfff27d3a);
									mHolder.imgdal
											.setImageResource(R.drawable.sdkm_1);
								}
							} else if (mMedal.get(position).title
									.equals("药信组长")) {
								if (mMedal.get(position).rank == 3) {
									mHolder.tvdal
											.setBackgroundResource(R.drawable.selector_medal_j);
									mHolder.tvdal.setTextColor(0xfffcb328);
									mHolder.imgdal
											.setImageResource(R.drawable.yxzz_3);

								} else if (mMedal.get(position).rank == 2) {
									mHolder.tvdal
											.setBackgroundResource(R.drawable.selector_metal_y);
									mHolder.tvdal.setTextColor(0xff8fa0a4);
									mHolder.imgdal
											.setImageResource(R.drawable.yxzz_2);
								} else if (mMedal.get(position).rank == 1) {
									mHolder.tvdal
											.setBackgroundResource(R.drawable.selector_metal_t);
									mHolder.tvdal.setTextColor(0xfff27d3a);
									mHolder.imgdal
											.setImageResource(R.drawable.yxzz_1);
								}
							} else if (mMedal.get(position).title.equals("高产作家")) {
								if (mMedal.get(position).rank == 3) {
									mHolder.tvdal
											.setBackgroundResource(R.drawable.selector_medal_j);
									mHolder.tvdal.setTextColor(0xfffcb328);
									mHolder.imgdal
											.setImageResource(R.drawable.gczj_3);

								} else if (mMedal.get(position).rank == 2) {
									mHolder.tvdal
											.setBackgroundResource(R.drawable.selector_metal_y);
									mHolder.tvdal.setTextColor(0xff8fa0a4);
									mHolder.imgdal
											.setImageResource(R.drawable.gczj_2);
								} else if (mMedal.get(position).rank == 1) {
									mHolder.tvdal
											.setBackgroundResource(R.drawable.selector_metal_t);
									mHolder.tvdal.setTextColor(0xfff27d3a);
									mHolder.imgdal
											.setImageResource(R.drawable.gczj_1);
								}
							} else if (mMedal.get(position).title.equals("评论家")) {
								if (mMedal.get(position).rank == 3) {
									mHolder.tvdal
											.setBackgroundResource(R.drawable.selector_medal_j);
									mHolder.tvdal.setTextColor(0xfffcb328);
									mHolder.imgdal
											.setImageResource(R.drawable.plj_3);

								} else if (mMedal.get(position).rank == 2) {
									mHolder.tvdal
											.setBackgroundResource(R.drawable.selector_metal_y);
									mHolder.tvdal.setTextColor(0xff8fa0a4);
									mHolder.imgdal
											.setImageResource(R.drawable.plj_2);
								} else if (mMedal.get(position).rank == 1) {
									mHolder.tvdal
											.setBackgroundResource(R.drawable.selector_metal_t);
									mHolder.tvdal.setTextColor(0xfff27d3a);
									mHolder.imgdal
											.setImageResource(R.drawable.plj_1);
								}
							} else if (mMedal.get(position).title
									.equals("社区文豪")) {
								if (mMedal.get(position).rank == 3) {
									mHolder.tvdal
											.setBackgroundResource(R.drawable.selector_medal_j);
									mHolder.tvdal.setTextColor(0xfffcb328);
									mHolder.imgdal
											.setImageResource(R.drawable.sqwh_3);

								} else if (mMedal.get(position).rank == 2) {
									mHolder.tvdal
											.setBackgroundResource(R.drawable.selector_metal_y);
									mHolder.tvdal.setTextColor(0xff8fa0a4);
									mHolder.imgdal
											.setImageResource(R.drawable.sqwh_2);
								} else if (mMedal.get(position).rank == 1) {
									mHolder.tvdal
											.setBackgroundResource(R.drawable.selector_metal_t);
									mHolder.tvdal.setTextColor(0xfff27d3a);
									mHolder.imgdal
											.setImageResource(R.drawable.sqwh_1);
								}
							} else if (mMedal.get(position).title
									.equals("乐善好施")) {
								if (mMedal.get(position).rank == 3) {
									mHolder.tvdal
											.setBackgroundResource(R.drawable.selector_medal_j);
									mHolder.tvdal.setTextColor(0xfffcb328);
									mHolder.imgdal
											.setImageResource(R.drawable.lshs_3);

								} else if (mMedal.get(position).rank == 2) {
									mHolder.tvdal
											.setBackgroundResource(R.drawable.selector_metal_y);
									mHolder.tvdal.setTextColor(0xff8fa0a4);
									mHolder.imgdal
											.setImageResource(R.drawable.lshs_2);
								} else if (mMedal.get(position).rank == 1) {
									mHolder.tvdal
											.setBackgroundResource(R.drawable.selector_metal_t);
									mHolder.tvdal.setTextColor(0xfff27d3a);
									mHolder.imgdal
											.setImageResource(R.drawable.lshs_1);
								}
							} else if (mMedal.get(position).title
									.equals("点赞圣手")) {
								// This title uses the imagejin, imageyin and imagetong drawables
								// instead of the _3/_2/_1 naming.
								if (mMedal.get(position).rank == 3) {
									mHolder.tvdal
											.setBackgroundResource(R.drawable.selector_medal_j);
									mHolder.tvdal.setTextColor(0xfffcb328);
									mHolder.imgdal
											.setImageResource(R.drawable.imagejin);

								} else if (mMedal.get(position).rank == 2) {
									mHolder.tvdal
											.setBackgroundResource(R.drawable.selector_metal_y);
									mHolder.tvdal.setTextColor(0xff8fa0a4);
									mHolder.imgdal
											.setImageResource(R.drawable.imageyin);
								} else if (mMedal.get(position).rank == 1) {
									mHolder.tvdal
											.setBackgroundResource(R.drawable.selector_metal_t);
									mHolder.tvdal.setTextColor(0xfff27d3a);
									mHolder.imgdal
											.setImageResource(R.drawable.imagetong);
								}
							} else if (mMedal.get(position).title
									.equals("服务明星")) {
								if (mMedal.get(position).rank == 3) {
									mHolder.tvdal
											.setBackgroundResource(R.drawable.selector_medal_j);
									mHolder.tvdal.setTextColor(0xfffcb328);
									mHolder.imgdal
											.setImageResource(R.drawable.fwmx_3);

								} else if (mMedal.get(position).rank == 2) {
									mHolder.tvdal
											.setBackgroundResource(R.drawable.selector_metal_y);
									mHolder.tvdal.setTextColor(0xff8fa0a4);
									mHolder.imgdal
											.setImageResource(R.drawable.fwmx_2);
								} else if (mMedal.get(position).rank == 1) {
									mHolder.tvdal
											.setBackgroundResource(R.drawable.selector_metal_t);
									mHolder.tvdal.setTextColor(0xfff27d3a);
									mHolder.imgdal
											.setImageResource(R.drawable.fwmx_1);
								}
							} else if (mMedal.get(position).title
									.equals("药信土豪")) {
								if (mMedal.get(position).rank == 3) {
									mHolder.tvdal
											.setBackgroundResource(R.drawable.selector_medal_j);
									mHolder.tvdal.setTextColor(0xfffcb328);
									mHolder.imgdal
											.setImageResource(R.drawable.yxth_3);

								} else if (mMedal.get(position).rank == 2) {
									mHolder.tvdal
											.setBackgroundResource(R.drawable.selector_metal_y);
									mHolder.tvdal.setTextColor(0xff8fa0a4);
									mHolder.imgdal
											.setImageResource(R.drawable.yxth_2);
								} else if (mMedal.get(position).rank == 1) {
									mHolder.tvdal
											.setBackgroundResource(R.drawable.selector_metal_t);
									mHolder.tvdal.setTextColor(0xfff27d3a);
									mHolder.imgdal
											.setImageResource(R.drawable.yxth_1);
								}
							}
						}
					} else {

						// Unearned medal: the label gets the selector_metal_no background and
						// colour 0xffd4d4d4 whatever the title.
						mHolder.tvdal
								.setText(mMedal1.get(
										position - mMedal.size()).title);
						mHolder.tvdal
								.setBackgroundResource(R.drawable.selector_metal_no);
						mHolder.tvdal.setTextColor(0xffd4d4d4);
						// Same touch handling as for earned medals, with the index shifted by
						// mMedal.size().
						mHolder.lymedal.setOnTouchListener(new OnTouchListener() {

							@Override
							public boolean onTouch(View v, MotionEvent event) {
								if (event.getAction() == MotionEvent.ACTION_UP)
								MobclickAgent
										.onEvent(
												getApplicationContext(),
												"medalDetails",
												mMedal1.get(position
														- mMedal.size()).title);
								switch (event.getAction()) {
								case MotionEvent.ACTION_DOWN:
									changeLight(mHolder.imgdal, -80);
									break;
								case MotionEvent.ACTION_MOVE:
									mHolder.imgdal.setColorFilter(null);
									break;
								case MotionEvent.ACTION_UP:
									showThinkChangeDialog(true, mMedal1.get(
											position - mMedal.size()).title, mMedal1.get(
											position - mMedal.size()).rank, mMedal1.get(
											position - mMedal.size()).num);
									mHolder.imgdal.setColorFilter(null);
									break;
								case MotionEvent.ACTION_CANCEL:
									mHolder.imgdal.setColorFilter(null);
									break;
								}
								return true;
							}
						});
						// The icon is the title's _0 drawable, except for the 点赞圣手 title, which
						// uses notk; an unlisted title leaves the icon unchanged.
						if (mMedal1.get(position - mMedal.size()).title
								.equals("三好学生")) {
							mHolder.imgdal.setImageResource(R.drawable.shxs_0);

						} else if (mMedal1.get(position - mMedal.size()).title
								.equals("播音主持")) {
							mHolder.imgdal.setImageResource(R.drawable.byzc_0);

						} else if (mMedal1.get(position - mMedal.size()).title
								.equals("晒单狂魔")) {
							mHolder.imgdal.setImageResource(R.drawable.sdkm_0);

						} else if (mMedal1.get(position - mMedal.size()).title
								.equals("药信组长")) {
							mHolder.imgdal.setImageResource(R.drawable.yxzz_0);

						} else if (mMedal1.get(position - mMedal.size()).title
								.equals("高产作家")) {
							mHolder.imgdal.setImageResource(R.drawable.gczj_0);

						} else if (mMedal1.get(position - mMedal.size()).title
								.equals("评论家")) {
							mHolder.imgdal.setImageResource(R.drawable.plj_0);

						} else if (mMedal1.get(position - mMedal.size()).title
								.equals("社区文豪")) {
							mHolder.imgdal.setImageResource(R.drawable.sqwh_0);

						} else if (mMedal1.get(position - mMedal.size()).title
								.equals("乐善好施")) {
							mHolder.imgdal.setImageResource(R.drawable.lshs_0);

						} else if (mMedal1.get(position - mMedal.size()).title
								.equals("点赞圣手")) {
							mHolder.imgdal.setImageResource(R.drawable.notk);

						} else if (mMedal1.get(position - mMedal.size()).title
								.equals("服务明星")) {
							mHolder.imgdal.setImageResource(R.drawable.fwmx_0);

						} else if (mMedal1.get(position - mMedal.size()).title
								.equals("药信土豪")) {
							mHolder.imgdal.setImageResource(R.drawable.yxth_0);

						}
					}

				} else {
					// Placeholder cell; its null tag makes the next reuse rebuild a real item
					// view.
					convertView = LayoutInflater
							.from(MedalActivity.this
									.getApplicationContext())
							.inflate(R.layout.loading_item, null);
					convertView.setTag(null);
				}
			return convertView;
		}

	}

	/**
	 * Holds one cell's views so that getView and the touch listeners can reach them without new
	 * lookups.
	 */
	private static class ViewHolder {

		ImageView imgdal;
		TextView tvdal;
		RelativeLayout lymedal;
	}

	/**
	 * One medal parsed from the cache file; the default values below apply when a JSON field is
	 * missing.
	 */
	public class Medal {
		public String title = "";// 标题
		public int num = 0;
		/**
		 * MedalDetails sorts on this value: above 0 puts the medal in mMedal, and 0 or less puts
		 * it in mMedal1.
		 */
		public int rank = 0;// 等级
		/**
		 * When non-empty, the grid loads this URL instead of a bundled drawable, and tapping opens
		 * the picture dialog.
		 */
		public String pic = "";// 点亮的勋章icon
		public String tanpic = "";// 弹窗图片
	}

	/*
	 * 读取缓存的勋章数据并刷新列表
	 */
	public void MedalDetails() {
		try {
			// Medals come from the cached file, which init() downloads.
			JSONObject jsons = Utils.getJSONObjectFromCacheFile(
					"mMedalActivity.json", getApplicationContext());

			// Without a "details" key nothing is parsed, the lists stay empty and the empty-state
			// text is shown.
			if (jsons.has("details")) {
				String details = jsons.getString("details");
				// "details" is read as a string and then parsed as a JSON array, so it can be
				// either a nested array or a JSON-encoded string.
				JSONArray jsonArray = new JSONArray(details);
				for (int i = 0; i < jsonArray.length(); i++) {

					JSONObject jsonObject = jsonArray.getJSONObject(i);

					Medal medal = new Medal();

					// Each field falls back to its default when absent; a field of the wrong type
					// throws and ends parsing at that entry.
					if (jsonObject.has("num")) {
						medal.num = jsonObject.getInt("num");
					} else {
						medal.num = 0;
					}

					if (jsonObject.has("rank")) {
						medal.rank = jsonObject.getInt("rank");
					} else {
						medal.rank = 0;
					}
					if (jsonObject.has("title")) {
						medal.title = jsonObject.getString("title");
					} else {
						medal.title = "";
					}

					if (jsonObject.has("pic")) {
						medal.pic = jsonObject.getString("pic");
					} else {
						medal.pic = "";
					}

					if (jsonObject.has("tanpic")) {
						medal.tanpic = jsonObject.getString("tanpic");
					} else {
						medal.tanpic = "";
					}
					mMedals.add(medal);
				}
			}
			// The split runs inside the try, so any parse error leaves mMedal and mMedal1 empty
			// even when some entries were already added to mMedals.
			for (int i = 0; i < mMedals.size(); i++) {
				if (mMedals.get(i).rank > 0) {
					mMedal.add(mMedals.get(i));
				} else {
					mMedal1.add(mMedals.get(i));
				}
			}

		} catch (Exception e) {

		}
		// Runs even after a swallowed exception, so the grid always reflects the current lists.
		myAdapter.notifyDataSetChanged();
		// The empty text and the grid are shown alternately; with no medals, only the empty text
		// is visible.
		if (mMedal1.size() == 0 && mMedal.size() == 0) {
			noinfo_text.setVisibility(View.VISIBLE);
			grid_xz.setVisibility(View.GONE);
		}else {
			noinfo_text.setVisibility(View.GONE);
			grid_xz.setVisibility(View.VISIBLE);
		}
	}

	@SuppressLint("NewApi")
	private void changeLight(ImageView imageview, int brightness) {
		// The matrix keeps each colour channel and adds brightness to R, G and B; with -80 a red
		// value of 200 becomes 120, values below 80 clamp to 0, and alpha is unchanged.
		ColorMatrix cMatrix = new ColorMatrix();
		cMatrix.set(new float[] { 1, 0, 0, 0, brightness, 0, 1, 0, 0,
				brightness, 0, 0, 1, 0, brightness, 0, 0, 0, 1, 0 });
		imageview.setColorFilter(new ColorMatrixColorFilter(cMatrix));
	}

	/**
	 * Opens a ThinkChangeDialog with the medal's rank and num; this overload serves unearned
	 * medals and earned medals without a pic URL.
	 */
	private void showThinkChangeDialog(boolean dialogShow, String title, int mrank, int mnum) {
		mThinkChangeDialog = new ThinkChangeDialog(this, R.style.ThinkDialog,
				dialogShow, title, mrank, mnum);
		// Not cancelable, so the back key does not dismiss the dialog; the dialog itself must
		// close.
		mThinkChangeDialog.setCancelable(false);
		mThinkChangeDialog.show();
	}

	private ThinkChangeDialog mThinkChangeDialog;

	private examjianglidialog examjianglidialog;
	/**
	 * Overload picked by its (String, String, boolean) parameters; it opens examjianglidialog with
	 * the title, icon URL and pop-up picture URL of an earned medal.
	 */
	private void showThinkChangeDialog(boolean dialogShow, String title,
			String pic, String tanpic, boolean ex) {
		// Each call replaces the field with a new, non-cancelable dialog instance.
		examjianglidialog = new examjianglidialog(this, R.style.ThinkDialog,
				title, pic, tanpic);
		examjianglidialog.setCancelable(false);
		examjianglidialog.show();
	}
}
