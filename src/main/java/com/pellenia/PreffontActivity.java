package com.pellenia;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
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
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;
import com.umeng.comm.core.CommunitySDK;
import com.umeng.comm.core.impl.CommunityFactory;
import com.umeng.comm.core.listeners.Listeners;
import com.umeng.comm.core.nets.responses.ConfigResponse;
import com.umeng.message.PushAgent;
import com.pellenia.constant.CommunityXMLColor;
import com.pellenia.tool.Http;
import com.pellenia.tool.UtilsTool;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PreffontActivity extends NetworkActivity{
    public static final String MESSAGEURL = "w.php?action=xiaoxi&member_phone=";
    public static final String PRAISEURL = "w.php?action=new_score&member_phone=";
    private Context mContext;
    private ArrayList<mMessage> mMessages = new ArrayList<mMessage>();
    private PullToRefreshListView mListview;
    private Boolean mLoadingFlag = false;
    private MyAdapter mAdapter; 
    private String mVersion ="";
    private String mUsername ="";
    public int mTotalPage = 0;
	public int mNewCount = 0;
	public int mNewPage = 1;
	private FooterView mFooterItem;
	private HeadView mHeadItem;
	private Boolean mRefresh = true;
	private CommunitySDK mCommSDK = null;
	private int merrCode = 0;
	private int merrCode1 = 0;
	private int merrCode2 = 0;
	private int merrCode3 = 0;
	 private DisplayImageOptions mOptions;
	 JSONObject jsonconfig = new JSONObject();
	 private RelativeLayout reward_layout;
	 private TextView reward_red_text;
	 private TextView comment_red_text;
	 private RelativeLayout comment_layout;
	 private RelativeLayout praise_layout;
	 private TextView praise_red_text;
	 public View linetwo;
	 public View lineone;
	 
	 private Boolean boolean2 = false ;
	 private Boolean boolean3 = false ;

	 private int likes = 0;
	 private int commets = 0;
	 private PreffontActivity pePreffontActivity;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);  
        setContentView(R.layout.activity_preffont);
        PushAgent.getInstance(getApplicationContext()).onAppStart();
      	MobclickAgent.onEvent(this, "startPreffont");
	    likes = getIntent().getIntExtra("likes", 0);
	    commets = getIntent().getIntExtra("commets", 0);
	    LoadingDialog.newInstance(this).show(true,true);
		 init();
    }
    
    
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
    
    public void onPause() {
        super.onPause();    
        MobclickAgent.onPause(this);
    }
    
    // 控件的初始化
 	private void init() {
 		mOptions = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.imageScaleType(ImageScaleType.NONE)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.delayBeforeLoading(100)
		.build();
 		
 		mContext = getApplicationContext();
        SharedPreferences userinfo =getApplicationContext().getSharedPreferences("userid", MODE_PRIVATE);
        RelativeLayout toolsTop = (RelativeLayout)this.findViewById(R.id.toolsTop);
        ImageView leftarrow = (ImageView)this.findViewById(R.id.leftarrow);
        TextView titlename = (TextView)this.findViewById(R.id.titlename);
        CommunityXMLColor.setXMLColor(toolsTop, leftarrow, titlename);
        View arrowView = this.findViewById(R.id.arrowView);
        arrowView.setOnClickListener(new View.OnClickListener(){
    		
			@Override
			public void onClick(View v) {
				finish();
			}
        	
        });
        LayoutInflater inflater = getLayoutInflater();
 		String userid = userinfo.getString("userid", "");
 		mUsername = userid;
 		mVersion = UtilsTool.getVersion(getApplicationContext());
 		mListview = (PullToRefreshListView)this.findViewById(R.id.list_preffont);
 		ListView listView = mListview.getRefreshableView();
 				mListview.setMode(PullToRefreshBase.Mode.PULL_FROM_START); 
 				View head_preffont = inflater.inflate(R.layout.head_preffont, null); 
 				listView.addHeaderView(head_preffont, null, false);
 				reward_layout =  (RelativeLayout)this.findViewById(R.id.reward_layout);
 				reward_red_text = (TextView)this.findViewById(R.id.reward_red_text);
 				comment_red_text = (TextView)this.findViewById(R.id.comment_red_text);
 				praise_red_text = (TextView)this.findViewById(R.id.praise_red_text);
 				linetwo = this.findViewById(R.id.linetwo);
 				lineone = this.findViewById(R.id.lineone);
 				reward_layout.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View arg0) {
						   reward_red_text.setVisibility(View.GONE);
						   Intent it = new Intent(PreffontActivity.this, RewardToMeActivity.class);
						   MobclickAgent.onEvent(getApplicationContext(), "preffontRewardToMe");
						   startActivity(it);
					}
 					
 				});
 				comment_layout = (RelativeLayout)this.findViewById(R.id.comment_layout);
 				comment_layout.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View arg0) {
				    	comment_red_text.setVisibility(View.GONE);
					   Intent it = new Intent(PreffontActivity.this,CommentActivity.class);
					   MobclickAgent.onEvent(getApplicationContext(), "preffontComment");
					   startActivity(it);
					}
 					
 				});
 				praise_layout = (RelativeLayout)this.findViewById(R.id.praise_layout);
 				praise_layout.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View arg0) {
				      praise_red_text.setVisibility(View.GONE);
					  Intent it = new Intent(PreffontActivity.this, LikeActivity.class);
					  MobclickAgent.onEvent(getApplicationContext(), "preffontLike");
					  startActivity(it);
					}
 					
 				});
 				if (mFooterItem != null) {
 					mListview.getRefreshableView()
 							.removeFooterView(mFooterItem.mFooterView);
 				}
 				mHeadItem = new HeadView();
 				mFooterItem = new FooterView();
 				ILoadingLayout labels = mListview.getLoadingLayoutProxy(true, false);  
                labels.setPullLabel("下拉获取最新消息");  
                labels.setReleaseLabel("松开更新\t");  
                labels.setRefreshingLabel("正在加载最新消息"); 
                mAdapter = new MyAdapter(mContext);
                mListview.setAdapter(mAdapter);
                mListview
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent,
							View view, int position, long id) {
					    // 两个头部视图之后才是消息项，加载行不对应任何消息
					    if (position - 2 < 0 || position - 2 >= mMessages.size()) {
					        return;
					    }
					    mMessages.get(position-2).read = "0";
					    mAdapter.notifyDataSetChanged();
						UtilsTool.openUrl(PreffontActivity.this,mMessages.get(position-2).url,"", 0,"0","","");
					}
				});
                mListview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener(){

					@Override
					public void onRefresh(PullToRefreshBase refreshView) {  // 下拉刷新
						mFooterItem.mFooterView.setVisibility(View.GONE);
						mNewPage=1;
						mRefresh=true;
						mLoadingFlag=false;
						mTotalPage=0;
						startDownloadListData();
					}
                	
                });
                mListview.setOnScrollListener(new AbsListView.OnScrollListener() {  // 上拉加载
					@Override
					public void onScrollStateChanged(AbsListView view, int scrollState) {
						
					} 
					@Override
					public void onScroll(AbsListView view, int firstVisibleItem,
							int visibleItemCount, int totalItemCount) {
						if ((view.getLastVisiblePosition() == view.getCount() - 1) && mRefresh == true) { 

							if (mTotalPage < mNewPage) { // 当前页大于的页数就不再执行
								mFooterItem.mFooterView.setVisibility(View.GONE);
							return;
							}
							mRefresh = false;
							startDownloadListData();
						}
					}
				});
                if(likes>0){
                	praise_red_text.setVisibility(View.VISIBLE);
                	praise_red_text.setText(""+likes);
                }else{
                	praise_red_text.setVisibility(View.GONE);
                }
                
                if(commets>0){
                	comment_red_text.setVisibility(View.VISIBLE);
                	comment_red_text.setText(""+commets);
                }else{
                	comment_red_text.setVisibility(View.GONE);
                }
                loadData();
 		        startDownloadListData2();
 		       setAllLocalData();
	           startAllDownload();
     }
 	
 	@Override
	protected void onDestroy() {
		LoadingDialog.hides();
		super.onDestroy();
	}
 	  /**
     * 加载数据信息
     */
    
    private void loadData() {
        mCommSDK = CommunityFactory.getCommSDK(getApplicationContext());
        mCommSDK.initCommConfig(new Listeners.SimpleFetchListener<ConfigResponse>() {

            @Override
            public void onComplete(ConfigResponse response) {
            	merrCode1 = response.errCode;
            	jsonconfig = response.mJsonObject;
            	parseMessageBoxJson(jsonconfig);
            	if(boolean2 && boolean3){
	                 LoadingDialog.hides();
                 }
            }
        });
    }
    
    public void parseMessageBoxJson(JSONObject jsonObject){		
    	JSONObject msg;
    	try {
			msg = jsonObject.getJSONObject("msg_box");
		
			if(msg.has("like")){
				likes = msg.getInt("like");
				if(likes>0){
                	praise_red_text.setVisibility(View.VISIBLE);
                	praise_red_text.setText(""+likes);
				}else{
                	praise_red_text.setVisibility(View.GONE);
				}
			}
			if(msg.has("comment")){
				commets = msg.getInt("comment");
                if(commets>0){
                	comment_red_text.setVisibility(View.VISIBLE);
                	comment_red_text.setText(""+commets);
                }else{
                	comment_red_text.setVisibility(View.GONE);
                }
			}  
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    
    /*
     * 设置消息列表的本地缓存数据
     */
	private void setAllLocalData() {
			if (!UtilsTool.hasUserInstruction3Shown(getApplicationContext())) {
				String content = UtilsTool.getContentFromCacheFile("MessagesDetaildeatai.json", getApplicationContext());
				if (parseActivityJson(content)) {
					mLoadingFlag=false;
					mAdapter.notifyDataSetChanged();
				}
			}
	}
    
	private void startAllDownload(){
		if(mMessages.size()==0){
		   startDownloadListData();
		}
	}
	
	private HttpHandler reward_redHttpHandler;
	private void startDownloadListData2() {
		 reward_redHttpHandler = Http
		.doApiDownloading(
				"http://api.community.example/wap/"
						+ PRAISEURL 
						+ mUsername + "&version="+ mVersion,
				"PRAISEURLDetail.json", this,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String message) { // 请求失败
						cancelHandler(reward_redHttpHandler);
						LoadingDialog.hides();
					}
						
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String content = responseInfo.result;
						try {
						JSONObject json = new JSONObject(content);
						if (json.has("score")) {
							String reward_red = json.getString("score");
							if(!reward_red.equals("0")&&!reward_red.equals("")){
							reward_red_text.setVisibility(View.VISIBLE);
							reward_red_text.setText("+"+reward_red);
							}else{
							reward_red_text.setVisibility(View.GONE);
							}
						}
						} catch (Exception e) {
						}
					    boolean2 = true;
					    if(boolean2 && boolean3){
		                 LoadingDialog.hides();
	                    }
						merrCode2 =1;
							
								
					}
				});
	}
	
	private HttpHandler mMessageHttpHandler;
	private void startDownloadListData(){
		mMessageHttpHandler = Http.doApiDownloading("http://api.community.example/wap/" + MESSAGEURL + mUsername + "&version="+ mVersion + "&page=" + mNewPage,
		"MessageDetail.json", this,  new RequestCallBack<String>()  {
            @Override
            public void onStart() {
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
            }
            
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
            	merrCode3 =1;
	        	String content = responseInfo.result;
	        	if(isJson(content)){
					if (mNewPage == 1) { // 第一次下载数据
						mMessages.clear();
					}
					if (parseActivityJson(content)) {
						mLoadingFlag = mTotalPage > mNewPage;
						mAdapter.notifyDataSetChanged();
						mRefresh = true;
						mNewPage++;
						mListview.onRefreshComplete();
					}
	        	}else{
					mListview.onRefreshComplete();
	        	}
	        	boolean3 = true;
	        	if(boolean2 && boolean3){
	                 LoadingDialog.hides();
                }
	        	if(mMessages.size()==0){
	        		  linetwo.setVisibility(View.GONE);
	        		  lineone.setVisibility(View.GONE);
	        	}else{
	        		  linetwo.setVisibility(View.VISIBLE);
	        		  lineone.setVisibility(View.VISIBLE);
	        	}
            }

            @Override
            public void onFailure(HttpException error, String msg) {
	    		if(mMessages.isEmpty()||mNewPage>1){
	    			cancelHandler(mMessageHttpHandler);
	    		}
	    		mRefresh = true;
	    		mListview.onRefreshComplete();
	    		LoadingDialog.hides();
            }
        });
	}
	
	public class MyAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        
        public MyAdapter(Context context){
            this.mInflater = LayoutInflater.from(context);
        }
        
        @Override
        public int getCount() {
        	return mLoadingFlag ? mMessages.size()+1 : mMessages.size(); // 根据标志来决定列表个数
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }
        
        private View buildAnItemView(){
            ViewHolder mHolder = new ViewHolder();
            LayoutInflater mInflater = LayoutInflater.from(getApplicationContext()); 
            View convertView = mInflater.inflate(R.layout.preffont_item, null);
            mHolder.imageTx = (ImageView)convertView.findViewById(R.id.ticketpic);
            mHolder.textNM = (TextView)convertView.findViewById(R.id.ticketleixing);
            mHolder.textTIME = (TextView)convertView.findViewById(R.id.changshang);
            mHolder.imageRed= (ImageView)convertView.findViewById(R.id.zhiye_red);
            mHolder.line_one= convertView.findViewById(R.id.line_one);
            mHolder.line_two= convertView.findViewById(R.id.line_two);
            convertView.setTag(mHolder);
            return convertView;
        }
        
        @Override
        public View getView(final int position, View convertView, final ViewGroup parent){
        	if(position < mMessages.size()){
            if(convertView == null){
            	convertView = buildAnItemView();
            } else if(convertView.getTag() == null){
            	convertView = buildAnItemView();
            }
            ViewHolder mHolder = (ViewHolder) convertView.getTag();
            mHolder.textNM.setText(mMessages.get(position).title);
            mHolder.textTIME.setText(mMessages.get(position).ctime);
            if(mMessages.get(position).read.equals("1")){
            	mHolder.imageRed.setVisibility(View.VISIBLE);
            }else{
            	mHolder.imageRed.setVisibility(View.GONE);
            }
            if(position==mMessages.size()-1){
                mHolder.line_one.setVisibility(View.GONE);
                mHolder.line_two.setVisibility(View.VISIBLE);
            }else{
            	mHolder.line_one.setVisibility(View.VISIBLE);
                mHolder.line_two.setVisibility(View.GONE);
            }
			ImageLoader.getInstance().displayImage(mMessages.get(position).pic, mHolder.imageTx, mOptions,
					new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) // 开始下载
				{ 
					String url = (String) view.getTag(); // 防止图片的错乱
					if (TextUtils.isEmpty(url)|| !url.equals(imageUri)) {
						((ImageView) view).setImageResource(R.drawable.loader);
					}
				}

				@Override
				public void onLoadingFailed(String imageUri, View view,
						FailReason failReason) {
				}

				@Override
				public void onLoadingComplete(String imageUri, View view,
						Bitmap loadedImage) {
					view.setTag(imageUri); // 图片加载完成后，将图片的url放在tag中
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {

				}
			});
          } else {
            	 LayoutInflater mInflater = LayoutInflater.from(getApplicationContext()); 
				 convertView = mInflater.inflate(R.layout.loading_item, null);
				 convertView.setTag(null);
          }
          return convertView;
        }
    }
	
	private static class ViewHolder {
		ImageView imageTx;
		TextView textNM;
		TextView textTIME;
		ImageView imageRed;
		View line_one;
		View line_two;
    }
	
	public class mMessage {
		 public String member_id = "";
		 public String title = "";
		 public String url = "";
		 public String read = "";
		 public String pic = "";
		 public String ctime="";
	 }
	 
	 
	public boolean parseActivityJson(String content) { // 解析内容并且存入数组对象中
		try {
			JSONObject json = new JSONObject(content);
			if (json.has("totalpage")) {
				mTotalPage = json.getInt("totalpage");
			}
			if (json.has("detail")) {
				String ticket = json.getString("detail");
				JSONArray membernamesArray = new JSONArray(ticket);
				for (int i = 0; i < membernamesArray.length(); i++) {
					JSONObject j = membernamesArray.getJSONObject(i);
					mMessage item = new mMessage();
					if (j.has("member_id"))
						item.member_id = j.getString("member_id");
                    if (j.has("title"))
						item.title = j.getString("title");
					if (j.has("url"))
						item.url = j.getString("url");
                    if (j.has("read"))
						item.read = j.getString("read");
                    if (j.has("pic"))
						item.pic = UtilsTool.getFinalPicUrl(j.getString("pic"));
					if (j.has("ctime"))
						item.ctime = j.getString("ctime");
					mMessages.add(item);
				}
			}
			return true;
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
	}
	
	public static boolean isJson(String input)  
	{  
	   boolean isJsonObject = true;  
	   boolean isJsonArray = true;  
	   try{  
	      new JSONObject(input);  
	   }catch(JSONException e){  
	      isJsonObject = false;  
	   }  
	   try{  
	      new JSONArray(input);  
	   }catch(JSONException e){  
	      isJsonArray = false;  
	   }  
	   if(!isJsonArray && !isJsonObject){  
	      return false;  
	   }  
	   return true;  
	}
	
	public static void saveText(String text,String filedir,String filefull) {
		FileOutputStream fos = null;
		String path = filedir+"/"+filefull;
			try {
				File sd = new File(filedir);
				if (!sd.exists()) { // 如果目录不存在则创建目录
					sd.mkdirs();
				}
				fos = new FileOutputStream(new File(path));
				fos.write(new String(text).getBytes("UTF-8"));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (fos != null) {
					try {
						fos.flush();
					} catch (IOException e) {
						e.printStackTrace();
					}
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
	}

    private class FooterView {  
        public View mFooterView;  
        public FooterView() {  
            mFooterView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.loading_item, null);  
        }  
    }  
	 
    private class HeadView {  
        public View mFooterView;  
        public HeadView() {  
            mFooterView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.loading_item, null);  
        }  
    }
}
