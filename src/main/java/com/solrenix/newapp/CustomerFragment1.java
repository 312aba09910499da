/*
 * Shows a paged, pull-to-refresh list of the customers currently in the store, fetched from a
 * remote API using the signed-in member phone. init wires the views and listeners once the host
 * activity exists, then starts a pull-refresh that calls GetCustomer. Each successful response is
 * parsed by changeJson into mCustomerList, which MyAdapter renders, and mNewPage advances so that
 * reaching the end of the list fetches the next page. The paging fields mNewPage, mTotalPage,
 * mRefresh and mLoadingFlag are shared by the refresh listener, the scroll listener and the
 * network callback. mRefresh blocks a second scroll-triggered request while one is running.
 * changeJson casts the host activity to CustomerActivity to update its badge and bottom bar, so
 * the fragment must be hosted by that activity.
 */
package com.solrenix.newapp;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;
import com.pellenia.tool.Http;
import com.pellenia.tool.UtilsTool;
import com.pellenia.view.CircularImage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 在店顾客
public class CustomerFragment1 extends Fragment {
	/**
	 * Both query fragments end with member_phone=, so a phone number must be appended to form a
	 * complete query.
	 */
	public static final String PRAISEURL = "w.php?action=new_score&member_phone=";
    public static final String MESSAGEURL = "w.php?action=xiaoxi&member_phone=";

	private View contactsLayout;
	private Context mContext;
	private DisplayImageOptions mOptions;
	private MyAdapter mAdapter;
	public PullToRefreshListView mListView;
	private FooterView mFooterItem;
	private String mVersion = "";
	private String mUsername = "";
	/**
	 * Rows backing MyAdapter. The list is cleared when page 1 arrives and appended to for later
	 * pages. The item listener reads index position-1 for a tapped row.
	 */
	private ArrayList<mCustomer> mCustomerList = new ArrayList<mCustomer>();
	/**
	 * When true, MyAdapter reports one extra row, filled with the loading_item layout; after each
	 * page it records whether more pages remain.
	 */
	private Boolean mLoadingFlag = false;
	/**
	 * Page count taken from the response key pagetotal. A pull-refresh resets it to 1 until the
	 * next response.
	 */
	public int mTotalPage = 0;
	/**
	 * Taken from is_zhihui. Only the value 1 shows the customer list; any other value shows the
	 * not-enabled notice.
	 */
	public int mZhiHui = 0;
	/**
	 * Next page to request, starting at 1. It is advanced only after a successful parse when
	 * mZhiHui is 1.
	 */
	public int mNewPage = 1;
	public String mScoreString = "";
	/**
	 * Guard for the scroll listener: set false just before a page request and set back to true
	 * when that request completes.
	 */
	private Boolean mRefresh = true;
	/**
	 * Becomes true after the first successful parse; later init calls then skip the automatic
	 * pull-refresh.
	 */
	public Boolean setRefreshing = false;
	/**
	 * Handle of the request in flight, kept so GetCustomer can cancel it before starting another.
	 */
	private HttpHandler mCustomerHandler;
	/**
	 * Request code for the detail screen. onActivityResult reloads only when this pairs with
	 * RESULT_HUIYUANZILIAO.
	 */
	public static final int REQUEST_HUIYUANZILIAO = 23456;
	public static final int RESULT_HUIYUANZILIAO = 65432;
	private boolean bln_IsMove = false; 
	
	private RelativeLayout nocustomer_layout;
	private ImageView invitecustomer_text2;
	private TextView invitecustomer_text1, invitecustomer_text;
	
	private TextView tv_lvzi;
	
	/**
	 * Pixel budget that getView's width estimate must stay under for the second and third labels
	 * to be shown.
	 */
	private int tagWidth = 255;
	
