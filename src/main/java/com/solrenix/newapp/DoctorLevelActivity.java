/*
 * Shows the signed-in user's overall level and a per-entry breakdown of level ratings in an
 * expandable list. On create it wires up the views and parses the cached "yaoshi.json" so the
 * screen fills at once. It then starts a background task that downloads fresh JSON into the same
 * cache file and, back on the UI thread, parses it again and refreshes the list. parseJson writes
 * the shared state mTotalLevel and mListItem; setData and the adapter read that state, so in both
 * paths a parse is followed by setData. Level numbers 1 to 5 pick drawables mylevel1 to mylevel5,
 * and any other value shows mylevel0.
 */
package com.solrenix.newapp;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.pellenia.NetworkActivity;
import com.pellenia.tool.SimpleHttpClient;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人中心我的等级
 */
public class DoctorLevelActivity extends NetworkActivity {

	private RelativeLayout mContentLayout;
	private ExpandableListView mBingList;
	private TextView mNoCustomerText;
	private String mUsername; // 用户id
	private ProgressBar mRefreshBar;
	/**
	 * Appended to the download URL as the version query parameter; it is empty until onCreate
	 * reads it.
	 */
	private String mVersion = "";
	private RelativeLayout noscore_layout;
	/**
	 * Overall level from the JSON "top" key; it is 0 (mylevel0) until a parse sets it, and a parse
	 * without that key keeps the previous value because parseJson does not reset it.
	 */
	private int mTotalLevel = 0;
	private ImageView mTotalImage;
	private View mArrowView;
	/**
	 * Created at the end of onCreate; onPostExecute can call notifyDataSetChanged on it because it
	 * runs on the main thread only after onCreate has returned.
	 */
	MyExpandableListViewAdapter adapter;
	/**
	 * Query path with the phone parameter left open; onCreate appends mUsername and the version to
	 * build the full request.
	 */
	public static final String YAOSHI = "w.php?action=yaoshidengji&member_phone=";

	/**
	 * Groups shared by parseJson and the adapter; the adapter reads this list live, and it is
	 * changed only on the UI thread, never in doInBackground.
	 */
	private ArrayList<mList> mListItem = new ArrayList<mList>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, otherwise the platform throws
		// when the feature is requested.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_doctor_level);
		PushAgent.getInstance(getApplicationContext()).onAppStart();
		// If no user id is stored, the empty default is used, so the request then carries an empty
		// phone value.
		mUsername = getApplication().getSharedPreferences("userid",
				Activity.MODE_PRIVATE).getString("userid", "");
		mVersion = Utils.getVersion(this.getApplicationContext());

		// init must run before setData, which writes to the views it looks up.
		init();

		// Cached data is shown first so the screen is filled before the network finishes; the
		// download task later overwrites this same file.
		String json = Utils.getContentFromCacheFile("yaoshi.json", this
				.getApplicationContext());

		parseJson(json);
		setData();

		// The task downloads in the background and refreshes the views when it finishes; the
		// progress bar stays visible until then.
		getJsonTask mgetJsonTask = new getJsonTask(); // 开启新线程下载数据
		String[] mDownUrl = new String[] { "http://api.levelapp.example/wap/"
				+ YAOSHI + mUsername + "&version=" + mVersion };
		mgetJsonTask.execute(mDownUrl);

		// The adapter is set after the first parse, so it already sees the cached groups on first
		// layout.
		adapter = new MyExpandableListViewAdapter(getApplicationContext());
		mBingList.setAdapter(adapter);
		
		// Records one analytics event each time this screen is created.
		MobclickAgent.onEvent(this, "startMyLevel");
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with the call in onPause so the analytics agent can measure the time this screen
		// is in front.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void init() {
		mRefreshBar = (ProgressBar) findViewById(R.id.refresh_bar);
		mTotalImage = (ImageView) findViewById(R.id.total_image);
		noscore_layout = (RelativeLayout) findViewById(R.id.noscore_layout);
		mNoCustomerText = (TextView) findViewById(R.id.noscore_text);
		mBingList = (ExpandableListView) findViewById(R.id.expandable_list);
		// The built-in indicator is removed because each group row draws its own up or down arrow.
		mBingList.setGroupIndicator(null);
		// Expanding any group records an analytics event; collapsing records nothing.
		mBingList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

