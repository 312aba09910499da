/*
 * Shows and edits one customer's daily medication reminder times for one drug, then submits them.
 * onCreate reads the customer, drug and picture from Intent extras. It builds a ListView with a
 * header (name, picture, customer name), one row per "HH:mm" time, and a footer that adds a time.
 * The WHERECOME flag picks one of two server endpoint pairs. The download callbacks fill mTimeList
 * through parseTimeJson; row clicks, the footer and the row delete buttons edit mTimeList in
 * place, and MyAdapter renders it directly. The post button joins the list into a comma-separated
 * string and sends it; on success the activity finishes, and finish() reports bln_IsXiu back to
 * the caller only in WHERECOME mode.
 */
package com.solrenix.newapp;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TimePicker;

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
import com.pellenia.LoadingDialog;
import com.pellenia.NetworkActivity;
import com.pellenia.tool.Http;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomerRemindActivity extends NetworkActivity{
	
	/**
	 * Keys for the Intent extras read in onCreate; callers must use these same constants to pass
	 * the customer id, drug id, names, picture bitmap or URL, and the mode flag.
	 */
	public static final String CID_ID = "com.solrenix.app.CustomerRemindActivity.cid";
	public static final String DID_ID = "com.solrenix.app.CustomerRemindActivity.did";
	public static final String NAME_ID = "com.solrenix.app.CustomerRemindActivity.nameid";
	public static final String CUS_ID = "com.solrenix.app.CustomerRemindActivity.cus";
	public static final String PIC_ID = "com.solrenix.app.CustomerRemindActivity.pic";
	public static final String PICURL_ID = "com.solrenix.app.CustomerRemindActivity.picurl";
	public static final String WHERECOME = "com.solrenix.app.CustomerRemindActivity.wherecome";
	
	private String mUserName = "";
	private String mVersion = "";
	private String mName = "";
	private String mDid = "";
	private String mCustomerid = "";
	private String mCustomerName = "";
	private Bitmap mPicBitmap;
	private String mPicUrl;
	
	private boolean bln_WhereCome = false;//确定是哪里进入提醒页或者添加提醒页
	private boolean bln_IsXiu = false;// 确定提醒是否修改过
	
	private TextView mPostView;
	private ListView mListView;
	private View mArrowView;
	
	private RemindHeadView mRemindHeadView;
	private RemindFootView mRemindFootView; 
	private MyAdapter mAdapter;
	/**
	 * Backing data for MyAdapter: one "HH:mm" string per reminder row, in display order; every
	 * edit path changes this list and then calls notifyDataSetChanged.
	 */
	private ArrayList<String> mTimeList = new ArrayList<String>();
	/**
	 * Deduplicated copy of mTimeList, built just before the WHERECOME-mode post.
	 */
	private ArrayList<String> mTimeListNew = new ArrayList<String>();
	private HttpHandler mRemindHandler;
	private ProgressBar mRefreshBar;
	
	/**
	 * Row being edited: set on item click and read later in onTimeSet, so a picked time is applied
	 * to the row clicked last.
	 */
	private TextView mTimeTextView;
	private int mTimePosition;
	private DisplayImageOptions mOptions;
	
    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_customer_remind);
	 	// Images are cached in memory and on disk and decoded as RGB_565 (two bytes per pixel, no
	 	// alpha); resetViewBeforeLoading(false) keeps the previous picture until the new one
	 	// arrives.
	 	mOptions = new DisplayImageOptions.Builder()
				.resetViewBeforeLoading(false)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	 	
	 	Intent i = getIntent();
	 	mName = i.getStringExtra(NAME_ID);
	 	mDid = i.getStringExtra(DID_ID);
	 	mCustomerid = i.getStringExtra(CID_ID);
	 	mCustomerName = i.getStringExtra(CUS_ID);
	 	mPicUrl = i.getStringExtra(PICURL_ID);
	 	bln_WhereCome = i.getBooleanExtra(WHERECOME, false);
	 	// The bitmap extra is only used when no picture URL is given; mPicBitmap stays null if the
	 	// extra is absent.
	 	if(i.getParcelableExtra(PIC_ID) != null)
	 		mPicBitmap = i.getParcelableExtra(PIC_ID);
	 	mUserName = Utils.getUserId(getApplicationContext());
		mVersion = Utils.getVersion(getApplicationContext());

	 	mRefreshBar = (ProgressBar) findViewById(R.id.refresh_bar);
	 	mArrowView = findViewById(R.id.arrowView);
	 	mArrowView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(final View v)
			{
				finish();
			}
		});
	 	
	 	mPostView = (TextView)findViewById(R.id.post_text);
	 	mPostView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(final View v)
			{
				// The WHERECOME extra picks which endpoint the list is posted to; the download
				// below uses the same flag, so reading and writing go to the matching service.
				if(bln_WhereCome){
					postTimerListNew();
				}else{
					postTimerList();
				}
			}
		});
	 	
	 	if(bln_WhereCome){
	 		
	 		startRemindDownloadNew();
	 		
	 		// Analytics event recorded only when entering in WHERECOME mode.
	 		MobclickAgent.onEvent(getApplicationContext(),"MoveInRemindpage");

	 	}else{
	 		
	 		startRemindDownload();
	 	}
	 	
	 	mListView = (ListView)findViewById(R.id.remind_listview);
	 	mRemindHeadView = new RemindHeadView();
	 	//必须要放在setAdapter()之前
	 	mListView.addHeaderView(mRemindHeadView.mRemindHeadView, null, false);
	 	mRemindHeadView.mNameTextView.setText(mName);
	 	if(!TextUtils.isEmpty(mPicUrl)){
		 	try{
				ImageLoader.getInstance().displayImage(mPicUrl,
						mRemindHeadView.mPicImage, mOptions, new ImageLoadingListener()
						{
							@Override
							public void onLoadingStarted(final String imageUri,
									final View view)
							{
								// The tag holds the URI of the last image that finished loading
								// into this view, so the placeholder is shown only when a
								// different picture is coming.
								String pic_url = (String) view.getTag();
								if (TextUtils.isEmpty(pic_url)
										|| !pic_url.equals(imageUri))
								{
									((ImageView) view)
											.setImageResource(R.drawable.loaderpic);
								}
							}

							@Override
							public void onLoadingFailed(final String imageUri,
									final View view, final FailReason failReason)
							{
								((ImageView) view).setImageResource(R.drawable.loaderpic);
							}

							@Override
							public void onLoadingComplete(final String imageUri,
									final View view, final Bitmap loadedImage)
							{
								// Remember the loaded URI for the check in onLoadingStarted.
								view.setTag(imageUri);
							}

							@Override
							public void onLoadingCancelled(final String imageUri,
									final View view)
							{
							}
						});
			}
			catch (OutOfMemoryError e)
			{
				// On running out of memory while starting the load, free cached bitmaps and fall
				// back to the placeholder instead of letting the error escape onCreate.
				System.gc();
				ImageLoader.getInstance().clearMemoryCache();
				mRemindHeadView.mPicImage.setImageResource(R.drawable.loaderpic);
			}
	 	}else{
	 		mRemindHeadView.mPicImage.setImageBitmap(mPicBitmap);
	 	}
	 	mRemindHeadView.mCustomerTextView.setText(mCustomerName);
	 	
	 	
	 	mRemindFootView = new RemindFootView();
	 	// The false selectable flag means ListView does not send footer clicks to the item click
	 	// listener, so adding a time is handled by the footer's own click listener below.
	 	mListView.addFooterView(mRemindFootView.mRemindFootView, null, false);
	 	
	 	mAdapter = new MyAdapter(this);
	 	mListView.setAdapter(mAdapter);
	 	
	 	mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				// Position here includes the header row, so the first time row arrives as 1.
				mTimeTextView = (TextView)view.findViewById(R.id.remindid_time);
				mTimePosition = position;
				final Calendar calendar = Calendar.getInstance();
				// Seed the picker from the row's current text; a part that fails to parse leaves
				// that part at 0. Example: "08:30" gives hour 8, minute 30.
				String url = mTimeTextView.getText().toString();
				String[] urlitem = url.split(":");
				String hourStr = urlitem[0];
				String minuteStr = urlitem[1];
				int hour = 0, minute = 0;
		    	try
				{
					hour = Integer.valueOf(hourStr);
					minute = Integer.valueOf(minuteStr);
				}
				catch (Exception e)
				{
				}

				// The last argument true makes a 24-hour picker, matching the HH:mm format used
				// throughout the list.
				new TimePickerDialog(CustomerRemindActivity.this, new TimePickerDialog.OnTimeSetListener()
				{
					
					@Override
					public void onTimeSet(TimePicker view, int hourOfDay, int minute)
					{
						// Zero-pad both parts to two digits so picked values match the stored
						// format; for example 7 and 5 become "07:05".
						String h;
						if(hourOfDay < 10){
							h = "0"+hourOfDay;
						}else{
							h = ""+hourOfDay;
						}
						String m ;
						if(minute < 10){
							m = "0"+minute;
						}else{
							m = ""+minute;
						}
						
						mTimeTextView.setText(h+":"+m);
						// list positions are shifted by one because of the header view
						mTimeList.set(mTimePosition-1, h+":"+m);
						mAdapter.notifyDataSetChanged();
					}
				}, hour, minute, true).show();
			}
	 		
		});
	 	mRemindFootView.mRemindFootView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// A size above 4 means five entries already exist, so this path never grows the
				// list past five; new rows start at 09:00.
				if(mTimeList.size() > 4){
					Utils.showToast("每种药品最多设置5条服药提醒", getApplicationContext());
				}else{
					mTimeList.add("09:00");
					mAdapter.notifyDataSetChanged();
				}
			}
		});
    }
    
    /**
     * Loads the WHERECOME-mode reminder list (by user, goodsid and mcid) into a per-user, per-drug
     * JSON file in the app's files directory, then parses it on success.
     */
    private void startRemindDownloadNew()
    {
		String path = getApplicationContext().getFilesDir().getAbsolutePath();
		mRemindHandler = Http.doApiDownloading("https://api.pharmacy-app.example/wap/zhyf.php?action=drugremind&member_phone="+mUserName+
				"&goodsid="+mDid+"&mcid="+mCustomerid+"&version="+mVersion, 
				path + "/remind" + mUserName+mDid+".json", CustomerRemindActivity.this, 
				new RequestCallBack<String>() {

				@Override
				public void onStart() {
					// While loading, the post button and add footer are hidden so the list can't
					// be submitted or grown before the server data replaces it; both are shown
					// again on success and on failure.
					mRefreshBar.setVisibility(View.VISIBLE);
					mPostView.setVisibility(View.GONE);
					mRemindFootView.mRemindFootView.setVisibility(View.GONE);
				}

				@Override
				public void onLoading(long total, long current, boolean isUploading) {
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					// The response is read back by the cache file name rather than from
					// responseInfo; if the content isn't JSON the list keeps its previous entries,
					// but the adapter is still refreshed.
					String v = Utils.getContentFromCacheFile("remind" + mUserName+mDid+".json", getApplicationContext());
					if(Utils.isJSON(v))
						parseTimeJson(v);
					
					mAdapter.notifyDataSetChanged();
					mRefreshBar.setVisibility(View.GONE);
					mPostView.setVisibility(View.VISIBLE);
					mRemindFootView.mRemindFootView.setVisibility(View.VISIBLE);
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					mRefreshBar.setVisibility(View.GONE);
					mPostView.setVisibility(View.VISIBLE);
					mRemindFootView.mRemindFootView.setVisibility(View.VISIBLE);
				}
		});
	}

	/**
	 * Same flow as startRemindDownloadNew against the other endpoint, passing the drug as did and
	 * the customer as pid; it writes to the same cache file name.
	 */
	private void startRemindDownload()
    {
		String path = getApplicationContext().getFilesDir().getAbsolutePath();
		mRemindHandler = Http.doApiDownloading("https://api.pharmacy-app.example/wap/w.php?action=get_gukefuyao&member_phone="+mUserName+"&did="+mDid+"&pid="+mCustomerid+"&version="+mVersion
				, path + "/remind" + mUserName+mDid+".json", CustomerRemindActivity.this, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				mRefreshBar.setVisibility(View.VISIBLE);
				mPostView.setVisibility(View.GONE);
				mRemindFootView.mRemindFootView.setVisibility(View.GONE);
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String v = Utils.getContentFromCacheFile("remind" + mUserName+mDid+".json", getApplicationContext());
				if(Utils.isJSON(v))
					parseTimeJson(v);
				mAdapter.notifyDataSetChanged();
				mRefreshBar.setVisibility(View.GONE);
				mPostView.setVisibility(View.VISIBLE);
				mRemindFootView.mRemindFootView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
			    mRefreshBar.setVisibility(View.GONE);
			    mPostView.setVisibility(View.VISIBLE);
			    mRemindFootView.mRemindFootView.setVisibility(View.VISIBLE);
			}});
	}
    
	/**
	 * Replaces mTimeList with the entries of the "time" field, whose value is read as a string and
	 * parsed again as a JSON array; if "time" is missing the list is left unchanged. Each entry is
	 * split on ':' and both parts are zero-padded, and a part that isn't an integer becomes 0. For
	 * example, "9:5" becomes "09:05" and "x:30" becomes "00:30". A JSONException partway through
	 * keeps the entries added so far.
	 */
	private void parseTimeJson(String v)
    {
        try
        {
            JSONObject j = new JSONObject(v);
            if (j.has("time"))
            {
                String jsonString = j.getString("time");
                JSONArray timeArray = new JSONArray(jsonString);
                
                mTimeList.clear();
				for (int i = 0; i < timeArray.length(); i++)
				{
					String url = timeArray.getString(i);
					String[] urlitem = url.split(":");
					String hourStr = urlitem[0];
					String minuteStr = urlitem[1];
					int hour = 0, minute = 0;
					try
					{
						hour = Integer.valueOf(hourStr);
						minute = Integer.valueOf(minuteStr);
					}
					catch (Exception e)
					{
					}
					String h = "";
					if (hour < 10)
						h = "0" + hour;
					else
						h = "" + hour;
					String m = "";
					if (minute < 10)
						m = "0" + minute;
					else
						m = "" + minute;

					String timeString = h + ":" + m;
					mTimeList.add(timeString);
				}
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

    }
	
	/**
	 * Returns a new list with duplicates removed, keeping the first occurrence of each string in
	 * its original order; for example ["09:00","12:00","09:00"] gives ["09:00","12:00"]. Each
	 * check is a linear contains using equals.
	 */
	public ArrayList<String> getNewList(ArrayList<String> sourceList) {
		ArrayList<String> list = new ArrayList<String>();
		for (int i = 0; i < sourceList.size(); i++) {
			String str = sourceList.get(i);
			if (!list.contains(str)) {
				list.add(str);
			}
		}
		return list;
	}
	
	/**
	 * Posts the deduplicated times as one comma-separated string; an empty list sends "time" as an
	 * empty string. The loading dialog stays up until a callback hides it.
	 */
	private void postTimerListNew()
    {		
		MobclickAgent.onEvent(getApplicationContext(),"KeepRemindpage");
		
		LoadingDialog.newInstance(CustomerRemindActivity.this).show(false, false);
		String timeString="";
		mTimeListNew = getNewList(mTimeList);
		// A comma follows every entry but the last, e.g. "09:00,12:00".
		for (int i = 0 ; i < mTimeListNew.size(); i++) {
			if(i<mTimeListNew.size()-1){
				timeString = timeString + mTimeListNew.get(i)+",";
			}else{
				timeString = timeString + mTimeListNew.get(i);
			}
		}

		RequestParams params = new RequestParams();
		params.addBodyParameter("member_phone", mUserName);
		params.addBodyParameter("version",mVersion);
		params.addBodyParameter("mcid", mCustomerid);
		params.addBodyParameter("goodsid", mDid);
		params.addBodyParameter("time", timeString);
		Http.doPost("https://api.pharmacy-app.example/wap/zhyf.php?action=remind_reset", params,
				CustomerRemindActivity.this, new RequestCallBack<String>() {

					@Override
					public void onStart() {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LoadingDialog.hides();
						// Set before finish() so the overridden finish reports a changed list to
						// the caller.
						bln_IsXiu = true;
						CustomerRemindActivity.this.finish();
					}

					@Override
					public void onLoading(long total, long current, boolean isUploading) {
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// On failure the server message is shown and the activity stays open with
						// the edits intact, so the user can post again.
						LoadingDialog.hides();
						Utils.showToast(msg, getApplicationContext());
						bln_IsXiu = false;
					}
				});
    }
	
	/**
	 * Posts mTimeList as-is (no deduplication) to the other endpoint, with the customer as pid and
	 * the drug as did; success closes the activity without setting bln_IsXiu.
	 */
	private void postTimerList()
    {
		LoadingDialog.newInstance(CustomerRemindActivity.this).show(false, false);
		MobclickAgent.onEvent(getApplicationContext(),"postRemind");
		String timeString="";
		for (int i = 0 ; i < mTimeList.size(); i++) {
			if(i<mTimeList.size()-1){
				timeString = timeString + mTimeList.get(i)+",";
			}else{
				timeString = timeString + mTimeList.get(i);
			}
		}
		
		RequestParams params = new RequestParams();
		params.addBodyParameter("member_phone", mUserName);
		params.addBodyParameter("version",mVersion);
		params.addBodyParameter("pid", mCustomerid);
		params.addBodyParameter("did", mDid);
		params.addBodyParameter("time", timeString);
		Http.doPost("https://api.pharmacy-app.example/wap/w.php?action=set_gukefuyao", params,
				CustomerRemindActivity.this, new RequestCallBack<String>() {

					@Override
					public void onStart() {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LoadingDialog.hides();
						CustomerRemindActivity.this.finish();
					}

					@Override
					public void onLoading(long total, long current, boolean isUploading) {
						
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						LoadingDialog.hides();
					    Utils.showToast(msg, getApplicationContext());
					}
				});
    }
	
	/**
	 * Holds the inflated header layout and its name, picture and customer-name views; built once
	 * in onCreate before setAdapter.
	 */
	private class RemindHeadView{
		public View mRemindHeadView;
		public TextView mNameTextView;//名字
		public ImageView mPicImage;//图片
		public TextView mCustomerTextView;
		
		public RemindHeadView()
		{
			mRemindHeadView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.customer_remind_headitem, null);	
			viewfinder();
		}
		public void viewfinder(){
			mNameTextView =(TextView)mRemindHeadView.findViewById(R.id.name_text);
			mPicImage =(ImageView)mRemindHeadView.findViewById(R.id.pic);
			mCustomerTextView =(TextView)mRemindHeadView.findViewById(R.id.customer_text);
		}
	}
	/**
	 * Wraps the inflated footer, whose click listener in onCreate adds a new time row.
	 */
	private class RemindFootView{
		public View mRemindFootView;
		
		public RemindFootView()
		{
			mRemindFootView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.customer_remind_footitem, null);	
			viewfinder();
		}
		public void viewfinder(){
			
		}
	}
	public class MyAdapter extends BaseAdapter{

		private LayoutInflater mInflater;
		public MyAdapter(Context context)
		{
			mInflater = LayoutInflater.from(context);		
		}
		
		@Override
		public int getCount()
		{
			// Zero when the list is null; otherwise one row per stored time, with ListView
			// counting the header and footer separately.
			return mTimeList != null && mTimeList.size() >= 0 ? mTimeList.size() : 0;
		}

		@Override
		public Object getItem(int position)
		{
			// Returns no item and a fixed id; nothing here reads them, since rows are bound
			// straight from mTimeList by position.
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			final ViewHolder viewHolder;
			
			// Rows are recycled: a new view is inflated only when none is offered, and its child
			// views are cached in a ViewHolder tag.
			if(convertView == null){
				viewHolder = new ViewHolder();
				
				convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.customer_remind_item, null);
				
				viewHolder.num = (TextView)convertView.findViewById(R.id.remindid_text);
				viewHolder.time = (TextView)convertView.findViewById(R.id.remindid_time);
				viewHolder.del = convertView.findViewById(R.id.remindremove_view);
				
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder)convertView.getTag();
			}
			// Labels are 1-based while the list is 0-based.
			int num = position+1;
			viewHolder.num.setText("第"+num+"次服药时间");
			viewHolder.time.setText(mTimeList.get(position));
			// The delete button is re-tagged and re-wired on every bind because a recycled row can
			// show a different position; removing an entry shifts later ones up, and the refresh
			// rebinds them with their new positions.
			viewHolder.del.setTag(position);
			viewHolder.del.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					int num = (Integer) v.getTag();
					mTimeList.remove(num);
					mAdapter.notifyDataSetChanged();
				}
			});
			
			return convertView;
		}
		
	}
	
	/**
	 * Static, so it holds no reference to the activity.
	 */
	private  static class ViewHolder {
		TextView num,time;
		View del;
	}
	
	/**
	 * In WHERECOME mode every exit, including the back arrow, sets result code 1 with the
	 * bln_IsXiu extra; it is true only after a successful post from postTimerListNew. In the other
	 * mode no result is set here.
	 */
	@Override
	public void finish() {
		if(bln_WhereCome){
			Intent it = new Intent();
			if(bln_IsXiu){
				it.putExtra("bln_IsXiu", true);
				setResult(1, it);
			}else{
				it.putExtra("bln_IsXiu", false);
				setResult(1, it);
			}
		}
	super.finish();
	}
}