	/**
	 * Store values set by setStoreData and forwarded as extras to every activity this fragment
	 * starts.
	 */
	private String mStoreDataStr = "";
	private String mDefaultStore_Name = "";
	private String mDefaultStore_ID = "";


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState){
		contactsLayout = inflater.inflate(R.layout.customerfragment1_layout, container, false);
        return contactsLayout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		init();
	}

	/**
	 * Must run after the fragment's view exists because every lookup goes through getView();
	 * onActivityCreated provides that order.
	 */
	private void init() {

		// 头像
		mOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
				.showStubImage(R.drawable.customerloader)
				.showImageForEmptyUri(R.drawable.customerloader)
				.showImageOnFail(R.drawable.customerloader).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.NONE).bitmapConfig(Bitmap.Config.RGB_565)
				.delayBeforeLoading(100).build();

		// The stored user id is sent as member_phone in every request and used in cache file
		// names; it is empty if never saved.
		SharedPreferences share = this.getActivity().getSharedPreferences("userid", Context.MODE_PRIVATE);
		mUsername = share.getString("userid", "");
		mVersion = Utils.getVersion(this.getActivity());
		nocustomer_layout = (RelativeLayout) getView().findViewById(
				R.id.nocustomer_layout);
		invitecustomer_text2 = (ImageView) getView().findViewById(R.id.invitecustomer_text2);
		invitecustomer_text1 = (TextView) getView().findViewById(R.id.invitecustomer_text1);
		invitecustomer_text = (TextView) getView().findViewById(R.id.invitecustomer_text);
		invitecustomer_text.getPaint().setFlags(invitecustomer_text.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		invitecustomer_text.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
		    	Intent intent = new Intent(getActivity(), SearchMembersActivity.class);
				intent.putExtra(
						"com.solrenix.app.customerActivity.store_data",
						mStoreDataStr);
				
				SharedPreferences share = getActivity().getSharedPreferences(
						"storedefaultinfo", Context.MODE_PRIVATE);
				// The stored default store replaces the values from setStoreData only when its
				// name is non-empty. The ID is copied with it even if the stored ID is empty.
				if (!TextUtils.isEmpty(share.getString("DEFAULTSTORENAME", ""))) {
					mDefaultStore_Name = share.getString("DEFAULTSTORENAME", "");
					mDefaultStore_ID = share.getString("DEFAULTSTOREID", "");
				}
				intent.putExtra(
						"com.solrenix.app.customerActivity.store_default_name",
						mDefaultStore_Name);
				intent.putExtra(
						"com.solrenix.app.customerActivity.store_default_id",
						mDefaultStore_ID);
				startActivity(intent);
				
			}
		});
		mListView = (PullToRefreshListView) getView().findViewById(
				R.id.list_zdhy);
		mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		// On the first call mFooterItem is still null, so nothing is removed. On a later call the
		// old footer is removed before the field is replaced.
		if (null != mListView && null != mFooterItem) {
			mListView.getRefreshableView().removeFooterView(
					mFooterItem.mFooterView);
		}
		mFooterItem = new FooterView();
		LayoutInflater inflater1 = this.getActivity()
				.getLayoutInflater();
		View head_preffont = inflater1.inflate(
				R.layout.customerfragment1_foot, null);
		// The false argument makes the footer row unselectable, so taps on it do not reach the
		// item click listener.
		mListView.getRefreshableView().addFooterView(head_preffont, null, false);
		tv_lvzi = (TextView) getView().findViewById(R.id.tv_lvzi);
		tv_lvzi.getPaint().setFlags(tv_lvzi.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		tv_lvzi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		    	Intent intent = new Intent(getActivity(), SearchMembersActivity.class);
				intent.putExtra(
						"com.solrenix.app.customerActivity.store_data",
						mStoreDataStr);
				
				SharedPreferences share = getActivity().getSharedPreferences(
						"storedefaultinfo", Context.MODE_PRIVATE);
				if (!TextUtils.isEmpty(share.getString("DEFAULTSTORENAME", ""))) {
					mDefaultStore_Name = share.getString("DEFAULTSTORENAME", "");
					mDefaultStore_ID = share.getString("DEFAULTSTOREID", "");
				}
				intent.putExtra(
						"com.solrenix.app.customerActivity.store_default_name",
						mDefaultStore_Name);
				intent.putExtra(
						"com.solrenix.app.customerActivity.store_default_id",
						mDefaultStore_ID);
				startActivity(intent);
			}
		});

		// Labels are applied only to the start (pull-down) loading layout, which matches the
		// PULL_FROM_START mode set above.
		ILoadingLayout label = mListView.getLoadingLayoutProxy(true, false);
		label.setPullLabel("下拉获取最新信息");
		label.setReleaseLabel("松开更新\t");
		label.setRefreshingLabel("正在加载最新信息");
		mAdapter = new MyAdapter(this.getActivity());
		mListView.setAdapter(mAdapter);

		mListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
					@Override
					public void onRefresh(
							PullToRefreshBase refreshView) {
						// Resets paging so the response for page 1 clears the list instead of
						// appending to it; mTotalPage is 1 until the server reports the real
						// count.
						mFooterItem.mFooterView.setVisibility(View.GONE);
						mNewPage = 1;
						mRefresh = true;
						mLoadingFlag = false;
						mTotalPage = 1;
						GetCustomer();
					}
				});
		/**
		 * 滚动加载更多
		 */
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView v, int s) {
			}

			@Override
			public void onScroll(AbsListView v, int f, int i, int j) {

				// Requests the next page when the last row is visible and no scroll request is
				// pending. Example: after page 1, mNewPage is 2, and with pagetotal 3 the test 3 <
				// 2 fails, so page 2 is fetched. After page 3, mNewPage is 4 and 3 < 4 only hides
				// the footer.
				if (v.getLastVisiblePosition() == v.getCount() - 1) {
					if (mRefresh) {
						if (mTotalPage < mNewPage) {
							mFooterItem.mFooterView.setVisibility(View.GONE);
						} else {
							mRefresh = false;
							GetCustomer();
						}
					}
				}
			}
		});
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// Rows past the loaded data, such as the loading row or the footer, are ignored.
				if (position - 1 >= mCustomerList.size()) {
					return;
				}
				// Reports the selected customer to the check_state action; both of its callbacks
				// are empty, so the result never affects this screen.
				GetCustomerService(mCustomerList.get(position-1).useId,position);
				MobclickAgent.onEvent(getActivity(), "MoveInCDWithMem");
				// 跳转至会员资料详情页
				mCustomerList.get(position-1).service_state = "1";
				mAdapter.notifyDataSetChanged();
				Intent it = new Intent(getActivity(),
						ClientDetailPager.class);
				it.putExtra("com.solrenix.app.clientdetailpager.age",
						mCustomerList.get(position-1).age);
				it.putExtra("com.solrenix.app.clientdetailpager.gender",
						mCustomerList.get(position-1).gender);
				it.putExtra("com.solrenix.app.clientdetailpager.headPic",
						mCustomerList.get(position-1).headPic);
				it.putExtra("com.solrenix.app.clientdetailpager.label1",
						mCustomerList.get(position-1).label1);
				it.putExtra("com.solrenix.app.clientdetailpager.label2",
						mCustomerList.get(position-1).label2);
				it.putExtra("com.solrenix.app.clientdetailpager.label3",
						mCustomerList.get(position-1).label3);
				it.putExtra("com.solrenix.app.clientdetailpager.name",
						mCustomerList.get(position-1).name);
				it.putExtra("com.solrenix.app.clientdetailpager.useId",
						mCustomerList.get(position-1).useId);
				it.putExtra(
						"com.solrenix.app.clientdetailpager.useTelephone",
						mCustomerList.get(position-1).useTelephone);
				it.putExtra("com.solrenix.app.clientdetailpager.service_state",
						mCustomerList.get(position-1).service_state);
				it.putExtra(
						"com.solrenix.app.clientdetailpager.client_storedatastr",
						mStoreDataStr);
				
				SharedPreferences share = getActivity().getSharedPreferences(
						"storedefaultinfo", Context.MODE_PRIVATE);
				if (!TextUtils.isEmpty(share.getString("DEFAULTSTORENAME", ""))) {
					mDefaultStore_Name = share.getString("DEFAULTSTORENAME", "");
					mDefaultStore_ID = share.getString("DEFAULTSTOREID", "");
				}
				
				it.putExtra(
						"com.solrenix.app.clientdetailpager.client_storename",
						mDefaultStore_Name);
				it.putExtra(
						"com.solrenix.app.clientdetailpager.client_storeid",
						mDefaultStore_ID);
				
				// Started for a result so onActivityResult can reload the list when the detail
				// screen reports a change.
				startActivityForResult(it, REQUEST_HUIYUANZILIAO);
			}
		});

		if (!setRefreshing) {
			// 默认下拉刷新
			Utils.SetRefreshing(mListView);
		}
	}
	
	public void GetCustomerService(String mcid,int position) {

		String requestUrl = "https://api.pharmacy.example/wap/" + "zhyf.php?"
				+ "action=check_state" + "&member_phone=" + mUsername
				+ "&memberinfo=" + mcid;
		String fileName = mUsername + "check_state" + ".json";

		// The request is not stored in mCustomerHandler, so GetCustomer never cancels it.
		Http.doApiDownloading(requestUrl,
				fileName, getActivity(), new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
					}
				});
		
	}
	/**
	 * 在店顾客数据
	 */
	public void GetCustomer() {
		// Cancelling the previous request keeps a late response for an older page from being
		// applied after a newer request has started.
		if (mCustomerHandler != null)
			mCustomerHandler.cancel();
		String requestUrl = "https://api.pharmacy.example/wap/" + "zhyf.php?"
				+ "action=member_online" + "&member_phone=" + mUsername
				+ "&nowpage=" + mNewPage;

		// The page number is part of the file name, so each page of each user has its own name.
		String fileName = mNewPage + mUsername + "GetCustomer"
				+ ".json";

		mCustomerHandler = Http.doApiDownloading(requestUrl,
				fileName, getActivity(), new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// The fragment is detached, so the view and host-activity updates below
						// are skipped.
						if (getActivity() == null) {
							return;
						}
						String jsonString = responseInfo.result;
						// Page 1 replaces the list; later pages are appended to it.
						if (mNewPage == 1) {
							mCustomerList.clear();
						}

						if (changeJson(jsonString)) {
							setRefreshing = true;
							if (mZhiHui == 1) {
								if (mCustomerList.size() == 0) {
									mListView.setVisibility(View.GONE);
									tv_lvzi.setVisibility(View.GONE);
									nocustomer_layout.setVisibility(View.VISIBLE);
									invitecustomer_text2.setVisibility(View.VISIBLE);
									// The store has the feature but no customers online, so the
									// empty-state image and the invite link are shown in place of
									// the list.
									invitecustomer_text2.setImageResource(R.drawable.meiyouhuiyuan);
									invitecustomer_text1.setVisibility(View.VISIBLE);
									invitecustomer_text1.setText("当前没有在店会员");
									invitecustomer_text.setVisibility(View.VISIBLE);
								} else {
									tv_lvzi.setVisibility(View.VISIBLE);
									mListView.setVisibility(View.VISIBLE);
									nocustomer_layout.setVisibility(View.GONE);
									invitecustomer_text2.setVisibility(View.GONE);
									invitecustomer_text1.setVisibility(View.GONE);
								}
								// Example: with pagetotal 3, loading page 1 sets the flag true and
								// the adapter adds a loading row; loading page 3 sets it false.
								mLoadingFlag = (mTotalPage > mNewPage) ? true : false;
								mAdapter.notifyDataSetChanged();

								mRefresh = true;
								// This is the only place the page advances, so a parse failure, a
								// network failure or a store without the feature leaves the next
								// request on the same page.
								mNewPage++;
								mListView.onRefreshComplete();
							} else {
								mListView.setVisibility(View.GONE);
								tv_lvzi.setVisibility(View.GONE);
								nocustomer_layout.setVisibility(View.VISIBLE);
								invitecustomer_text2.setVisibility(View.VISIBLE);
								invitecustomer_text2.setImageResource(R.drawable.gkmeiyoudianyuan);
								invitecustomer_text1.setVisibility(View.VISIBLE);
								invitecustomer_text1.setText("当前门店尚未开通智慧药房功能");
								// INVISIBLE hides the invite link but keeps its space in the
								// layout.
								invitecustomer_text.setVisibility(View.INVISIBLE);
							}
						} else {
							mAdapter.notifyDataSetChanged();
							mRefresh = true;
							mListView.onRefreshComplete();
						}

					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						// Ends the refresh indicator; scrolling or pulling asks again.
						mRefresh = true;
						mListView.onRefreshComplete();
					}
				});
	}

	/**
	 * Content counts as JSON if it parses as an object or, failing that, as an array. For example,
	 * "[1]" fails as an object but passes as an array, while plain text fails both and returns
	 * false.
	 */
	public static boolean isJson(String content) {
		try {
			JSONObject jsonStr = new JSONObject(content);
			return true;
		} catch (JSONException e) {
		}
		try {
			JSONArray jsonStr = new JSONArray(content);
			return true;
		} catch (JSONException e) {
		}
		return false;
	}

	/**
	 * 在店顾客解析
	 * 
	 * @param json
	 */
	public boolean changeJson(String json) {
		
		String num = "";
		JSONObject jsonObject = null;
		// Each top-level key is optional; a missing key keeps the previous value, so a response
		// without pagetotal keeps the older page count.
		try {
			jsonObject = new JSONObject(json);
			if (jsonObject.has("pagetotal")) {
				// getInt throws on a value that is not numeric, which sends control to the catch
				// and returns false.
				mTotalPage = jsonObject.getInt("pagetotal");
			}
			if (jsonObject.has("is_zhihui")) {
				mZhiHui = jsonObject.getInt("is_zhihui");
			}

			if (jsonObject.has("score")) {
				mScoreString = jsonObject.getString("score");
				// A non-empty score is shown on the host's badge with a plus sign, so "5" becomes
				// "+5"; an empty score leaves the badge as it was.
				if (!TextUtils.isEmpty(mScoreString)) {
					((CustomerActivity) getActivity()).red_text.setVisibility(View.VISIBLE);
				    ((CustomerActivity) getActivity()).red_text.setText("+" +  mScoreString);
				}
			}
			// 根据门店是否开通智慧药房控制底部的展示
			if (mZhiHui == 1) {
				((CustomerActivity) getActivity()).mActView2.setVisibility(View.VISIBLE);
				((CustomerActivity) getActivity()).mBottom_Lay.setVisibility(View.VISIBLE);
			} else {
				((CustomerActivity) getActivity()).mActView2.setVisibility(View.INVISIBLE);
				((CustomerActivity) getActivity()).mBottom_Lay.setVisibility(View.INVISIBLE);
				ViewGroup.LayoutParams para = ((CustomerActivity) getActivity()).mBottom_Lay.getLayoutParams();
				// A zero height removes the bar from the layout entirely, beyond the INVISIBLE set
				// just above.
				para.height = 0;
				((CustomerActivity) getActivity()).mBottom_Lay.setLayoutParams(para);
			}
			
			if (jsonObject.has("detail")) {
				// The detail value is read as a string and parsed again as an array, so it works
				// whether the server sends a JSON array or a string containing one.
				String detailsstr = jsonObject.getString("detail");
				JSONArray jsonArray = new JSONArray(detailsstr);
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject item = jsonArray.getJSONObject(i);

					// This local mVersion shadows the fragment's mVersion field, so the field
					// keeps the app version.
					mCustomer mVersion = new mCustomer();

					if (item.has("age")) {
						mVersion.age = item.getString("age");
					}

					if (item.has("label")) {
						String label = item.getString("label");
						JSONArray jsonArray2 = new JSONArray(label);
						// Only the first three labels are kept. For ["a","b","c","d"], label1 to
						// label3 become a, b and c, the label list holds three entries, and "d" is
						// dropped.
						for (int j = 0; j < jsonArray2.length(); j++) {
							if (j == 0) {
								mVersion.label1 = jsonArray2.getString(0);
								mVersion.label.add(jsonArray2.getString(0));
							} else if (j == 1) {
								mVersion.label2 = jsonArray2.getString(1);
								mVersion.label.add(jsonArray2.getString(1));
							} else if (j == 2) {
								mVersion.label3 = jsonArray2.getString(2);
								mVersion.label.add(jsonArray2.getString(2));
							}
						}
					}

					if (item.has("mcid")) {
						mVersion.useId = item.getString("mcid");
					}

					if (item.has("truename")) {
						mVersion.name = item.getString("truename");
					}

					if (item.has("defaultimg")) {
						mVersion.headPic = UtilsTool.getFinalPicUrl(item
								.getString("defaultimg"));
					}

					if (item.has("gender")) {
						num = item.getString("gender");
						mVersion.gender = Utils.GetJudgeGender(num);
					}
					
					// 获取服务状态 
					if (item.has("service_state")) {
						mVersion.service_state = item.getString("service_state");
					}
					// Items are appended as they are parsed, so an exception partway through
					// leaves the earlier items of this page in the list.
					mCustomerList.add(mVersion);
				}
			}
			// Returns false on any malformed field. The caller then only updates the list and
			// ends the refresh indicator.
			return true;
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Holds a loading_item view inflated with no parent.
	 */
	private class FooterView {
		public View mFooterView;

		public FooterView() {
			mFooterView = LayoutInflater.from(
					CustomerFragment1.this.getActivity()).inflate(
					R.layout.loading_item, null);
		}
	}

	/**
	 * Row holder kept in the view's tag, so recycled rows skip the findViewById lookups.
	 */
	private class ItemView {
		public CircularImage mHeadImg;
		public TextView mNameTv;
		public TextView mSexTv;
		public TextView mAgeTv;
		public TextView mLabelTv1;
		public TextView mLabelTv2;
		public TextView mLabelTv3;
		public TextView mTjlyTv;
		public RelativeLayout tagLayout;
		public LinearLayout relativeLayout1;
		public View view1;
		public View view2;
		public View view3;
	}

	public class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Example: with 10 customers and mLoadingFlag true the count is 11, and index 10
			// becomes the loading row.
			return (mLoadingFlag) ? (mCustomerList.size() + 1) : mCustomerList
					.size();
		}

		@Override
		public Object getItem(int arg0) {
			// The item listener reads mCustomerList directly, so getItem and getItemId are not
			// needed to find the tapped customer.
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) {
			ItemView itemView = null;

			// 有数据
			if (arg0 < mCustomerList.size()) {
				// A recycled view is reused only if its tag is an ItemView. Loading rows carry a
				// null tag, so they are always replaced by a newly inflated data row.
				if (arg1 == null || arg1.getTag() == null
						|| arg1.getTag().getClass() != ItemView.class) {
					itemView = new ItemView();
					arg1 = LayoutInflater.from(
							CustomerFragment1.this.getActivity()).inflate(
							R.layout.searchmembers_item, null);
					itemView.relativeLayout1 = (LinearLayout) arg1.findViewById(R.id.relativeLayout1);
					itemView.mHeadImg = (CircularImage) arg1
							.findViewById(R.id.usericon_image);
					itemView.mNameTv = (TextView) arg1
							.findViewById(R.id.tv_name);
					itemView.mSexTv = (TextView) arg1.findViewById(R.id.tv_sex);
					itemView.mAgeTv = (TextView) arg1.findViewById(R.id.tv_age);
					itemView.tagLayout = (RelativeLayout) arg1.findViewById(R.id.tagLayout);
					itemView.mLabelTv1 = (TextView) arg1
							.findViewById(R.id.tv_tag1);
					itemView.mLabelTv2 = (TextView) arg1
							.findViewById(R.id.tv_tag2);
					itemView.mLabelTv3 = (TextView) arg1
							.findViewById(R.id.tv_tag3);
					itemView.mTjlyTv = (TextView) arg1
							.findViewById(R.id.tv_tjly);
					itemView.view3 = arg1.findViewById(R.id.view3);
					itemView.view1 = arg1.findViewById(R.id.view1);
					itemView.view2 = arg1.findViewById(R.id.view2);
					arg1.setTag(itemView);
				} else {
					itemView = (ItemView) arg1.getTag();
				}
				try {
					ImageLoader.getInstance().displayImage(
							mCustomerList.get(arg0).headPic,
							itemView.mHeadImg, mOptions);
				} catch (OutOfMemoryError err) {
					// On memory exhaustion the in-memory image cache is cleared and an empty URI
					// is displayed, which shows the customerloader stub configured in init.
					System.gc();
					ImageLoader.getInstance().clearMemoryCache();
					ImageLoader.getInstance().displayImage("",
							itemView.mHeadImg, mOptions);
				}

				itemView.mNameTv.setText(mCustomerList.get(arg0).name);
				itemView.mSexTv.setText(mCustomerList.get(arg0).gender);
				itemView.mAgeTv.setText(mCustomerList.get(arg0).age + "岁");
				itemView.mTjlyTv.setVisibility(View.VISIBLE);
				// 根据服务状态显示服务中或开始服务
				if (mCustomerList.get(arg0).service_state.equals("1")) {
					itemView.mTjlyTv.setText("服务中");
				} else {
					itemView.mTjlyTv.setText("开始服务");
				}
				if (!TextUtils.isEmpty(mCustomerList.get(arg0).label1)) {
					itemView.mLabelTv1.setVisibility(View.VISIBLE);
					itemView.mLabelTv1.setText(mCustomerList.get(arg0).label1);
				} else {
					itemView.mLabelTv1.setVisibility(View.GONE);
				}
				if (!TextUtils.isEmpty(mCustomerList.get(arg0).label2)) {
					// Width estimate: 15dp per character plus 26 pixels of padding. If dip2px
					// yields 30, label1 "ab" gives 86, and label2 "abc" adds 90 for 176, which is
					// under 255, so label2 is shown.
					int widthTv4 = Utils.dip2px(15, getActivity()),
					// 估算前面标签占用的宽度
					i4 = mCustomerList.get(arg0).label1.length() * widthTv4 + 8 + 10 + 8;
					int widthTv5 = Utils.dip2px(15, getActivity()), i5 = mCustomerList
												.get(arg0).label2.length()
												* widthTv5 + i4;
					if (i5 < tagWidth) {
						itemView.mLabelTv2.setVisibility(View.VISIBLE);
						itemView.mLabelTv2.setText(mCustomerList.get(arg0).label2);
					} else {
						itemView.mLabelTv2.setVisibility(View.GONE);
					}
				} else {
					itemView.mLabelTv2.setVisibility(View.GONE);
				}
				if (!TextUtils.isEmpty(mCustomerList.get(arg0).label3)) {
					// Label3 uses a separate estimate with 18 pixels of padding per earlier label.
					// With 30 px per character and three 2-character labels, it gives 78, 156 and
					// 216, so label3 is shown; three 3-character labels give 306, so it is hidden.
					// Its total always exceeds label2's estimate by at least 10, so label3 is
					// hidden whenever label2 is hidden for width.
					int widthTv6 = Utils.dip2px(15, getActivity()), i6 = mCustomerList
												.get(arg0).label1.length()
												* widthTv6 + 8 + 10;
					int widthTv7 = Utils.dip2px(15, getActivity()), i7 = mCustomerList
												.get(arg0).label2.length()
												* widthTv7 + i6 + 8 + 10;
					int widthTv8 = Utils.dip2px(15, getActivity()), i8 = mCustomerList
												.get(arg0).label3.length()
												* widthTv8 + i7;
					if (i8 < tagWidth) {
						itemView.mLabelTv3.setVisibility(View.VISIBLE);
						itemView.mLabelTv3.setText(mCustomerList.get(arg0).label3);
					} else {
						itemView.mLabelTv3.setVisibility(View.GONE);
					}
				} else {
					itemView.mLabelTv3.setVisibility(View.GONE);
				}
				// The top separator appears only on the first row, and the last row swaps view1
				// for view2.
				if (arg0 == 0) {
					itemView.view3.setVisibility(View.VISIBLE);
				} else {
					itemView.view3.setVisibility(View.GONE);
				}
				if (arg0 == mCustomerList.size() - 1) {
					itemView.view1.setVisibility(View.GONE);
					itemView.view2.setVisibility(View.VISIBLE);
				} else {
					itemView.view1.setVisibility(View.VISIBLE);
					itemView.view2.setVisibility(View.GONE);
				}
			}
			// 底部加载显示
			else {
				// The loading row is inflated each time and tagged null, so it is never recycled
				// as a data row.
				arg1 = LayoutInflater.from(CustomerFragment1.this.getActivity())
						.inflate(R.layout.loading_item, null);
				arg1.setTag(null);
			}
			return arg1;
		}
	}

	/**
	 * String fields default to empty and service_state to "0", so getView's length and equals
	 * calls never get null for fields the server omits.
	 */
	public class mCustomer {

		public String name = "";
		public String headPic = "";
		public String gender = "";
		public String age = "";
		public String label1 = "";
		public String label2 = "";
		public String label3 = "";
		public boolean hasMeasured = false;
		public List<String> label = new ArrayList<String>();
		public int tagWidth = 0;
		public String useId = "";
		public String useTelephone = "";
		public String service_state = "0";
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The list is reloaded only for the detail screen's request code and its specific result
		// code.
		if (requestCode == REQUEST_HUIYUANZILIAO
				&& resultCode == RESULT_HUIYUANZILIAO) {
			// 会员资料页返回后按需刷新列表
			bln_IsMove = data.getBooleanExtra("onSuccess", false);
			if (bln_IsMove) {
				// In the pull-to-refresh library this triggers the OnRefreshListener, which
				// reloads the list from page 1.
				mListView.setRefreshing(true);
			}
		}
	}
	
	
	/**
	 * Sets the store values forwarded to launched screens. The click handlers overwrite the name
	 * and id whenever the storedefaultinfo preferences hold a non-empty default name.
	 */
	public void setStoreData(String mStoreDataStr,String mDefaultStore_Name,String mDefaultStore_ID){
		this.mStoreDataStr = mStoreDataStr;
		this.mDefaultStore_Name = mDefaultStore_Name;
		this.mDefaultStore_ID = mDefaultStore_ID;
		
	}
	
	
}
