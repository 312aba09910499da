/*
 * Screen for searching goods by tag. At start it reads the stored user id, app version and an mcid
 * intent extra, binds the views, and downloads the hot-tag list into a cache file. That list is
 * parsed into labelList and labelNameList and drawn as tappable chips. Typing narrows the chips to
 * names containing the typed text. The search button, the keyboard search key or a chip tap calls
 * getLabelInfo, which fetches matching goods into goodsList. The screen then shows one of three
 * panels: the chip area (label_layout), the result list, or the no-results page (nosearch_layout).
 */
package com.solrenix.newapp;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.pellenia.NetworkActivity;
import com.pellenia.tool.Http;
import com.pellenia.tool.UtilsTool;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 标签搜索模块
 */
public class LabelSearchActivity extends NetworkActivity{
	
	private View mArrowView;
	private RelativeLayout search_lay,root_layout,label_layout,labelHeader,nosearch_layout;
	private TextView tv_tagname,tv_tagcontent;
	private EditText et_search;
	private ImageView iv_clear,iv_refresh;
	private TextView tv_search;//搜索
	/**
	 * Kept so that onTextChanged and getLabelInfo can cancel a running search, and so each
	 * callback can hand its own handler to cancelHandler when it finishes.
	 */
	private HttpHandler mHotLabelHandler,mLabelSearchHandler;
	private DisplayImageOptions mOptions;
	private String mVersion;
	private View clearView;
	
