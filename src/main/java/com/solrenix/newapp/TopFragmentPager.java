/*
 * Shows a ranking list inside a TopPagerActivity page. onActivityCreated wires the views and
 * starts one download, and its success callback hands the saved JSON text to parseJson, which
 * fills the shared mXpphItem list, the header texts and the footer update time. The "mark" value
 * in that JSON picks which of two adapters backs the list; both read mXpphItem by position and
 * bind it into their own row layouts. Download progress is reported to the host activity through
 * its isFinish1 flag and StopShow, and the request is cancelled in onDestroy.
 */
package com.solrenix.newapp;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pellenia.PersonalActivity;
import com.pellenia.tool.Http;
import com.pellenia.tool.UtilsTool;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopFragmentPager extends Fragment {
	/**
	 * MyAdapter shows top_item rows and is used whenever mark is not 1; MyAdapter2 shows
	 * invite_item rows when mark is 1. Both are built up front so parseJson only has to pick one.
	 */
	MyAdapter adapter;
	MyAdapter2 adapter2;
	private ListView mlistview;
	private TextView mUsertop;
	private TextView mUserscore;
	private TextView tv_String;
	private TextView tv_xiangqing;
	private RelativeLayout xiangqing_layout;
	/**
	 * Filled by parseJson from the "url" key, and only when that value is non-empty.
	 */
	private String mInfoUrl = "";
	/**
	 * The download request reads the host activity's mVersion, not this field of the same name.
	 */
	public String mVersion = "";
	private User mUser = new User();
	private ListFootView mListFootView;
	/**
	 * The single list behind both adapters and the row click listener. parseJson clears and
	 * refills it, so adapter positions always equal list indexes.
	 */
	private ArrayList<mXpph> mXpphItem = new ArrayList<mXpph>();
	/**
	 * A value of 1 selects adapter2. If a response has no "mark" key, the value from the previous
	 * parse is kept.
	 */
	private int mark = 0;
	/**
	 * mGroupId and mItemId must be set before onActivityCreated, because they are both query
	 * parameters and the cache file prefix. For example, group "3" and item "7" give the file name
	 * "37topuserlistdownload.json".
	 */
	public String mGroupId = "";
	public String mItemId = "";
	/**
	 * Set from the response's "fanurl" key. Until a parse sets it, a tap on the details text
	 * passes "" to Utils.openUrl.
	 */
	private String tv_Url = "";
	private TextView mFinishText;
	private ProgressBar mProgress; 
	private DisplayImageOptions mOptions;
	private View contactsLayout;
	/**
	 * Read from the "userid" preferences file, and "" when nothing was stored. In that case the
	 * member_phone query parameter is sent empty.
	 */
	public String userid;
	private Context mContext;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the returned view to the
		// container itself.
		contactsLayout = inflater.inflate(R.layout.top_layout, container, false);
		return contactsLayout;
	}
	
    @Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		SharedPreferences userinfo = this.getActivity().getSharedPreferences(
				"userid", Context.MODE_PRIVATE); // 0为私有模式
		mContext = this.getActivity().getApplicationContext();
		userid = userinfo.getString("userid", "");

		xiangqing_layout = (RelativeLayout) getView().findViewById(
				R.id.xiangqing_layout);
		tv_String = (TextView) getView().findViewById(R.id.tv_String);
		tv_xiangqing = (TextView) getView().findViewById(R.id.tv_xiangqing);
		// Opens whatever link the most recent parse stored in tv_Url.
		tv_xiangqing.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Utils.openUrl(getActivity(), tv_Url, "", 0, "0", "", "");
			}
		});
		
		mFinishText = (TextView) getView().findViewById(R.id.finish_text);
		mProgress = (ProgressBar) getView().findViewById(R.id.progress);
		mlistview = (ListView) getView().findViewById(R.id.listview);
		mUserscore = (TextView) getView().findViewById(R.id.userscore_text);
		mUsertop = (TextView) getView().findViewById(R.id.usertop_text);
		// While an image loads it shows trp, and it shows loaderpic for an empty URI or a failed
		// load. Resetting before loading keeps a recycled row from briefly showing the previous
		// photo, and RGB_565 uses 2 bytes per pixel instead of 4.
		mOptions = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.trp)
				.showImageForEmptyUri(R.drawable.loaderpic)
				.showImageOnFail(R.drawable.loaderpic).resetViewBeforeLoading(true)
				.cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		adapter = new MyAdapter(getActivity());
		adapter2 = new MyAdapter2(getActivity());
		mListFootView = new ListFootView();
		// The footer is passed with isSelectable false, so taps only land on item positions. It is
		// added here, before parseJson calls setAdapter, because on platform versions before
		// KitKat addFooterView must come first.
		mlistview.addFooterView(mListFootView.mListFootView, null, false);
		// getItem returns null in both adapters, so the click handler reads mXpphItem directly.
		// With no header view, position is the list index.
		mlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				Intent it = new Intent(getActivity(), PersonalActivity.class);
				it.putExtra("userId", mXpphItem.get(position).mUserphone);
				it.putExtra("nickname", mXpphItem.get(position).name);
				it.putExtra("province", mXpphItem.get(position).province);
				it.putExtra("avatar", mXpphItem.get(position).photo);
				startActivity(it);

			}
		});
		// This is the only place a download starts, so the list loads once for each time the
		// activity is created.
		startAllDownload();

	}
    
	/**
	 * Holds the one request in flight. Starting a new download cancels the previous request so its
	 * callback cannot overwrite the newer result.
	 */
	private HttpHandler handler1;
    private void startAllDownload() {
    	((TopPagerActivity)getActivity()).isFinish1 = false;
		if (handler1 != null)
			handler1.cancel();
		// Files directory of the app. The download is written there, and the success branch saves
		// a second copy there.
		String path = this.getActivity().getFilesDir().getAbsolutePath();
		// Only userid is URI-encoded; the group, item and version values are appended as given.
		// The download target is "<group><item>topuserlistdownload.json".
		handler1 = Http.doApiDownloading(
				"https://api.sample-host.example/wap/w.php?action=bangswitch&member_phone="
						+ android.net.Uri.encode(userid) + "&groupid=" + mGroupId + "&item="
						+ mItemId + "&version="+((TopPagerActivity) getActivity()).mVersion,
				path +"/"+ mGroupId + mItemId + "topuserlistdownload.json",
				this.getActivity(), new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException exception, String msg) {
						if (mProgress != null) 
							mProgress.setVisibility(View.GONE);
						((TopPagerActivity)getActivity()).isFinish1 = true;
						((TopPagerActivity)getActivity()).StopShow();
					}

					@Override
					public void onLoading(long total, long current, boolean isUploading) {
					}

					@Override
					public void onStart() {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String text = Utils.getContentFromCacheFile(mGroupId + mItemId + "topuserlistdownload.json", getActivity());
						// If the text fails the check, none of the steps below run, so the
						// progress bar stays visible and isFinish1 stays false.
						if(MainActivityNew.isJson(text)){
							parseJson(text);
							if (mlistview != null) {
									// Notifies whichever adapter parseJson installed for the
									// current mark.
									if (mark == 1) {
										adapter2.notifyDataSetChanged();
									} else {
										adapter.notifyDataSetChanged();
									}
								// Scrolls back to the first row after the refill.
								mlistview.setSelection(0);
							}
							// An empty "top" array, or a response without one, shows the finish
							// text instead of rows.
							if (mXpphItem.size() == 0) 
								mFinishText.setVisibility(View.VISIBLE);
							
							if (mProgress != null) 
								mProgress.setVisibility(View.GONE);
							
							
							((TopPagerActivity)getActivity()).isFinish1 = true;
							((TopPagerActivity)getActivity()).StopShow();
							
							// Saves the accepted text under a second name,
							// "<group><item>topuserlist.json", next to the download file.
							String path = getActivity().getFilesDir().getAbsolutePath();
							MainActivityNew.saveText(text,path, mGroupId + mItemId
									+ "topuserlist.json");
						}
					}
					
				});
	}
    

	  /**
	   * Cancels the one request this fragment can have open.
	   */
	  private void removeAllHttpHandler() {

			if (handler1 != null)
				handler1.cancel();

		}

		@Override
		public void onDestroy() {
			removeAllHttpHandler();
			super.onDestroy();
		}
		
		public class User {
			public String jfnum;
			public String jfpming;
			public String name;
			public String xpnum;
			public String xppmimg;
			public String total;
		}

		/**
		 * Footer row inflated without a parent from the activity, so it must be built after the
		 * activity exists. mUpTimeText receives the update time in parseJson.
		 */
		private class ListFootView {
			public View mListFootView;
			public TextView mUpTimeText;

			public ListFootView() {
				mListFootView = LayoutInflater.from(getActivity()).inflate(
						R.layout.ranking_footitem, null);
				viewfinder();
			}

			public void viewfinder() {
				mUpTimeText = (TextView) mListFootView
						.findViewById(R.id.uptime_text);
			}
		}

		/**
		 * One ranking row built by parseJson. Each field keeps its default when its key is
		 * missing: score "0" shows the trp level image, an empty servicescore hides the badge in
		 * MyAdapter, and ziji equal to 1 marks the viewer's own row.
		 */
		public class mXpph {
			public String photo;
			public String name;
			public String ticketcount;
			public String province;
			public String score = "0";
			public int ziji;
			public String servicescore = "";
			public String mUserphone = "";
		}

		public class mGaoItem {
			public String photo;
			public String name;
			public String ticketcount;
			public String score;
			public int ziji;
			public String scoretop;
		}

		/**
		 * Adapter for top_item rows, which show a province and swap the count text for a service
		 * badge when servicescore is present.
		 */
		public class MyAdapter extends BaseAdapter {
			private LayoutInflater mInflater;

			public MyAdapter(Context context) {
				mInflater = LayoutInflater.from(context);
			}

			public int getCount() {
				return mXpphItem.size();
			}

			/**
			 * These return placeholders; callers get row data straight from mXpphItem.
			 */
			public Object getItem(int position) {
				return null;
			}

			public long getItemId(int position) {
				return 0;
			}

			/**
			 * 
			 * Make a view to hold each row.
			 * 
			 * @see android.widget.ListAdapter#getView(int, android.view.View,
			 *      android.view.ViewGroup)
			 */
			public View getView(final int position, View convertView, ViewGroup parent) {
				// A ViewHolder keeps references to children views to avoid
				// unneccessary calls
				// to findViewById() on each row.
				ViewHolder holder;

				// When convertView is not null, we can reuse it directly, there is
				// no need
				// to re-inflate it. We only inflate a new View when the
				// convertView supplied
				// by ListView is null.
				if (convertView == null) {
					holder = new ViewHolder();
					// Creates a ViewHolder and stores references to the child
					// views we want to bind data to.
					convertView = LayoutInflater.from(
							getActivity().getApplicationContext()).inflate(
							R.layout.top_item, null);

					holder.num = (TextView) convertView
							.findViewById(R.id.topnum_text);
					holder.pic = (ImageView) convertView
							.findViewById(R.id.toppic_image);
					holder.name = (TextView) convertView
							.findViewById(R.id.name_text);
					holder.province = (TextView) convertView
							.findViewById(R.id.province_text);
					holder.count = (TextView) convertView
							.findViewById(R.id.topcount_text);
					holder.leveliamge = (ImageView) convertView
							.findViewById(R.id.level_image);
					holder.line = convertView.findViewById(R.id.line_view);
					holder.servicelevel = (ImageView) convertView
							.findViewById(R.id.servicelevel);
					convertView.setTag(holder);
				} else {
					// Get the ViewHolder back to get fast access to the TextViews.
					holder = (ViewHolder) convertView.getTag();
				}
				// Bind the data efficiently with the holder.
				if (mXpphItem.get(position).ziji == 1) {

					// The viewer's own row is coloured orange. In ranks 1 to 3 the number stays
					// black on its medal background; from rank 4 the number turns orange too.
					if (position + 1 == 1 || position + 1 == 2
							|| position + 1 == 3) {
						holder.num.setTextColor(Color.parseColor("#000000"));
						holder.name.setTextColor(Color.parseColor("#ff7a05"));
						holder.count.setTextColor(Color.parseColor("#ff7a05"));
						holder.province.setTextColor(Color.parseColor("#ff7a05"));
					} else {
						holder.num.setTextColor(Color.parseColor("#ff7a05"));
						holder.name.setTextColor(Color.parseColor("#ff7a05"));
						holder.count.setTextColor(Color.parseColor("#ff7a05"));
						holder.province.setTextColor(Color.parseColor("#ff7a05"));
					}
				} else {
					// Every other row is black, with the province in grey.
					holder.num.setTextColor(Color.parseColor("#000000"));
					holder.name.setTextColor(Color.parseColor("#000000"));
					holder.count.setTextColor(Color.parseColor("#000000"));
					holder.province.setTextColor(Color.parseColor("#8a8a8a"));
				}

				// The rank shown is position plus one. For example, position 0 shows "1" on
				// selector_topbackground1, and position 3 shows "4" on the plain selector_item.
				if (position + 1 == 1) {
					holder.num.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.selector_topbackground1));
					holder.num.setText((position + 1) + "");
				} else if (position + 1 == 2) {
					holder.num.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.selector_topbackground2));
					holder.num.setText((position + 1) + "");
				} else if (position + 1 == 3) {
					holder.num.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.selector_topbackground3));
					holder.num.setText((position + 1) + "");
				} else {
					holder.num.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.selector_item));
					holder.num.setText((position + 1) + "");
				}

				// The viewer's own row shows "我" ("me") instead of the nickname.
				if (mXpphItem.get(position).ziji == 1) {
					holder.name.setText("我");
				} else {
					holder.name.setText(mXpphItem.get(position).name);
				}
				holder.count.setText(mXpphItem.get(position).ticketcount);
				// Removes the character "省" ("province"), so "广东省" becomes "广东". A null province
				// stays null, and the TextView shows nothing.
				String pro = mXpphItem.get(position).province;
				if (pro != null)
					pro = pro.replace("省", "");
				holder.province.setText(pro);
				// A null photo URL falls back to the loaderpic image configured in mOptions.
				ImageLoader.getInstance().displayImage(
						mXpphItem.get(position).photo, holder.pic, mOptions);
				// Scores 1 to 5 pick toplevel1 to toplevel5, and any other number picks trp.
				// Integer.valueOf throws NumberFormatException unless score is an integer string.
				if ((Integer.valueOf(mXpphItem.get(position).score) == 1)) {
					holder.leveliamge.setImageDrawable(getResources().getDrawable(
							R.drawable.toplevel1));
				} else if ((Integer.valueOf(mXpphItem.get(position).score) == 2)) {
					holder.leveliamge.setImageDrawable(getResources().getDrawable(
							R.drawable.toplevel2));
				} else if ((Integer.valueOf(mXpphItem.get(position).score) == 3)) {
					holder.leveliamge.setImageDrawable(getResources().getDrawable(
							R.drawable.toplevel3));
				} else if ((Integer.valueOf(mXpphItem.get(position).score) == 4)) {
					holder.leveliamge.setImageDrawable(getResources().getDrawable(
							R.drawable.toplevel4));
				} else if ((Integer.valueOf(mXpphItem.get(position).score) == 5)) {
					holder.leveliamge.setImageDrawable(getResources().getDrawable(
							R.drawable.toplevel5));
				} else {
					holder.leveliamge.setImageDrawable(getResources().getDrawable(
							R.drawable.trp));
				}

				// An empty servicescore shows the count text. Otherwise the count is hidden and
				// the badge image for service levels 1 to 5 takes its place.
				if (TextUtils.isEmpty(mXpphItem.get(position).servicescore)) {
					holder.servicelevel.setVisibility(View.GONE);
					holder.count.setVisibility(View.VISIBLE);
				} else {
					holder.count.setVisibility(View.GONE);
					holder.servicelevel.setVisibility(View.VISIBLE);
					if ((Integer.valueOf(mXpphItem.get(position).servicescore) == 1)) {
						holder.servicelevel.setImageDrawable(getResources()
								.getDrawable(R.drawable.servicelevel1));
					} else if ((Integer.valueOf(mXpphItem.get(position).servicescore) == 2)) {
						holder.servicelevel.setImageDrawable(getResources()
								.getDrawable(R.drawable.servicelevel2));
					} else if ((Integer.valueOf(mXpphItem.get(position).servicescore) == 3)) {
						holder.servicelevel.setImageDrawable(getResources()
								.getDrawable(R.drawable.servicelevel3));
					} else if ((Integer.valueOf(mXpphItem.get(position).servicescore) == 4)) {
						holder.servicelevel.setImageDrawable(getResources()
								.getDrawable(R.drawable.servicelevel4));
					} else if ((Integer.valueOf(mXpphItem.get(position).servicescore) == 5)) {
						holder.servicelevel.setImageDrawable(getResources()
								.getDrawable(R.drawable.servicelevel5));
					}
				}
				// The divider is hidden, but keeps its space, on the last row only. With 10 items,
				// that is position 9.
				if (position == (mXpphItem.size() - 1)) {
					holder.line.setVisibility(View.INVISIBLE);
				} else {
					holder.line.setVisibility(View.VISIBLE);
				}
				return convertView;
			}
		}

		/**
		 * Adapter for invite_item rows. These rows have no province, prefix the count with "顾客"
		 * ("customer"), and use selector_topbackground4 for ranks past 3.
		 */
		public class MyAdapter2 extends BaseAdapter {
			private LayoutInflater mInflater;

			public MyAdapter2(Context context) {
				mInflater = LayoutInflater.from(context);
			}

			public int getCount() {
				return mXpphItem.size();
			}

			public Object getItem(int position) {
				return null;
			}

			public long getItemId(int position) {
				return 0;
			}

			/**
			 * 
			 * Make a view to hold each row.
			 * 
			 * @see android.widget.ListAdapter#getView(int, android.view.View,
			 *      android.view.ViewGroup)
			 */
			public View getView(final int position, View convertView, ViewGroup parent) {
				// A ViewHolder keeps references to children views to avoid
				// unneccessary calls
				// to findViewById() on each row.
				ViewHolder2 holder;

				// When convertView is not null, we can reuse it directly, there is
				// no need
				// to re-inflate it. We only inflate a new View when the
				// convertView supplied
				// by ListView is null.
				if (convertView == null) {
					holder = new ViewHolder2();
					// Creates a ViewHolder and stores references to the child
					// views we want to bind data to.
					convertView = LayoutInflater.from(
							getActivity().getApplicationContext()).inflate(
							R.layout.invite_item, null);

					holder.num = (TextView) convertView
							.findViewById(R.id.topnum_text);
					holder.pic = (ImageView) convertView
							.findViewById(R.id.toppic_image);
					holder.name = (TextView) convertView
							.findViewById(R.id.name_text);
					holder.count = (TextView) convertView
							.findViewById(R.id.topcount_text);
					holder.leveliamge = (ImageView) convertView
							.findViewById(R.id.level_image);
					holder.servicelevel = (ImageView) convertView
							.findViewById(R.id.servicelevel);
					holder.line = convertView.findViewById(R.id.line_view);

					convertView.setTag(holder);
				} else {
					// Get the ViewHolder back to get fast access to the TextViews.
					holder = (ViewHolder2) convertView.getTag();
				}
				// Bind the data efficiently with the holder.
				if (position + 1 == 1) {

					// Same rank numbering as MyAdapter, except that ranks from 4 on use
					// selector_topbackground4.
					holder.num.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.selector_topbackground1));
					holder.num.setText((position + 1) + "");
				} else if (position + 1 == 2) {
					holder.num.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.selector_topbackground2));
					holder.num.setText((position + 1) + "");
				} else if (position + 1 == 3) {
					holder.num.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.selector_topbackground3));
					holder.num.setText((position + 1) + "");
				} else {
					holder.num.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.selector_topbackground4));
					holder.num.setText((position + 1) + "");
				}

				// Same colouring rule as MyAdapter, without the province field.
				if (mXpphItem.get(position).ziji == 1) {

					if (position + 1 == 1 || position + 1 == 2
							|| position + 1 == 3) {
						holder.num.setTextColor(Color.parseColor("#000000"));
						holder.name.setTextColor(Color.parseColor("#ff7a05"));
						holder.count.setTextColor(Color.parseColor("#ff7a05"));
				
					} else {
						holder.num.setTextColor(Color.parseColor("#ff7a05"));
						holder.name.setTextColor(Color.parseColor("#ff7a05"));
						holder.count.setTextColor(Color.parseColor("#ff7a05"));

					}
				} else {
					holder.num.setTextColor(Color.parseColor("#000000"));
					holder.name.setTextColor(Color.parseColor("#000000"));
					holder.count.setTextColor(Color.parseColor("#000000"));
				}

				if (mXpphItem.get(position).ziji == 1) {
					holder.name.setText("我");
				} else {
					holder.name.setText(mXpphItem.get(position).name);
				}
				// For example, a rightstr of "12" displays as "顾客12".
				holder.count.setText("顾客" + mXpphItem.get(position).ticketcount);
				ImageLoader.getInstance().displayImage(
						mXpphItem.get(position).photo, holder.pic, mOptions);
				// This adapter never hides servicelevel or count. The badge image is set when
				// servicescore is present and cleared otherwise.
				if (!TextUtils.isEmpty(mXpphItem.get(position).servicescore)) {
					if ((Integer.valueOf(mXpphItem.get(position).servicescore) == 1)) {
						holder.servicelevel.setImageDrawable(getResources()
								.getDrawable(R.drawable.servicelevel1));
					} else if ((Integer.valueOf(mXpphItem.get(position).servicescore) == 2)) {
						holder.servicelevel.setImageDrawable(getResources()
								.getDrawable(R.drawable.servicelevel2));
					} else if ((Integer.valueOf(mXpphItem.get(position).servicescore) == 3)) {
						holder.servicelevel.setImageDrawable(getResources()
								.getDrawable(R.drawable.servicelevel3));
					} else if ((Integer.valueOf(mXpphItem.get(position).servicescore) == 4)) {
						holder.servicelevel.setImageDrawable(getResources()
								.getDrawable(R.drawable.servicelevel4));
					} else if ((Integer.valueOf(mXpphItem.get(position).servicescore) == 5)) {
						holder.servicelevel.setImageDrawable(getResources()
								.getDrawable(R.drawable.servicelevel5));
					}
				} else {
					holder.servicelevel.setImageDrawable(null);
				}

				// Maps score 1 to 5 onto level images just as MyAdapter does, with trp for any
				// other number.
				if ((Integer.valueOf(mXpphItem.get(position).score) == 1)) {
					holder.leveliamge.setImageDrawable(getResources().getDrawable(
							R.drawable.toplevel1));
				} else if ((Integer.valueOf(mXpphItem.get(position).score) == 2)) {
					holder.leveliamge.setImageDrawable(getResources().getDrawable(
							R.drawable.toplevel2));
				} else if ((Integer.valueOf(mXpphItem.get(position).score) == 3)) {
					holder.leveliamge.setImageDrawable(getResources().getDrawable(
							R.drawable.toplevel3));
				} else if ((Integer.valueOf(mXpphItem.get(position).score) == 4)) {
					holder.leveliamge.setImageDrawable(getResources().getDrawable(
							R.drawable.toplevel4));
				} else if ((Integer.valueOf(mXpphItem.get(position).score) == 5)) {
					holder.leveliamge.setImageDrawable(getResources().getDrawable(
							R.drawable.toplevel5));
				} else {
					holder.leveliamge.setImageDrawable(getResources().getDrawable(
							R.drawable.trp));
				}

				// Hides the divider on the final row.
				if (position == (mXpphItem.size() - 1)) {
					holder.line.setVisibility(View.INVISIBLE);
				} else {
					holder.line.setVisibility(View.VISIBLE);
				}
				return convertView;
			}
		}

		/**
		 * Static holder cached in each row's tag. ViewHolder2 below is the same set of views
		 * without the province field.
		 */
		private static class ViewHolder {
			TextView num;
			ImageView pic;
			TextView name;
			TextView count;
			TextView province;
			ImageView leveliamge;
			ImageView servicelevel;
			View line;
		}

		private static class ViewHolder2 {
			TextView num;
			ImageView pic;
			TextView name;
			TextView count;
			ImageView leveliamge;
			ImageView servicelevel;
			View line;
		}

		/**
		 * Clears the list first and then reads every key only if it is present, so a partial
		 * response updates only what it contains. It also installs the adapter chosen by mark,
		 * which is why onSuccess calls it before notifying.
		 */
		public void parseJson(String data) {
			mXpphItem.clear();

			try {
				JSONObject json = new JSONObject(data);
				if (json.has("rank")) {
					String Rank = json.getString("rank");
					// Appending "" turns the rank string into display text unchanged.
					mUsertop.setText(Rank + "");
				}
				if (json.has("total")) {
					String Total = json.getString("total");
					mUserscore.setText(Total);
				}

				// An empty "string" value hides the whole details layout; a non-empty one shows it
				// with that text.
				if (json.has("string")) {
					String string = json.getString("string");
					if (TextUtils.isEmpty(string)) {
						xiangqing_layout.setVisibility(View.GONE);
					} else {
						xiangqing_layout.setVisibility(View.VISIBLE);
					}
					tv_String.setText(string);
				}

				if (json.has("fanurl")) {
					// Stored for the details tap handler in onActivityCreated.
					tv_Url = json.getString("fanurl");
				}
				if (json.has("mark")) {
					mark = json.getInt("mark");
				}

				if (json.has("uptime")) {
					String uptime = json.getString("uptime");
					// Shown in the footer as "更新时间 " ("update time") followed by the server's
					// value.
					mListFootView.mUpTimeText.setText("更新时间 " + uptime);
				}
				if (json.has("top")) {
					// getString on an array value returns its JSON text, which is parsed again
					// here into a JSONArray.
					String array = json.getString("top");
					JSONArray membernamesArray = new JSONArray(array);
					for (int i = 0; i < membernamesArray.length(); i++) {
						JSONObject j = membernamesArray.getJSONObject(i);
						mXpph item1 = new mXpph();

						if (j.has("name")) {
							item1.name = j.getString("name");
						}
						if (j.has("photo")) {
							// The photo value passes through UtilsTool.getFinalPicUrl before it is
							// stored for the image loader.
							item1.photo = UtilsTool.getFinalPicUrl(j.getString("photo"));
						}
						if (j.has("rightstr")) {
							// The server's "rightstr" text is what the rows display as the count.
							item1.ticketcount = j.getString("rightstr");
						}
						if (j.has("province")) {
							item1.province = j.getString("province");
						}
						if (j.has("ziji")) {
							item1.ziji = j.getInt("ziji");
						}
						if (j.has("score")) {
							item1.score = j.getString("score");
						}
						if (j.has("servicescore")) {
							item1.servicescore = j.getString("servicescore");
						}
						if (j.has("member_phone")) {
							item1.mUserphone = j.getString("member_phone");
						}
						// Rows are added in server order, and that order is the displayed rank.
						mXpphItem.add(item1);
					}
				}
				// setAdapter runs on every successful parse, which resets the list view to the
				// chosen adapter.
				if (mark == 1) {
					mlistview.setAdapter(adapter2);
				} else {
					mlistview.setAdapter(adapter);
				}

				if (json.has("string")) {
					String version = json.getString("string");
					if (TextUtils.isEmpty(version)) {
					}
				}

				// An empty "url" keeps the previous mInfoUrl.
				if (json.has("url")) {
					String version = json.getString("url");
					if (TextUtils.isEmpty(version)) {
					} else {
						mInfoUrl = json.getString("url");
					}
				}

			} catch (JSONException e) {
				// Rows added before the exception stay in mXpphItem. If the exception comes before
				// the setAdapter call, the previously installed adapter remains.
				e.printStackTrace();
			}

		}

}