			@Override
			public void onGroupExpand(int groupPosition) {
				MobclickAgent.onEvent(getApplicationContext(), "myLevelItemClick");
			}
		});

		mContentLayout = (RelativeLayout) findViewById(R.id.content_layout);
		mArrowView = findViewById(R.id.arrowView);
		// The arrow view acts as a back button by closing this activity.
		mArrowView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DoctorLevelActivity.this.finish();
			}
		});
	}

	/**
	 * Sets the header image from mTotalLevel and swaps the empty-state views with the list. With
	 * no groups, the list is hidden and the no-score text and layout are shown; otherwise it is
	 * the reverse.
	 */
	private void setData() {
		if (mTotalLevel == 1) {
			mTotalImage.setImageDrawable(this.getResources().getDrawable(
					R.drawable.mylevel1));
		} else if (mTotalLevel == 2) {
			mTotalImage.setImageDrawable(this.getResources().getDrawable(
					R.drawable.mylevel2));
		} else if (mTotalLevel == 3) {
			mTotalImage.setImageDrawable(this.getResources().getDrawable(
					R.drawable.mylevel3));
		} else if (mTotalLevel == 4) {
			mTotalImage.setImageDrawable(this.getResources().getDrawable(
					R.drawable.mylevel4));
		} else if (mTotalLevel == 5) {
			mTotalImage.setImageDrawable(this.getResources().getDrawable(
					R.drawable.mylevel5));
		} else {
			mTotalImage.setImageDrawable(this.getResources().getDrawable(
					R.drawable.mylevel0));
		}
		if (mListItem.size() == 0) {
			mBingList.setVisibility(View.GONE);
			mNoCustomerText.setVisibility(View.VISIBLE);
			noscore_layout.setVisibility(View.VISIBLE);
		} else {
			mBingList.setVisibility(View.VISIBLE);
			mNoCustomerText.setVisibility(View.GONE);
			noscore_layout.setVisibility(View.GONE);
		}
	}

	/**
	 * One group row: a name from "bing", the rounded-down average of its four ratings, and a child
	 * list that parseJson fills with exactly one mLevel.
	 */
	public class mList {
		public String bing;
		public int totallevel;
		public int count;
		public int one;
		public int two;
		public int three;
		public int four;
		ArrayList<mLevel> mlevelList = new ArrayList<mLevel>();
	}

	/**
	 * Ratings one to four and a count for one child row; keys missing from the JSON leave them at
	 * 0, which the adapter shows as mylevel0.
	 */
	public class mLevel {
		public int one;
		public int two;
		public int three;
		public int four;
		public int count;
	}

	/**
	 * Clears the old groups first, then reads "top" and each entry of "list". A JSONException is
	 * caught and printed. Groups parsed before the failing entry stay in mListItem, and the method
	 * returns normally.
	 */
	public void parseJson(String jsonString) {
		mListItem.clear();
		try {
			JSONObject json = new JSONObject(jsonString);
			if (json.has("top")) {
				mTotalLevel = json.getInt("top");
			}
			if (json.has("list")) {
				// getString returns the array's JSON text, which is then parsed again; a string
				// value holding array text is accepted the same way.
				String list = json.getString("list");

				JSONArray listArray = new JSONArray(list);
				for (int i = 0; i < listArray.length(); i++) {
					JSONObject j = listArray.getJSONObject(i);
					mList item = new mList();
					mLevel levelitem = new mLevel();
					if (j.has("one")) {
						levelitem.one = j.getInt("one");
					}
					if (j.has("two")) {
						levelitem.two = j.getInt("two");
					}
					if (j.has("three")) {
						levelitem.three = j.getInt("three");
					}
					if (j.has("four")) {
						levelitem.four = j.getInt("four");
					}
					if (j.has("count")) {
						levelitem.count = j.getInt("count");
					}
					if (j.has("bing")) {
						item.bing = j.getString("bing");
					}
					// Integer division truncates. Ratings 5, 4, 4 and 4 sum to 17 and give 4. A
					// single rating of 3 with the rest missing gives 3/4 = 0.
					item.totallevel = (levelitem.one + levelitem.two
							+ levelitem.three + levelitem.four) / 4;
					item.mlevelList.add(levelitem);
					mListItem.add(item);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Takes one URL as params[0]. The download writes the cache file off the main thread, and the
	 * UI update happens in onPostExecute.
	 */
	class getJsonTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			/**
			 * 
			 * 获取数据
			 */

			String jsonUrl = params[0];

			// 下载等级数据，并缓存
			SimpleHttpClient.download(jsonUrl, "yaoshi.json",
					DoctorLevelActivity.this.getApplicationContext());

			// onPostExecute reads the cache file itself, so nothing needs to be returned.
			return null;
		}

		@Override
		protected void onPostExecute(String result) {

			/**
			 * 在UI中执行
			 */

			String json = Utils.getContentFromCacheFile("yaoshi.json",
					DoctorLevelActivity.this.getApplicationContext());
			// Parses whatever the cache file holds after the download call, then refreshes the
			// header and empty-state views.
			parseJson(json);
			setData();

			/**
			 * 刷新列表数据
			 */
			adapter.notifyDataSetChanged();
			// The refresh bar is hidden only here, after the new data has been applied.
			mRefreshBar.setVisibility(View.GONE);

		}
	}

	/**
	 * Takes groups straight from mListItem, each with its mlevelList as children; it keeps no
	 * copy, so list changes appear after notifyDataSetChanged.
	 */
	class MyExpandableListViewAdapter extends BaseExpandableListAdapter {

		private Context context;

		public MyExpandableListViewAdapter(Context context) {
			super();
			this.context = context;
		}

		@Override
		public int getGroupCount() {
			return mListItem.size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return mListItem.get(groupPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			// Positions serve as IDs, so an ID names a slot in the list rather than a particular
			// entry.
			return groupPosition;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return mListItem.get(groupPosition).mlevelList.size();
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return mListItem.get(groupPosition).mlevelList.get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			GroupHolder groupHolder = null;
			// Child views are inflated and cached in a holder only for a new row; recycled rows
			// reuse the holder stored in the tag.
			if (convertView == null) {
				getLayoutInflater();
				LayoutInflater mLayoutInflater = LayoutInflater.from(context);
				// Inflated with no parent, so the row is not attached here; the list attaches the
				// returned view.
				convertView = mLayoutInflater.inflate(R.layout.bingnamelinfo,
						null);
				groupHolder = new GroupHolder();
				groupHolder.mArrow = (ImageView) convertView
						.findViewById(R.id.arrow_image);
				groupHolder.mDiseaseName = (TextView) convertView
						.findViewById(R.id.diseasename);
				groupHolder.mDiseaseLevel = (ImageView) convertView
						.findViewById(R.id.diseaselevel_image);
				convertView.setTag(groupHolder);
			} else {
				groupHolder = (GroupHolder) convertView.getTag();
			}
			// Every field is set on each bind because a recycled row still shows the previous
			// group's values.
			groupHolder.mDiseaseName
					.setText(mListItem.get(groupPosition).bing);
			// Levels outside 1 to 5 fall back to mylevel0, as in the header.
			if (mListItem.get(groupPosition).totallevel == 1) {
				groupHolder.mDiseaseLevel
						.setImageDrawable(getResources().getDrawable(
								R.drawable.mylevel1));
			} else if (mListItem.get(groupPosition).totallevel == 2) {
				groupHolder.mDiseaseLevel
						.setImageDrawable(getResources().getDrawable(
								R.drawable.mylevel2));
			} else if (mListItem.get(groupPosition).totallevel == 3) {
				groupHolder.mDiseaseLevel
						.setImageDrawable(getResources().getDrawable(
								R.drawable.mylevel3));
			} else if (mListItem.get(groupPosition).totallevel == 4) {
				groupHolder.mDiseaseLevel
						.setImageDrawable(getResources().getDrawable(
								R.drawable.mylevel4));
			} else if (mListItem.get(groupPosition).totallevel == 5) {
				groupHolder.mDiseaseLevel
						.setImageDrawable(getResources().getDrawable(
								R.drawable.mylevel5));
			} else {
				groupHolder.mDiseaseLevel
						.setImageDrawable(getResources().getDrawable(
								R.drawable.mylevel0));
			}

			// The arrow image reflects the expanded state each time the row is bound. The
			// analytics event is sent from the group expand listener.
			if (isExpanded){
				groupHolder.mArrow.setImageDrawable(getResources().getDrawable(
						R.drawable.uparrow));
			}
			else{
				groupHolder.mArrow.setImageDrawable(getResources().getDrawable(
						R.drawable.downarrow));
				}
			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			ItemHolder itemHolder = null;
			// Same recycling pattern as the group rows: a new row gets an ItemHolder stored as its
			// tag, and a recycled row reads it back.
			if (convertView == null) {
				getLayoutInflater();
				LayoutInflater mLayoutInflater = LayoutInflater.from(context);
				convertView = mLayoutInflater.inflate(R.layout.bingdetailinfo,
						null);
				itemHolder = new ItemHolder();
				itemHolder.mWenzhengLevel = (ImageView) convertView
						.findViewById(R.id.wenzhenglevel_image);
				itemHolder.mYaozhuLevel = (ImageView) convertView
						.findViewById(R.id.yaozhulevel_image);
				itemHolder.mJianyaoLevel = (ImageView) convertView
						.findViewById(R.id.jianyao_image);
				itemHolder.mServiceLevel = (ImageView) convertView
						.findViewById(R.id.serviceattitude_image);
				itemHolder.mCutomerNum = (TextView) convertView
						.findViewById(R.id.customernum_text);
				convertView.setTag(itemHolder);
			} else {
				itemHolder = (ItemHolder) convertView.getTag();
			}
			// The count is turned into a String, because passing an int to setText would be taken
			// as a string resource ID.
			itemHolder.mCutomerNum.setText(mListItem.get(groupPosition).mlevelList
					.get(childPosition).count + "");
			// Rating one drives mWenzhengLevel and rating two drives mYaozhuLevel; values outside
			// 1 to 5, including a missing 0, show mylevel0.
			if (mListItem.get(groupPosition).mlevelList.get(childPosition).one == 1) {
				itemHolder.mWenzhengLevel.setImageDrawable(getResources()
						.getDrawable(R.drawable.mylevel1));
			} else if (mListItem.get(groupPosition).mlevelList
					.get(childPosition).one == 2) {
				itemHolder.mWenzhengLevel.setImageDrawable(getResources()
						.getDrawable(R.drawable.mylevel2));
			} else if (mListItem.get(groupPosition).mlevelList
					.get(childPosition).one == 3) {
				itemHolder.mWenzhengLevel.setImageDrawable(getResources()
						.getDrawable(R.drawable.mylevel3));
			} else if (mListItem.get(groupPosition).mlevelList
					.get(childPosition).one == 4) {
				itemHolder.mWenzhengLevel.setImageDrawable(getResources()
						.getDrawable(R.drawable.mylevel4));
			} else if (mListItem.get(groupPosition).mlevelList
					.get(childPosition).one == 5) {
				itemHolder.mWenzhengLevel.setImageDrawable(getResources()
						.getDrawable(R.drawable.mylevel5));
			} else {
				itemHolder.mWenzhengLevel.setImageDrawable(getResources()
						.getDrawable(R.drawable.mylevel0));
			}

			if (mListItem.get(groupPosition).mlevelList.get(childPosition).two == 1) {
				itemHolder.mYaozhuLevel.setImageDrawable(getResources()
						.getDrawable(R.drawable.mylevel1));
			} else if (mListItem.get(groupPosition).mlevelList
					.get(childPosition).two == 2) {
				itemHolder.mYaozhuLevel.setImageDrawable(getResources()
						.getDrawable(R.drawable.mylevel2));
			} else if (mListItem.get(groupPosition).mlevelList
					.get(childPosition).two == 3) {
				itemHolder.mYaozhuLevel.setImageDrawable(getResources()
						.getDrawable(R.drawable.mylevel3));
			} else if (mListItem.get(groupPosition).mlevelList
					.get(childPosition).two == 4) {
				itemHolder.mYaozhuLevel.setImageDrawable(getResources()
						.getDrawable(R.drawable.mylevel4));
			} else if (mListItem.get(groupPosition).mlevelList
					.get(childPosition).two == 5) {
				itemHolder.mYaozhuLevel.setImageDrawable(getResources()
						.getDrawable(R.drawable.mylevel5));
			} else {
				itemHolder.mYaozhuLevel.setImageDrawable(getResources()
						.getDrawable(R.drawable.mylevel0));
			}

			// Rating three drives mServiceLevel and rating four drives mJianyaoLevel, which
			// differs from the order of the view lookups above.
			if (mListItem.get(groupPosition).mlevelList.get(childPosition).three == 1) {
				itemHolder.mServiceLevel.setImageDrawable(getResources()
						.getDrawable(R.drawable.mylevel1));
			} else if (mListItem.get(groupPosition).mlevelList
					.get(childPosition).three == 2) {
				itemHolder.mServiceLevel.setImageDrawable(getResources()
						.getDrawable(R.drawable.mylevel2));
			} else if (mListItem.get(groupPosition).mlevelList
					.get(childPosition).three == 3) {
				itemHolder.mServiceLevel.setImageDrawable(getResources()
						.getDrawable(R.drawable.mylevel3));
			} else if (mListItem.get(groupPosition).mlevelList
					.get(childPosition).three == 4) {
				itemHolder.mServiceLevel.setImageDrawable(getResources()
						.getDrawable(R.drawable.mylevel4));
			} else if (mListItem.get(groupPosition).mlevelList
					.get(childPosition).three == 5) {
				itemHolder.mServiceLevel.setImageDrawable(getResources()
						.getDrawable(R.drawable.mylevel5));
			} else {
				itemHolder.mServiceLevel.setImageDrawable(getResources()
						.getDrawable(R.drawable.mylevel0));
			}

			if (mListItem.get(groupPosition).mlevelList.get(childPosition).four == 1) {
				itemHolder.mJianyaoLevel.setImageDrawable(getResources()
						.getDrawable(R.drawable.mylevel1));
			} else if (mListItem.get(groupPosition).mlevelList
					.get(childPosition).four == 2) {
				itemHolder.mJianyaoLevel.setImageDrawable(getResources()
						.getDrawable(R.drawable.mylevel2));
			} else if (mListItem.get(groupPosition).mlevelList
					.get(childPosition).four == 3) {
				itemHolder.mJianyaoLevel.setImageDrawable(getResources()
						.getDrawable(R.drawable.mylevel3));
			} else if (mListItem.get(groupPosition).mlevelList
					.get(childPosition).four == 4) {
				itemHolder.mJianyaoLevel.setImageDrawable(getResources()
						.getDrawable(R.drawable.mylevel4));
			} else if (mListItem.get(groupPosition).mlevelList
					.get(childPosition).four == 5) {
				itemHolder.mJianyaoLevel.setImageDrawable(getResources()
						.getDrawable(R.drawable.mylevel5));
			} else {
				itemHolder.mJianyaoLevel.setImageDrawable(getResources()
						.getDrawable(R.drawable.mylevel0));
			}
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

	}

	/**
	 * Holds a group row's name, level image and arrow image so getGroupView skips findViewById on
	 * recycled rows.
	 */
	private class GroupHolder {
		public TextView mDiseaseName;
		public ImageView mDiseaseLevel;
		public ImageView mArrow;
	}

	/**
	 * Holds a child row's count text and its four rating images; getChildView stores it as the
	 * row's tag.
	 */
	class ItemHolder {
		public TextView mCutomerNum;
		public View mDiseaseView;
		public ImageView mWenzhengLevel;
		public ImageView mYaozhuLevel;
		public ImageView mServiceLevel;
		public ImageView mJianyaoLevel;

	}
}
