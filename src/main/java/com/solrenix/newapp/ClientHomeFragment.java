/*
 * Shows one client's home page inside the host ClientDetailPager: a pull-to-refresh list of
 * recommended goods, with optional header views for the client's labels and welcome phrases. On
 * start, init reads cached JSON named after mcid and passes it to parseClientJson without the
 * goods. A pull on the list calls getAllDownload, which requests the client info again and parses
 * it with the goods included. parseClientJson empties the three lists first, refills them, and
 * writes the client's details into fields and views of the host activity. Each adapter then reads
 * its list by position. The header views are added to the list once and tracked by two flags.
 */
package com.solrenix.newapp;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.pellenia.tool.Http;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClientHomeFragment extends Fragment {
	/**
	 * Placeholder and caching options for goods images. Built in onActivityCreated, before init
	 * runs the first parse.
	 */
	private DisplayImageOptions mOptions;
	/**
	 * Options for the client avatar shown in the host activity, with their own placeholder
	 * drawable.
	 */
	private DisplayImageOptions mOptionspic;
	private String userid;
	private RelativeLayout labelHeader;
	/**
	 * Filled by parseClientJson from "labels" and drawn by showLabel as tappable entries in the
	 * flow layout.
	 */
	ArrayList<Label> mLabelList = new ArrayList<Label>();
	private RelativeLayout label_lay;
	private FlowLayout flowLayout;
	private TextView tv_label1;
	private TextView tv_label2;
	private TextView tv_label3;
	private LinearLayout otherLabelView;
	private LinearLayout welcomeHeader;
	private MyWelcomeListView welecome_listview;
	/**
	 * Backs WelecomeAdapter inside the welcome header; refilled on every parse.
	 */
	ArrayList<Welcome> mWelcomeList = new ArrayList<Welcome>();
	private WelecomeAdapter welecomeAdapter;
	PullToRefreshListView mListview;
	private ListView listView;
	/**
	 * Backs RecommendGoodsAdapter. It is filled only when parseClientJson runs with fromNet true,
	 * so after the cached parse in init it stays empty until a network reply arrives.
	 */
	ArrayList<RecommendGood> mRecommendList = new ArrayList<RecommendGood>();
	private RecommendGoodsAdapter goodsAdapter;
	private String mVersion;
	/**
	 * The request currently in flight. getAllDownload cancels it before starting a new one, so a
	 * quick second pull replaces the first request instead of running beside it.
	 */
	private HttpHandler mClientinfoHandler;
	private Boolean mRefresh = true;
	private ClientDetailPager mActivity;
	private LinearLayout other_layout;
	private String mPicUrl;
	private String mClientflag;
	/**
	 * Client id used in the cache file name, the request URL and the extras of started screens.
	 * Set from the arguments, then replaced by the server's "mcid" whenever a reply carries one.
	 */
	private String mcid = "";
	/**
	 * Reset to 1 on each pull and raised by one after each successful network parse, so it reads 2
	 * after the first good reply.
	 */
	protected int mNewPage = 1;
	protected int mTotalPage = 1;
	private int mAge = 0;
	protected boolean setRefreshing = false;
	private String mTruename;
	private String birthday;
	private String mobilephone;
	private int services_num;
	/**
	 * These flags keep addHeaderView from adding the same header view a second time when
	 * parseClientJson runs again.
	 */
	private boolean haveLaberHeader = false;
	private boolean haveWelcomeHeader = false;

	/**
	 * View holder stored in each goods row's tag, so findViewById runs only once per inflated row.
	 */
	private class GoodsItemView {
		public RelativeLayout top_lay;
		public RelativeLayout body_lay;
		public TextView mLabelTv1;
		public TextView mLabelTv2;
		public RelativeLayout toptitle_lay;
		public ImageView usericon_image;
		public TextView mNameTv;
		public TextView tv_tjly;
		public View mMore;
		public View view1;
		public View view2;
	}

	/**
	 * One entry of the "tuijian" array. The keys goodsid, goodsname, default_img, label, discount
	 * and detailurl fill these fields; a missing key leaves its field null.
	 */
	public class RecommendGood {

		public String drug_id;
		public String drug_name;
		public String drug_pic;
		public String drug_sign;
		public String drug_discount;
		public String detailurl;

	}

	public class RecommendGoodsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The count comes straight from the shared list, so callers must notify the adapter
			// after parseClientJson changes it.
			return mRecommendList.size();
		}

		@Override
		public Object getItem(int position) {
			// The item click listener looks rows up in mRecommendList by position instead of
			// calling this.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convert, ViewGroup parent) {
			// With an empty list the passed-in view is returned untouched.
			if (mRecommendList.size() > 0) {
				GoodsItemView viewHolder;
				View contentView;
				// The class check stops a recycled view that carries some other tag from being
				// cast to this holder.
				if (convert != null && (convert.getTag() != null)
						&& (convert.getTag().getClass() == GoodsItemView.class)) {
					viewHolder = (GoodsItemView) convert.getTag();
				} else {
					viewHolder = new GoodsItemView();
					contentView = LayoutInflater.from(mActivity).inflate(
							R.layout.recommendedgoods_item_more, null);
					viewHolder.top_lay = (RelativeLayout) contentView
							.findViewById(R.id.top_lay);
					viewHolder.toptitle_lay = (RelativeLayout) contentView
							.findViewById(R.id.toptitle_lay);
					viewHolder.body_lay = (RelativeLayout) contentView
							.findViewById(R.id.body_lay);
					viewHolder.usericon_image = (ImageView) contentView
							.findViewById(R.id.usericon_image);
					viewHolder.mNameTv = (TextView) contentView
							.findViewById(R.id.tv_name);
					viewHolder.mLabelTv1 = (TextView) contentView
							.findViewById(R.id.tv_tag1);
					viewHolder.mLabelTv2 = (TextView) contentView
							.findViewById(R.id.tv_tag2);
					viewHolder.tv_tjly = (TextView) contentView
							.findViewById(R.id.tv_tjly);
					viewHolder.mMore = contentView.findViewById(R.id.moreview);
					viewHolder.view1 = contentView.findViewById(R.id.view1);
					viewHolder.view2 = contentView.findViewById(R.id.view2);
					contentView.setTag(viewHolder);
					convert = contentView;
				}
				// Only row 0 shows the title bar. top_lay is hidden in both branches.
				if (position != 0) {
					viewHolder.top_lay.setVisibility(View.GONE);
					viewHolder.toptitle_lay.setVisibility(View.GONE);
				} else {
					viewHolder.top_lay.setVisibility(View.GONE);
					viewHolder.toptitle_lay.setVisibility(View.VISIBLE);
				}
				// On OutOfMemoryError, memory is reclaimed, the memory cache is emptied and an empty
				// URI is displayed. The empty URI shows the showImageForEmptyUri placeholder from
				// mOptions.
				try {
					ImageLoader.getInstance().displayImage(
							mRecommendList.get(position).drug_pic,
							viewHolder.usericon_image, mOptions);
				} catch (OutOfMemoryError e) {
					System.gc();
					ImageLoader.getInstance().clearMemoryCache();
					ImageLoader.getInstance().displayImage("",
							viewHolder.usericon_image, mOptions);
				}
				viewHolder.mNameTv.setText(mRecommendList.get(position).drug_name);

				// The tag and discount labels collapse when their text is empty or null, so a
				// recycled row never shows the previous goods' text.
				if (TextUtils.isEmpty(mRecommendList.get(position).drug_sign)) {
					viewHolder.mLabelTv1.setVisibility(View.GONE);
				} else {
					viewHolder.mLabelTv1.setVisibility(View.VISIBLE);
					viewHolder.mLabelTv1
							.setText(mRecommendList.get(position).drug_sign);
				}
				if (TextUtils.isEmpty(mRecommendList.get(position).drug_discount)) {
					viewHolder.mLabelTv2.setVisibility(View.GONE);
				} else {
					viewHolder.mLabelTv2.setVisibility(View.VISIBLE);
					viewHolder.mLabelTv2
							.setText(mRecommendList.get(position).drug_discount);
				}
				// The tv_tjly marker appears only when a detail URL exists. This matches the click
				// listener, which opens details only for such rows.
				if (TextUtils.isEmpty(mRecommendList.get(position).detailurl)) {
					viewHolder.tv_tjly.setVisibility(View.GONE);
				} else {
					viewHolder.tv_tjly.setVisibility(View.VISIBLE);
				}
				// The listener is set again on every bind, and it reads mcid at click time, so it
				// uses the id from the latest server reply.
				viewHolder.mMore.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mActivity,
								RecommendedActivity.class);
						intent.putExtra(
								"com.solrenix.app.recommendedactivity.mcid", mcid);
						intent.putExtra(
								"com.solrenix.app.recommendedactivity.title",
								"推荐商品");
						startActivity(intent);
					}
				});

				// The last row shows view2 instead of the view1 divider. With 3 goods, rows 0 and
				// 1 show view1 and row 2 shows view2.
				if (position == mRecommendList.size() - 1) {
					viewHolder.view1.setVisibility(View.GONE);
					viewHolder.view2.setVisibility(View.VISIBLE);
				} else {
					viewHolder.view1.setVisibility(View.VISIBLE);
					viewHolder.view2.setVisibility(View.GONE);
				}
			}
			return convert;
		}
	}

	public class Welcome {
		public String welcome;
		public String label;
		public String label_id;

	}

	/**
	 * Same holder-reuse pattern as the goods adapter, but it inflates with the application context
	 * and reads mWelcomeList.
	 */
	public class WelecomeAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mWelcomeList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convert, ViewGroup parent) {
			if (mWelcomeList.size() > 0) {
				TagItemView viewHolder;
				View contentView;
				if (convert != null && convert.getTag() != null
						&& (convert.getTag().getClass() == TagItemView.class)) {
					viewHolder = (TagItemView) convert.getTag();
				} else {
					viewHolder = new TagItemView();
					contentView = LayoutInflater.from(
							mActivity.getApplicationContext()).inflate(
							R.layout.welcomecontent_item, null);
					viewHolder.top_lay = (RelativeLayout) contentView
							.findViewById(R.id.top_lay);
					viewHolder.body_lay = (RelativeLayout) contentView
							.findViewById(R.id.body_lay);
					viewHolder.tv_tagname = (TextView) contentView
							.findViewById(R.id.tv_tagname);
					viewHolder.tv_tagbody = (TextView) contentView
							.findViewById(R.id.tv_tagbody);
					viewHolder.view1 = contentView.findViewById(R.id.view1);
					viewHolder.view2 = contentView.findViewById(R.id.view2);
					contentView.setTag(viewHolder);
					convert = contentView;
				}
				viewHolder.tv_tagname
						.setText(mWelcomeList.get(position).label);
				viewHolder.tv_tagbody.setText(mWelcomeList.get(position).welcome);
				// top_lay is always hidden here. Each row shows only the label name and its
				// welcome text.
				viewHolder.top_lay.setVisibility(View.GONE);
				if (position == mWelcomeList.size() - 1) {
					viewHolder.view1.setVisibility(View.GONE);
					viewHolder.view2.setVisibility(View.VISIBLE);
				} else {
					viewHolder.view1.setVisibility(View.VISIBLE);
					viewHolder.view2.setVisibility(View.GONE);
				}
			}
			return convert;
		}
	}

	private class TagItemView {
		public TextView tv_tagname;
		public TextView tv_tagbody;
		public RelativeLayout top_lay;
		public RelativeLayout body_lay;
		public View view1;
		public View view2;
	}

	public class Label {
		public String label_id;
		public String label;

	}

	/**
	 * No-argument form used when the system makes the fragment anew. mcid then comes from the
	 * arguments, or stays "" if none were set.
	 */
	public ClientHomeFragment() {
	}

	/**
	 * mcid is the client id used in cache names and requests until a server response replaces it.
	 * It is kept in the arguments too, so a fragment the system makes anew gets it back.
	 */
	public ClientHomeFragment(String mcid) {
		this.mcid = mcid;
		Bundle args = new Bundle();
		args.putString("mcid", mcid);
		setArguments(args);
	}

	/**
	 * The arguments win over the field. getActivity is cast to ClientDetailPager, so hosting this
	 * fragment in any other activity throws ClassCastException.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			mcid = getArguments().getString("mcid");
		}
		mActivity = (ClientDetailPager) getActivity();
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Records an analytics event through MobclickAgent each time the view is built.
		MobclickAgent.onEvent(mActivity.getApplicationContext(), "CDWithTab1");
		return inflater.inflate(R.layout.fragment_client_homepage, container,
				false);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The phone/user id saved under "userid" becomes member_phone in the request URL. If it is
		// absent, an empty value is sent.
		SharedPreferences sp = mActivity.getApplication()
				.getSharedPreferences("userid", mActivity.MODE_PRIVATE);
		userid = sp.getString("userid", "");
		sp.getString("userpwd", "");
		mVersion = Utils.getVersion(mActivity.getApplicationContext());
		// Both option sets show their placeholder while loading, for an empty URI and on failure,
		// and they cache in memory and on disk. RGB_565 uses 2 bytes per pixel instead of 4.
		mOptions = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.loaderdrug98)
				.showImageForEmptyUri(R.drawable.loaderdrug98)
				.showImageOnFail(R.drawable.loaderdrug98).cacheInMemory(true)
				.cacheOnDisk(true).resetViewBeforeLoading(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		mOptionspic = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.customerloader)
				.showImageForEmptyUri(R.drawable.customerloader)
				.showImageOnFail(R.drawable.customerloader).cacheInMemory(true)
				.cacheOnDisk(true).resetViewBeforeLoading(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		// init must run after both option sets exist, because its cached parse may load the avatar
		// with mOptionspic.
		init();
	}

	private void init() {
		mListview = (PullToRefreshListView) getView().findViewById(
				R.id.listview);
		// Only the pull from the top triggers a refresh; the list has no load-more at the bottom.
		mListview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		listView = mListview.getRefreshableView();
		goodsAdapter = new RecommendGoodsAdapter();
		ILoadingLayout labels = mListview.getLoadingLayoutProxy(true, false);
		labels.setPullLabel("下拉获取最新信息");
		labels.setReleaseLabel("松开更新\t");
		labels.setRefreshingLabel("正在加载最新信息");
		// Both headers are inflated here but added to the list only when a parse finds labels or
		// welcome phrases.
		labelHeader = (RelativeLayout) mActivity.getLayoutInflater().inflate(
				R.layout.label_headview, null);
		label_lay = (RelativeLayout) labelHeader.findViewById(R.id.label_lay);
		welcomeHeader = (LinearLayout) mActivity.getLayoutInflater().inflate(
				R.layout.welcome_headview, null);
		welecome_listview = (MyWelcomeListView) welcomeHeader
				.findViewById(R.id.welecome_listview);
		welecomeAdapter = new WelecomeAdapter();
		// The welcome list is disabled so its rows take no taps. Only its moreview opens the
		// welcome recommendations.
		welecome_listview.setClickable(false);
		welecome_listview.setEnabled(false);
		welecome_listview.setAdapter(welecomeAdapter);
		welcomeHeader.findViewById(R.id.moreview).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mActivity,
								RecommendedActivity.class);
						intent.putExtra(
								"com.solrenix.app.recommendedactivity.mcid", mcid);
						intent.putExtra(
								"com.solrenix.app.recommendedactivity.title",
								"推荐欢迎语");
						startActivity(intent);
					}
				});
		mListview.setAdapter(goodsAdapter);
		mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The reported position counts every header the list holds. With two headers, a
				// tap reported at position 2 becomes index 0 in mRecommendList.
				position = position - listView.getHeaderViewsCount();
				if (!TextUtils.isEmpty(mRecommendList.get(position).detailurl)) {
					Intent intent = new Intent(mActivity,
							RecommendedGoodsDetailsActivity.class);
					intent.putExtra(
							"com.solrenix.app.recommendedgoodsdetailsactivity.id",
							mRecommendList.get(position).drug_id);
					intent.putExtra(
							"com.solrenix.app.recommendedgoodsdetailsactivity.title",
							mRecommendList.get(position).drug_name);
					intent.putExtra(
							"com.solrenix.app.recommendedgoodsdetailsactivity.smallpic",
							mRecommendList.get(position).drug_pic);
					intent.putExtra(
							"com.solrenix.app.recommendedgoodsdetailsactivity.tagstr",
							mRecommendList.get(position).drug_sign);
					intent.putExtra(
							"com.solrenix.app.recommendedgoodsdetailsactivity.disount",
							mRecommendList.get(position).drug_discount);
					intent.putExtra(
							"com.solrenix.app.recommendedgoodsdetailsactivity.weburl",
							mRecommendList.get(position).detailurl);
					startActivity(intent);
				}
			}
		});
		// A pull resets the page counters and reloads the whole client info, not a next page.
		mListview
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

					@Override
					public void onRefresh(PullToRefreshBase refreshView) {
						mNewPage = 1;
						mRefresh = true;
						mTotalPage = 1;
						getAllDownload();
					}
				});
		// Parsing the cache with fromNet false fills the client fields, labels and welcome phrases
		// at once. The goods list stays empty until the network reply.
		String clientInfoStr = Utils.getContentFromCacheFile(mcid
				+ "clientinfo.json", getActivity());
		parseClientJson(clientInfoStr, false);
		Utils.SetRefreshing(mListview);
	}

	/**
	 * Cancels any earlier request, then asks Http.doApiDownloading for the client info. The URL
	 * carries userid, mVersion and mcid as query parameters, and the call is also given mcid plus
	 * "clientinfo.json", the name init reads from.
	 */
	public void getAllDownload() {
		if (mClientinfoHandler != null) {
			mClientinfoHandler.cancel();
		}

		mClientinfoHandler = Http
				.doApiDownloading(
						"http://api.example/wap/zhyf.php?action=client_info&member_phone="
								+ userid + "&version=" + mVersion + "&mcid="
								+ mcid, mcid + "clientinfo.json", getActivity(),
						new RequestCallBack<String>() {
							@Override
							public void onSuccess(
									ResponseInfo<String> responseInfo) {
								// A reply may come after the screen was made anew without this fragment.
								if (getActivity() == null) {
									return;
								}
								// Appending "" turns a null result into the text "null" instead of
								// null.
								String result = responseInfo.result + "";
								if (MainActivityNew.isJson(result)) {
									boolean parseFlag = parseClientJson(result,
											true);
									// The page counter is updated only when parsing succeeded.
									if (parseFlag) {
										setRefreshing = true;
										goodsAdapter.notifyDataSetChanged();
										welecomeAdapter.notifyDataSetChanged();
										mRefresh = true;
										mNewPage++;
										mListview.onRefreshComplete();
									} else {
										// parseClientJson emptied the lists before it failed.
										goodsAdapter.notifyDataSetChanged();
										welecomeAdapter.notifyDataSetChanged();
										mListview.onRefreshComplete();
									}
								} else {
									mListview.onRefreshComplete();
								}
								((ClientDetailPager) getActivity())
										.cancelHandler(mClientinfoHandler);
							}

							@Override
							public void onFailure(HttpException error, String msg) {
								if (getActivity() == null) {
									return;
								}
								mListview.onRefreshComplete();
								((ClientDetailPager) getActivity())
										.cancelHandler(mClientinfoHandler);
							}
						});
	}

	/**
	 * Empties all three lists, then reads each key only if present, copying client details into
	 * the host activity's fields and views. It returns true when no JSONException occurred. On an
	 * exception it returns false, and the lists keep whatever entries were added before the error.
	 * Labels and welcome phrases come from every parse; goods come only when fromNet is true.
	 */
	protected boolean parseClientJson(String result, Boolean fromNet) {
		if (mLabelList.size() != 0) {
			mLabelList.clear();
		}
		if (mWelcomeList.size() != 0) {
			mWelcomeList.clear();
		}
		if (mRecommendList.size() != 0) {
			mRecommendList.clear();
		}
		try {
			JSONObject json = new JSONObject(result);
			// Later requests, cache names and started screens use this server id, and the host
			// activity gets the same value.
			if (json.has("mcid")) {
				mcid = json.getString("mcid");
				mActivity.mcid = mcid;
			}
			if (json.has("address")) {
				String  address = json.getString("address");
				mActivity.clientAddress = address;
			}
			if (json.has("truename")) {
				mTruename = json.getString("truename");
				mActivity.clientName = mTruename;
				mActivity.tv_name.setText(mTruename);
			}
			if (json.has("birthday")) {
				birthday = json.getString("birthday");
				mActivity.birthday = birthday;
			}
			if (json.has("mobilephone")) {
				mobilephone = json.getString("mobilephone");
				mActivity.mobilephone = mobilephone;
			}
			// getInt also accepts a numeric string; an age of 30 shows as "30岁" and is stored as
			// "30" in the activity.
			if (json.has("age")) {
				mAge = json.getInt("age");
				mActivity.clientBirth = mAge + "";
				mActivity.tv_age.setText(mAge + "岁");
			}
			if (json.has("services_num")) {
				services_num = json.getInt("services_num");
				mActivity.tv_servicenumber.setText(services_num + "");
			}
			// The numeric gender is passed as text to Utils.GetJudgeGender, and its result is
			// shown and kept on the activity.
			if (json.has("gender")) {
				int gender = json.getInt("gender");
				String mGender =Utils.GetJudgeGender(gender+"");
				mActivity.clientSex = mGender;
				mActivity.tv_sex.setText(mGender);
			}
			if (json.has("defaultimg")) {
				mPicUrl = json.getString("defaultimg");
				try {
					ImageLoader.getInstance().displayImage(mPicUrl,
							mActivity.iv_usericon, mOptionspic);
				} catch (OutOfMemoryError e) {
					System.gc();
					ImageLoader.getInstance().clearMemoryCache();
					ImageLoader.getInstance().displayImage("",
							mActivity.iv_usericon, mOptionspic);
				}
			}
			// "0" shows the upgrade layout and "1" hides it. Any other value leaves its visibility
			// as it was.
			if (json.has("get_flag")) {
				mClientflag = json.getString("get_flag");
				if (mClientflag.equals("0")) {
					mActivity.upgrade_layout.setVisibility(View.VISIBLE);
				} else if (mClientflag.equals("1")) {
					mActivity.upgrade_layout.setVisibility(View.GONE);
				}
			}
			if (json.has("labels")) {
				// The value is read as text and parsed again, so both a real JSON array and a
				// string holding an array are accepted.
				String labelStr = json.getString("labels");
				JSONArray labelArray = new JSONArray(labelStr);
				for (int i = 0; i < labelArray.length(); i++) {
					JSONObject labeljson = labelArray.getJSONObject(i);
					Label label = new Label();
					if (labeljson.has("label_id")) {
						label.label_id = labeljson.getString("label_id");
					}
					if (labeljson.has("label")) {
						label.label = labeljson.getString("label");
					}

					mLabelList.add(label);
				}
				// Called even for an empty array, so the header then holds only the "other" entry.
				// If "labels" is absent, the header keeps its old entries although mLabelList was
				// cleared.
				showLabelHeaderView();
			}
			if (json.has("welcome")) {
				String welcomeStr = json.getString("welcome");
				JSONArray welcomeArray = new JSONArray(welcomeStr);
				for (int i = 0; i < welcomeArray.length(); i++) {
					JSONObject welcomejson = welcomeArray.getJSONObject(i);
					Welcome welcome = new Welcome();
					if (welcomejson.has("welcome")) {
						welcome.welcome = welcomejson.getString("welcome");
					}
					if (welcomejson.has("label")) {
						welcome.label = welcomejson.getString("label");
					}

					if (welcomejson.has("label_id")) {
						welcome.label_id = welcomejson.getString("label_id");
					}
					mWelcomeList.add(welcome);
				}
				// An empty array removes the welcome header. If "welcome" is absent, the header is
				// left as it was.
				showWelcomeHeaderView();
			}

			// Goods are read only from network replies, so the cached parse in init never fills
			// the goods list.
			if (fromNet) {
				if (json.has("tuijian")) {
					String tuijainStr = json.getString("tuijian");
					JSONArray tuijainArray = new JSONArray(tuijainStr);
					for (int i = 0; i < tuijainArray.length(); i++) {
						JSONObject tuijainjson = tuijainArray.getJSONObject(i);
						RecommendGood good = new RecommendGood();
						if (tuijainjson.has("goodsid")) {
							good.drug_id = tuijainjson.getString("goodsid");
						}
						if (tuijainjson.has("goodsname")) {
							good.drug_name = tuijainjson.getString("goodsname");
						}
						if (tuijainjson.has("default_img")) {
							good.drug_pic = tuijainjson.getString("default_img");
						}
						if (tuijainjson.has("label")) {
							good.drug_sign = tuijainjson.getString("label");
						}
						if (tuijainjson.has("discount")) {
							good.drug_discount = tuijainjson
									.getString("discount");
						}
						if (tuijainjson.has("detailurl")) {
							good.detailurl = tuijainjson.getString("detailurl");
						}

						mRecommendList.add(good);
					}
				}
			}
			return true;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Adds the label header at most once, then rebuilds its contents on every call.
	 */
	protected void showLabelHeaderView() {
		if (!haveLaberHeader) {
			listView.addHeaderView(labelHeader, null, false);
			haveLaberHeader = true;
		}

		showLabel();
	}

	/**
	 * With phrases present, the header is added once. With none, it is removed and the flag
	 * cleared, so a later non-empty parse adds it back.
	 */
	protected void showWelcomeHeaderView() {
		if (mWelcomeList.size() > 0) {
			if (!haveWelcomeHeader) {
				listView.addHeaderView(welcomeHeader, null, false);
				haveWelcomeHeader = true;
				welecomeAdapter.notifyDataSetChanged();
			}
		} else {
			listView.removeHeaderView(welcomeHeader);
			haveWelcomeHeader = false;
			welecomeAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * The label id travels under the same extra key that other screens use for the client id,
	 * along with the label text and a fixed title.
	 */
	protected void toRecommandLabel(String labelid, String label) {
		Intent it = new Intent(getActivity(), RecommendedActivity.class);
		it.putExtra("com.solrenix.app.recommendedactivity.mcid", labelid);
		it.putExtra("com.solrenix.app.recommendedactivity.label", label);
		it.putExtra("com.solrenix.app.recommendedactivity.title", "标签推荐");
		startActivity(it);
	}

	/**
	 * Casts the adapter to WelecomeAdapter, so a list with any other adapter throws
	 * ClassCastException. Each row is built fresh and measured with measure(0, 0), an unspecified
	 * size. Dividers are then added between rows: 3 rows of 100 px with a 2 px divider give 300 +
	 * 2 × 2 = 304.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		// 获取ListView对应的Adapter
		WelecomeAdapter listAdapter = (WelecomeAdapter) listView.getAdapter();
		if (listAdapter == null) {
			return;
		}

		int totalHeight = 0;
		int len = listAdapter.getCount();
		for (int i = 0; i < len; i++) { // listAdapter.getCount()返回数据项的数目
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度

		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight
				+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));// listView.getDividerHeight()获取子项间分隔符占用的高度
		// params.height最后得到整个ListView完整显示需要的高度
		listView.setLayoutParams(params);
	}

	/**
	 * The flow layout is created once, with 24 px padding, and then emptied and refilled on each
	 * call. otherLabelView is assigned in both branches, so its listener below always has a view.
	 */
	protected void showLabel() {

		if (flowLayout == null) {
			flowLayout = new FlowLayout(mActivity.getApplicationContext());
			flowLayout.setPadding(24, 24, 24, 24);
			label_lay.addView(flowLayout);
		}
		flowLayout.removeAllViews();
		if (mLabelList.size() <= 0) {
			otherLabelView = (LinearLayout) LayoutInflater.from(mActivity)
					.inflate(R.layout.item_other_labeltextview, null);
			flowLayout.addView(otherLabelView);
		} else {
			// one extra slot at the end for the "other label" entry
			for (int i = 0; i < mLabelList.size()+1; i++) {
				if(i < mLabelList.size()){
					LinearLayout labelView = (LinearLayout) LayoutInflater.from(
							mActivity).inflate(R.layout.item_white_labeltextview,
							null);
					TextView textView = (TextView) labelView
							.findViewById(R.id.tv_label);
					// Final copies let each view's listener open its own label rather than
					// whichever label the loop reached last.
					final String label = mLabelList.get(i).label;
					final String label_id = mLabelList.get(i).label_id;
					textView.setText(label);
					flowLayout.addView(labelView);
					textView.setOnClickListener(new View.OnClickListener() {
		
						@Override
						public void onClick(View v) {
							toRecommandLabel(label_id, label);
						}
					});
				}else{
					otherLabelView = (LinearLayout) LayoutInflater.from(mActivity)
							.inflate(R.layout.item_other_labeltextview, null);
					flowLayout.addView(otherLabelView);
				}
			}
		}
		// Opens label search for the mcid current at click time, which may have been updated by a
		// later server reply.
		otherLabelView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity,
						LabelSearchActivity.class);
				intent.putExtra("com.solrenix.app.newmember1activity.mcid",
						mcid);
				startActivity(intent);
			}
		});
		
	}
}