	private PullToRefreshListView mListView;
	private MyAdapter myAdapter;
	/**
	 * Both lists are appended to by parseHotLabelJson. showList is the working subset that
	 * showHotLabel draws, and it is rebuilt by the text watcher, by chip loading, and after the
	 * hot-tag download.
	 */
	ArrayList<Label> labelList = new ArrayList<Label>();//标签数据源
	ArrayList<String> labelNameList = new ArrayList<String>();//标签名称数据源
	ArrayList<String> showList = new ArrayList<String>();//显示数据
	/**
	 * Created on the first showHotLabel call and reused afterwards; only its children are
	 * replaced.
	 */
	FlowLayout flowLayout = null;//标签布局
	private ArrayList<Goods> goodsList = new ArrayList<Goods>();
	private String userid = "";
	private String mLabel = "";
	/**
	 * Welcome text from the last parseJson that contained it. When it is empty, labelHeader is
	 * taken off the list.
	 */
	private String mContent = "";//欢迎语
	private String mcid = "";//注册商id
	/**
	 * Tracks whether labelHeader is currently attached, so getLabelInfo never adds it twice. It is
	 * set true in init because the header is attached there.
	 */
	private boolean haveLabelHeader=false;
	private String searchKey="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// init must run before showSoftKeyboard and initListener, because et_search is assigned in
		// init. getHotLabel only starts a download; its callback fills the chips later.
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_labelsearch);
		MobclickAgent.onEvent(getApplicationContext(), "MoveInLabelSearch");
		SharedPreferences preferences = getApplication().getSharedPreferences("userid", Context.MODE_PRIVATE);
		userid = preferences.getString("userid", "");
		mVersion = Utils.getVersion(getApplicationContext());
		
		mOptions = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.loaderdrug98)
         .showImageForEmptyUri(R.drawable.loaderdrug98)
         .showImageOnFail(R.drawable.loaderdrug98)
         .cacheInMemory(true)
         .cacheOnDisk(true)
         .resetViewBeforeLoading(true)
         .bitmapConfig(Bitmap.Config.RGB_565)
         .build();
		// The mcid value is passed only in the hot-tag request URL.
		mcid = getIntent().getStringExtra("com.solrenix.app.newmember1activity.mcid");
		init();
		UtilsTool.showSoftKeyboard(LabelSearchActivity.this, et_search);
		//获取标签列表
		getHotLabel();
		initListener();
	}
	/**
	 * Binds views and hides the keyboard when the top bar, search bar or root background is
	 * tapped. The back arrow also closes the screen.
	 */
	private void init() {
		findViewById(R.id.toolsTop).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				closeKoard(getApplicationContext());
				
			}
		});
		mArrowView=findViewById(R.id.arrowView);
		mArrowView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				closeKoard(getApplicationContext());
				finish();
			}
		});
		search_lay=(RelativeLayout)findViewById(R.id.search_lay);
		search_lay.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				closeKoard(getApplicationContext());	
			}
		});
		root_layout=(RelativeLayout)findViewById(R.id.root_layout);
		root_layout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				closeKoard(getApplicationContext());	
			}
		});
		et_search=(EditText)findViewById(R.id.et_search);
		iv_clear=(ImageView)findViewById(R.id.imgClear);
		iv_refresh=(ImageView)findViewById(R.id.searchrefresh_image);
		tv_search=(TextView)findViewById(R.id.tv_search);
		label_layout=(RelativeLayout)findViewById(R.id.label_layout);
		nosearch_layout=(RelativeLayout)findViewById(R.id.nosearch_layout);
		mListView=(PullToRefreshListView)findViewById(R.id.listview);
		mListView.setMode(PullToRefreshBase.Mode.DISABLED);
		// Inflated without a parent, then attached as a non-selectable header before setAdapter,
		// which older Android versions require for header views.
		labelHeader = (RelativeLayout) getLayoutInflater().inflate(R.layout.labelsearch_headerview, null);
		tv_tagname=(TextView)labelHeader.findViewById(R.id.tv_tagname);
		tv_tagcontent=(TextView)labelHeader.findViewById(R.id.tv_tagbody);
		(mListView.getRefreshableView()).addHeaderView(labelHeader,null,false);
		haveLabelHeader=true;
		myAdapter = new MyAdapter(getApplicationContext());
		mListView.setAdapter(myAdapter); 
		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				closeKoard(getApplication());
				// Positions from the inner ListView count header rows. With the header attached,
				// tapping the first goods row gives position 1, header count 1, index 0.
				int i=position-(mListView.getRefreshableView()).getHeaderViewsCount(); 
				// Only goods with a detail URL open the detail screen; rows without one do
				// nothing, matching the hidden tv_tjly marker in getView.
				if(!TextUtils.isEmpty(goodsList.get(i).detailurl)){
					String goodsname=goodsList.get(i).goodsname;
					String goodsid=goodsList.get(i).goodsid;
					String label=goodsList.get(i).label;
					String discount=goodsList.get(i).discount;
					String imgurl=goodsList.get(i).imgurl;
					String detailurl=goodsList.get(i).detailurl;
					Intent intent=new Intent(LabelSearchActivity.this,RecommendedGoodsDetailsActivity.class);
					intent.putExtra("com.solrenix.app.recommendedgoodsdetailsactivity.title", goodsname);
					intent.putExtra("com.solrenix.app.recommendedgoodsdetailsactivity.id", goodsid);	
					intent.putExtra("com.solrenix.app.recommendedgoodsdetailsactivity.tagstr", label);	
					intent.putExtra("com.solrenix.app.recommendedgoodsdetailsactivity.disount", discount);
					intent.putExtra("com.solrenix.app.recommendedgoodsdetailsactivity.smallpic", imgurl);
					intent.putExtra("com.solrenix.app.recommendedgoodsdetailsactivity.weburl", detailurl);
					startActivity(intent);
				}
			}
		});
		
		// Hides the keyboard on every down, move and up event. Returning false leaves the event
		// unconsumed, so scrolling and item clicks still work.
		mListView.getRefreshableView().setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {  
				case MotionEvent.ACTION_DOWN:  
					closeKoard(getApplicationContext());
				    break;  
				case MotionEvent.ACTION_MOVE:  
					closeKoard(getApplicationContext());
					break;  
				case MotionEvent.ACTION_UP:  
					closeKoard(getApplicationContext());
				    break;  
				default:  
				    break;  
			 }  
				return false;
			}
			
		});
		
	}
	//监听
	private void initListener(){

		// Runs on every edit, including programmatic setText calls from chip taps and the clear
		// icon. It cancels any running search, then rebuilds showList and redraws the chips.
		et_search.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Cancelling here also resets the spinner and re-enables tv_search, because the
				// cancelled request's callbacks are not relied on to do it.
				if (mLabelSearchHandler != null) {
					mLabelSearchHandler.cancel();
					iv_refresh.setVisibility(View.GONE);
					tv_search.setEnabled(true);//恢复可用
                }
				// Trims, then removes every ASCII space, so an input of "a b" is matched as "ab".
				String searchName = et_search.getText().toString().trim().replace(" ", "");
				if(!showList.isEmpty()){
					showList.clear();
				}
				if(!TextUtils.isEmpty(searchName)){
					iv_clear.setVisibility(View.VISIBLE);
					for(int i=0;i<labelNameList.size();i++){
						// Plain substring test. For names "xab" and "yab", typing "ab" keeps both
						// chips and typing "xa" keeps only "xab".
						if(labelNameList.get(i).indexOf(searchName) != -1){
							//向搜索数据中添加符合条件的name
							showList.add(labelNameList.get(i));
						}
					}
				}else{
					// An empty field restores the full chip set and hides both the result list and
					// the no-results page.
					iv_clear.setVisibility(View.GONE);
					//热点标签
					label_layout.setVisibility(View.VISIBLE);
					mListView.setVisibility(View.GONE);
					nosearch_layout.setVisibility(View.GONE);
					showList.addAll(labelNameList);
				}
				showHotLabel();//显示
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		 // The keyboard's search key follows the same path as the tv_search button. Returning true
		 // consumes the action, so the IME does not handle it further.
		 et_search.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				  if(actionId == EditorInfo.IME_ACTION_SEARCH){  
					  ((InputMethodManager) et_search.getContext().getSystemService(INPUT_METHOD_SERVICE))  
					    .hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);  
					  // Same normalisation as the text watcher: trimmed, with all spaces removed.
					  searchKey=et_search.getText().toString().trim();
					  //去除空格
					  searchKey=searchKey.replace(" ", "");
					  if(!TextUtils.isEmpty(searchKey)){
						  iv_clear.setVisibility(View.GONE);
						  iv_refresh.setVisibility(View.VISIBLE);
						  
						  //热点标签
						  label_layout.setVisibility(View.GONE);
						  nosearch_layout.setVisibility(View.GONE);
						  closeKoard(getApplication());
						  MobclickAgent.onEvent(getApplicationContext(), "PostLabelSearch",searchKey);
						  getLabelInfo(searchKey);//获取搜索结果
					}else{
						Toast.makeText(getApplicationContext(), "请输入搜索内容", Toast.LENGTH_SHORT).show();
					}
				        return true;
				  } 
				return false;  
			}
		});

		// setText("") fires onTextChanged first, which hides this icon and refills showList with
		// every tag. The panel changes below then reset the view to the chip area.
		iv_clear.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				et_search.setText("");
				//热点标签
				label_layout.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.GONE);
				nosearch_layout.setVisibility(View.GONE);
			}
		});
		
		tv_search.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Same flow as the editor action: normalise, show the spinner, hide the chips and
				// start the search, or show a toast when the field is empty.
				searchKey=et_search.getText().toString().trim();
				//去除空格
				searchKey=searchKey.replace(" ", "");
				if(!TextUtils.isEmpty(searchKey)){
					iv_clear.setVisibility(View.GONE);
					iv_refresh.setVisibility(View.VISIBLE);
					
					//热点标签
					label_layout.setVisibility(View.GONE);
					nosearch_layout.setVisibility(View.GONE);
					closeKoard(getApplication());
					MobclickAgent.onEvent(getApplicationContext(), "PostLabelSearch",searchKey);
					getLabelInfo(searchKey);//获取搜索结果
				}else{
					Toast.makeText(getApplicationContext(), "请输入搜索内容", Toast.LENGTH_SHORT).show();
				}
				
			}
		});
	}
	
	/**
	 * Redraws the chips from showList, inflating one item_labeltextview per entry. Padding values
	 * are raw pixels, not dp.
	 */
	protected void showHotLabel() {
		if(flowLayout == null){
		    flowLayout = new FlowLayout(getApplicationContext());
			flowLayout.setPadding(24,0,24,20);
			label_layout.addView(flowLayout);
		}
		flowLayout.removeAllViews();
		for(int i=0;i<showList.size();i++){
			LinearLayout label = (LinearLayout) LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_labeltextview, null);
			final TextView textView = (TextView) label.findViewById(R.id.tv_label);
			textView.setText(showList.get(i));
			textView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					closeKoard(getApplication());
					// Chip text is the tag name exactly as stored in labelNameList, so it is
					// searched without space stripping.
					searchKey = textView.getText().toString();//获取当前的内容
					// This must come before getLabelInfo. setText triggers onTextChanged, which
					// cancels mLabelSearchHandler; calling it after the request started would
					// cancel the new search.
					et_search.setText(searchKey);//设置编辑框内容
					//光标设置到最后面
					et_search.setSelection(searchKey.length());
					//热点标签
					label_layout.setVisibility(View.GONE);
					nosearch_layout.setVisibility(View.GONE);
					// Hidden again because onTextChanged just made it visible for the non-empty
					// text.
					iv_clear.setVisibility(View.GONE);
					iv_refresh.setVisibility(View.VISIBLE);
					MobclickAgent.onEvent(getApplicationContext(), "PostLabelSearch",searchKey);
					getLabelInfo(searchKey);//获取搜索结果
				}
			});
			flowLayout.addView(label);
		}
	}
	/**
	 *  获取热门标签
	 */
	private void getHotLabel(){
		// The app's internal files directory, used as the download target for the hot-tag cache
		// file.
		String path=getApplicationContext().getFilesDir().getAbsolutePath();
		
	    String url = "https://api.pharmacy.example/wap/zhyf.php?action=hot_label&member_phone=" +userid
	    		+"&version="+mVersion+"&mcid="+mcid;

	    // The response is written to hotlabellist.json, and onSuccess reads it back from that file
	    // rather than from rInfo.
	    mHotLabelHandler=Http.doApiDownloading(url, path+"/"+"hotlabellist.json", this, new RequestCallBack<String>() {
	        @Override
	        public void onSuccess(ResponseInfo<String> rInfo) {	
	        	String v=Utils.getContentFromCacheFile("hotlabellist.json", getApplicationContext());
	        	if(MainActivityNew.isJson(v)){   
	        		if(parseHotLabelJson(v)){
	        			// A parsed but empty list hides the chip area entirely; otherwise every
	        			// tag name becomes a chip.
	        			if(labelList.size()>0){
	        				label_layout.setVisibility(View.VISIBLE);
	        				if(!showList.isEmpty()){
	        					showList.clear();
	        				}
	        				showList.addAll(labelNameList);
	        				showHotLabel();
	        			}else{
	        				label_layout.setVisibility(View.GONE);
	        			}
	        		}
	        	}
	        	// Both outcomes pass the handler to cancelHandler, so the download is released
	        	// whether it succeeded or failed.
	        	cancelHandler(mHotLabelHandler);
	        }	

	        @Override
	        public void onFailure(HttpException error, String msg) {
	        	cancelHandler(mHotLabelHandler);
	        }
	    });
	}
	
    /**
     * Disables tv_search until a callback re-enables it. It cancels any earlier search and empties
     * goodsList before the request starts, so results from separate searches never mix.
     */
    protected void getLabelInfo(String label) {
    	tv_search.setEnabled(false);
    	if(mLabelSearchHandler != null){
			mLabelSearchHandler.cancel();
		}
    	if(goodsList.size() != 0){
    		goodsList.clear();
    	}
    	
	    String url = "https://api.pharmacy.example/wap/zhyf.php?action=label_search&member_phone="+userid
	    		+"&version="+mVersion+"&label="+android.net.Uri.encode(label);
	    // The target file name is prefixed with the label, but onSuccess parses rInfo.result
	    // directly.
	    mLabelSearchHandler=Http.doApiDownloading(url, label+"labelsearch.json", this, new RequestCallBack<String>() {
	        @Override
	        public void onSuccess(ResponseInfo<String> rInfo) {	
	        	String v="";
	        	v = new StringBuilder().append(rInfo.result).toString();
                if(MainActivityNew.isJson(v)) {
                	if(parseJson(v)){//返回json数据
                		// An empty welcome text detaches the header. A non-empty one re-attaches
                		// it only when haveLabelHeader says it is missing.
                		if("".equals(mContent)){
                			(mListView.getRefreshableView()).removeHeaderView(labelHeader);
                			haveLabelHeader=false;
                		}else{
                			if(!haveLabelHeader){
                				(mListView.getRefreshableView()).addHeaderView(labelHeader,null,false);
                				haveLabelHeader=true;
                			}
                		}
    					// Shows the no-results page only when there is neither welcome text nor
    					// any goods. A welcome text alone still shows the list with just its
    					// header.
    					if("".equals(mContent) && goodsList.size()==0){
                			(mListView.getRefreshableView()).removeHeaderView(labelHeader);
                			haveLabelHeader=false;
                    		//显示搜索结果为空的页面
                    		label_layout.setVisibility(View.GONE);
                    		mListView.setVisibility(View.GONE);
                    		nosearch_layout.setVisibility(View.VISIBLE);
                    	}else{
                    		label_layout.setVisibility(View.GONE);
                    		nosearch_layout.setVisibility(View.GONE);
                    		mListView.setVisibility(View.VISIBLE);
                    		(mListView.getRefreshableView()).setVisibility(View.VISIBLE);
      					}
                    	myAdapter.notifyDataSetChanged();
					} 
                	
                	// The spinner is reset and the clear icon restored only when the response was
                	// JSON. tv_search is re-enabled in every success path.
                	iv_refresh.setVisibility(View.GONE);
					if("".equals(et_search.getText().toString())){
						iv_clear.setVisibility(View.GONE);
					}else{
						iv_clear.setVisibility(View.VISIBLE);
					}
                 }
                tv_search.setEnabled(true);
                cancelHandler(mLabelSearchHandler);
	        }	

	        @Override
	        public void onFailure(HttpException error, String msg) {
	            iv_refresh.setVisibility(View.GONE);
	            tv_search.setEnabled(true);
	            cancelHandler(mLabelSearchHandler);
	        }
	    });
	}

	/**
	 * Reads "hot_label" as a string and re-parses it as an array; getString on an array value
	 * yields its JSON text. It appends to both lists without clearing them. An entry lacking
	 * "label" goes into labelList but not labelNameList, so the two sizes can differ. It returns
	 * true unless a JSONException is thrown, even when "hot_label" is absent.
	 */
	public boolean parseHotLabelJson(String v){
		try {
			JSONObject json = new JSONObject(v);
			int state = 0;
			String tag = "";
			if(json.has("state")){
				state = json.getInt("state");
			}
			if(json.has("hot_label")){
				tag = json.getString("hot_label");
				JSONArray array = new JSONArray(tag);
				for(int i=0;i<array.length();i++){
					JSONObject json1 = array.getJSONObject(i);
					Label item = new Label();
					if(json1.has("label_id")){
						item.label_id = json1.getInt("label_id");
					}
					if(json1.has("label")){
						item.label = json1.getString("label");
						labelNameList.add(item.label);
					}
					labelList.add(item);
				}
				
			}
			return true;
		} catch (JSONException e) {
			e.printStackTrace();
		}		
		return false;
	}

	/**
	 * Writes the label and welcome text straight into the header views, then appends one Goods per
	 * "detail" entry. Keys missing from an entry leave that field at its empty default. It returns
	 * false only on a JSONException.
	 */
	public boolean parseJson(String v){
		try {
			JSONObject json = new JSONObject(v);
			String tag = "";
			if(json.has("label")){
				mLabel = json.getString("label");
				tv_tagname.setText(mLabel);
			}
			
			if(json.has("welcome")){
				mContent = json.getString("welcome");
				tv_tagcontent.setText(mContent);
			}
			
			if(json.has("detail")){
				tag = json.getString("detail");
				JSONArray array = new JSONArray(tag);
				for(int i=0;i<array.length();i++){
					JSONObject json1 = array.getJSONObject(i);
					Goods goods = new Goods();
					if(json1.has("goodsid")){
						goods.goodsid = json1.getString("goodsid");
					}
					
					if(json1.has("goodsname")){
						goods.goodsname = json1.getString("goodsname");
					}
					
					if(json1.has("default_img")){
						goods.imgurl = json1.getString("default_img");
					}
					
					if(json1.has("label")){
						goods.label = json1.getString("label");
					}
					
					if(json1.has("discount")){
						goods.discount = json1.getString("discount");
					}
					if(json1.has("detailurl")){
						goods.detailurl = json1.getString("detailurl");
					}
					
					goodsList.add(goods);
				}
				
			}
			return true;
		} catch (JSONException e) {
			e.printStackTrace();
		}		
		return false;
	}
	
	/**
	 * The context argument only supplies the service-name constant; the activity's own system
	 * service is used. Flag 0 hides the keyboard regardless of how it was shown.
	 */
	public void closeKoard(Context context) {
		InputMethodManager imm = (InputMethodManager) getSystemService(context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
	}
	
	/**
	 * Sums the unspecified-size measured height of every adapter row, headers included through the
	 * HeaderViewListAdapter cast, and adds the dividers between rows. For 3 rows of 100px and a
	 * 2px divider: 300 + 2 × 2 = 304.
	 */
	public  static void setListViewHeightBasedOnChildren(ListView listView) {  
        // 获取ListView对应的Adapter  
        HeaderViewListAdapter listAdapter = (HeaderViewListAdapter) listView.getAdapter();   
        if (listAdapter == null) {  
            return;  
        }  
        int totalHeight = 0;  
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目  
            View listItem = listAdapter.getView(i, null, listView);  
            listItem.measure(0, 0); // 计算子项View 的宽高  
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度  
        }  
  
        ViewGroup.LayoutParams params = listView.getLayoutParams();  
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));  
        // listView.getDividerHeight()获取子项间分隔符占用的高度  
        // params.height最后得到整个ListView完整显示需要的高度  
        listView.setLayoutParams(params);  
    }  
	
	/**
	 * One hot tag; label_id stays 0 when the JSON entry has none.
	 */
	public class Label{
		public int label_id;
		public String label;
	}

	/**
	 * Fields default to empty strings, so the TextUtils.isEmpty checks in getView and the item
	 * click treat missing JSON keys as absent.
	 */
	public class Goods{
		public String goodsid = "";
		public String goodsname = "";
		public String imgurl = "";
		public String label = "";
		public String discount = "";
		public String detailurl="";
	}
	
	/**
	 * Row view holder, stored as the row view's tag so reused rows skip findViewById.
	 */
	private class GoodsItemView {
		public RelativeLayout top_lay;
		public RelativeLayout body_lay;
		public RelativeLayout toptitle_lay;
		public ImageView usericon_image;
		public TextView mNameTv;
		public TextView mLabelTv1;
		public TextView mLabelTv2;
		public TextView tv_tjly;
		public View view1;
		public View view2;
	}
	/**
	 * Reads goodsList from the enclosing activity, so changes appear only after
	 * notifyDataSetChanged.
	 */
	public class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public MyAdapter(Context inflateContext) {

			mInflater = LayoutInflater.from(inflateContext);

		}

		@Override
		public int getCount() {

			return goodsList.size();

		}

		@Override
		public Object getItem(int arg0) {
			// Returns null; the item click reads goodsList directly by the header-adjusted index
			// instead.
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(goodsList.size()>0){
				GoodsItemView viewHolder;
				// A recycled view is reused only if its tag is exactly a GoodsItemView; anything
				// else is inflated anew.
				if (convertView == null||convertView.getTag() == null || convertView.getTag().getClass() != GoodsItemView.class) {
					viewHolder = new GoodsItemView();
					convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.labelsearchgoods_item, null);
					viewHolder.top_lay=(RelativeLayout)convertView.findViewById(R.id.top_lay);
					viewHolder.toptitle_lay=(RelativeLayout)convertView.findViewById(R.id.toptitle_lay);
					viewHolder.body_lay=(RelativeLayout)convertView.findViewById(R.id.body_lay);
					viewHolder.usericon_image=(ImageView)convertView.findViewById(R.id.usericon_image);
					viewHolder.mNameTv=(TextView)convertView.findViewById(R.id.tv_name);
					viewHolder.mLabelTv1=(TextView)convertView.findViewById(R.id.tv_tag1);
					viewHolder.mLabelTv2=(TextView)convertView.findViewById(R.id.tv_tag2);
					viewHolder.tv_tjly=(TextView)convertView.findViewById(R.id.tv_tjly);
					viewHolder.view1=convertView.findViewById(R.id.view1);
					viewHolder.view2=convertView.findViewById(R.id.view2);
					convertView.setTag(viewHolder);
				} else {
					viewHolder = (GoodsItemView) convertView.getTag();

				}
				// Here position excludes the header, so the section title shows only above the
				// first goods row. top_lay is hidden on every row.
				if(position==0){
					viewHolder.top_lay.setVisibility(View.GONE);
					viewHolder.toptitle_lay.setVisibility(View.VISIBLE);
				}else{
					viewHolder.top_lay.setVisibility(View.GONE);
					viewHolder.toptitle_lay.setVisibility(View.GONE);
				}
				
				// On OutOfMemoryError it collects garbage, clears the loader's memory cache and
				// shows an empty URI, which mOptions maps to the placeholder drawable.
				try {
					ImageLoader.getInstance().displayImage(goodsList.get(position).imgurl, viewHolder.usericon_image,mOptions);
				} catch (OutOfMemoryError e) {
					System.gc();
					ImageLoader.getInstance().clearMemoryCache(); 

					ImageLoader.getInstance().displayImage("",viewHolder.usericon_image, mOptions);
				}
				viewHolder.mNameTv.setText(goodsList.get(position).goodsname);
				
				if(TextUtils.isEmpty(goodsList.get(position).label)){
					viewHolder.mLabelTv1.setVisibility(View.GONE);
				}else{
					viewHolder.mLabelTv1.setVisibility(View.VISIBLE);
					viewHolder.mLabelTv1.setText(goodsList.get(position).label);
				}
				if(TextUtils.isEmpty(goodsList.get(position).discount)){
					viewHolder.mLabelTv2.setVisibility(View.GONE);
				}else{
					viewHolder.mLabelTv2.setVisibility(View.VISIBLE);
					viewHolder.mLabelTv2.setText(goodsList.get(position).discount);
				}
				if(TextUtils.isEmpty(goodsList.get(position).detailurl)){
					viewHolder.tv_tjly.setVisibility(View.GONE);
				}else{
					viewHolder.tv_tjly.setVisibility(View.VISIBLE);
				}
				// The last row swaps its separator view1 for view2; for 3 goods, only position 2
				// shows view2.
				if(position==goodsList.size()-1){
					viewHolder.view1.setVisibility(View.GONE);
					viewHolder.view2.setVisibility(View.VISIBLE);
				}else{
					viewHolder.view1.setVisibility(View.VISIBLE);
					viewHolder.view2.setVisibility(View.GONE);
				}

			}
			
			return convertView;
		}
	}

}
