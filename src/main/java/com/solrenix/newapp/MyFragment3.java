/*
 * Downloads a JSON list of drug combination groups, parses it into in-memory lists and renders it
 * as a vertical run of inflated rows. onCreateView picks the request URL and cache name from the
 * fragment arguments. onActivityCreated then either starts getJsonTask or, if the lists already
 * hold data, rebuilds the rows at once. The task writes the response to a cache file, then on the
 * main thread clears both lists, calls parseJson and then setData. mItems holds the groups, and
 * mItemInfo holds a flat list of the same item objects in parse order, which setData's click tags
 * index into.
 */
package com.solrenix.newapp;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pellenia.tool.SimpleHttpClient;
import com.pellenia.tool.UtilsTool;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows drug combination groups, each a joint header with its items. The JSON is downloaded to a
 * cache file named from mCacheFilePrefix plus "jointlist.json", then read back and parsed.
 */
public class MyFragment3 extends Fragment {
	private String     url;
	public static final String     KEYID ="FRAGMENTKEY3ID";
	public static final String     CID ="FRAGMENTCID";
	
	private String                 mDid;
	private String                 mCode;
	/**
	 * Cache file name prefix; it equals whichever id built url, so different drugs or codes use
	 * separate cache files.
	 */
	private String                 mCacheFilePrefix;
	
	private ProgressBar            mProgress;
	private LinearLayout           mItemLayout;
	private View                   contactsLayout;
	private DisplayImageOptions    mOptions;
	/**
	 * Counters that setData resets and then stores as view tags: the group index here and the
	 * overall item index below.
	 */
	private int                    mItemNum=0;
	private int                    mItemInfoNum=0;
	private TextView               mInfo;

	private ArrayList<drugcombination> mItems=new ArrayList<drugcombination>();
	/**
	 * Every iteminfo from every group in parse order; the same objects also sit in each group's
	 * mItem, so index n here is the n-th item setData lays out.
	 */
	private ArrayList<iteminfo>        mItemInfo=new ArrayList<iteminfo>();
	
	//创建Fragment
	public static MyFragment3 newInstance(int num){
		// Only an int under "num" is stored; onCreateView reads its ids from the KEYID and CID
		// string entries.
		Bundle data = new Bundle();
		data.putInt("num", num);
		MyFragment3 f = new MyFragment3();
		f.setArguments(data);		
		return f;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		contactsLayout = inflater.inflate(R.layout.fragment_pager_3, container, false);
		
		Bundle data = getArguments();
		mDid=data.getString(KEYID);
		
		mCode=data.getString(CID);

		// If both ids are present, the bcode branch below runs second and wins. mCacheFilePrefix always takes
		// the same id as the URL, so the cache file matches the request.
		if(mDid!=null){
			url="https://api.drugapp.example/wap/w.php?action=get_drugcombination&did="+mDid;
			mCacheFilePrefix=mDid;
		}
		if(mCode!=null){
			url="https://api.drugapp.example/wap/w.php?action=get_drugcombination&bcode="+mCode;
			mCacheFilePrefix=mCode;
		}

		return contactsLayout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		mItemLayout=(LinearLayout)getView().findViewById(R.id.itemLayout);
		mProgress=(ProgressBar)getView().findViewById(R.id.progress);
	
		mOptions = new DisplayImageOptions.Builder()
        .showStubImage(R.drawable.trp)          //设置图片下载期间显示的图片
        .showImageForEmptyUri(R.drawable.loader)  //设置图片Uri为空或是错误的时候显示的图片
        .showImageOnFail(R.drawable.loader)       //设置图片加载或解码过程中发生错误显示的图片   
        .cacheInMemory(true)                        //设置下载的图片是否缓存在内存中
        .cacheOnDisk(true)                          //设置下载的图片是否缓存在磁盘中
        .bitmapConfig(Bitmap.Config.RGB_565)        //设置图片的解码类型
        .build();
	
		// The lists are fields of the fragment, so when the view is created again after a load
		// they are non-empty and the rows are rebuilt without a new download.
		if(mItems.size() == 0&&mItemInfo.size() == 0){
             mProgress.setVisibility(View.VISIBLE);
             getJsonTask myTask = new getJsonTask();
             String url1 = url;
             myTask.execute(url1);			
		}else{
			setData();
		}
	}
	
	 public  void setData(){
		 View[] JointViewArray=new View[mItems.size()];
		 LinearLayout[] JointViewArrow=new LinearLayout[mItems.size()];
		 // Counters restart at zero on each call so tags match indexes into mItems and mItemInfo.
		 mItemInfoNum=0;
		 mItemNum=0;
		 
		 // With no groups a placeholder row is shown instead; it is skipped if NullView could not
		 // inflate because the fragment has no activity.
		 if(mItems.size() == 0){
			 NullView nullitem=new NullView();
			 View nullview=nullitem.mNullView;
			 if(nullview!=null&&mItemLayout!=null){
  			    mItemLayout.addView(nullview);
			 }
		 }else{
			 // Rows per group are added as a line, then the items with a space row between
			 // neighbours, then the joint header. Example: groups of 2 and 3 items give line,
			 // item0, space, item1, joint, line, item2, space, item3, space, item4, joint, with
			 // item tags 0 to 4.
			 for(int i=0;i<mItems.size();i++){
				    JointView item=new JointView();
					JointViewArrow[i]=item.mArrowLayout;
					JointViewArray[i]=item.mJointView;
					item.mJoinName.setText(mItems.get(i).mJoint.name);
					// Both text views get the name; the click handler only switches which one is
					// visible.
					item.mJoinInfo.setText(mItems.get(i).mJoint.name);
					
					JointViewArrow[i].setTag(mItemNum);
					mItemNum++;
					
					// The clicked view is the arrow layout: its parent is searched for the name
					// and info views, and the arrow and its label are found inside it. Each click
					// flips between the name with a down arrow and the info with an up arrow.
					JointViewArrow[i].setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							 int n=(Integer) v.getTag();
							 View view=new View(getActivity());
							 view=(View) v.getParent();
							 TextView name = (TextView) view.findViewById(R.id.jointname);
							 TextView info = (TextView) view.findViewById(R.id.jointinfo);
							 View arrow = v.findViewById(R.id.arrow);
							 TextView arrowname=(TextView)v.findViewById(R.id.arrowname);
							 if (name.getVisibility() == View.VISIBLE){
								 name.setVisibility(View.GONE);
								 info.setVisibility(View.VISIBLE);
								 arrow.setBackgroundDrawable(getResources().getDrawable(R.drawable.up));
								 arrowname.setText("收起");
							 }else{
								 name.setVisibility(View.VISIBLE);
								 info.setVisibility(View.GONE);
								 arrow.setBackgroundDrawable(getResources().getDrawable(R.drawable.down));
								 arrowname.setText("详细");
							 }
						}
					});
				
					View[] ItemViewArray=new View[mItems.get(i).mItem.size()];
					LineView lineitem=new LineView();
					View lineview=lineitem.mLineView;
					mItemLayout.addView(lineview);
					for(int k=0;k<mItems.get(i).mItem.size();k++){
						 ItemView iteminfo=new ItemView();
						 ItemViewArray[k]=iteminfo.mItemView;
						 iteminfo.mItemName.setText(mItems.get(i).mItem.get(k).name);
						 ImageLoader.getInstance().displayImage(mItems.get(i).mItem.get(k).pic, iteminfo.mItemPic,mOptions);
						 mItemLayout.addView(ItemViewArray[k]);
						       JointViewArray[i]=item.mJointView;
							   // No space row follows a group's last item, so a group of k items
							   // gets k-1 spaces.
							   if(k!=mItems.get(i).mItem.size()-1){
								   View spaceview=new SpaceView().mSpaceView;
							       mItemLayout.addView(spaceview);
							   }
							   
							   // The tag is the item's position across all groups; it matches
							   // mItemInfo only because parseJson fills mItemInfo in this same
							   // nested order.
							   ItemViewArray[k].setTag(mItemInfoNum);
							   mItemInfoNum++;
							   ItemViewArray[k].setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									int n=(Integer) v.getTag();
									// Shows the url stored for the tapped item in a short toast.
									Toast.makeText(getActivity(), mItemInfo.get(n).url, Toast.LENGTH_SHORT).show();
									
								}
							});
					}
					
				mItemLayout.addView(JointViewArray[i]);
			 }
		 }
	 }
	 
	 /**
	  * Expects a JSON array of objects, each with an optional "joint" object (name, url) and an
	  * optional "item" array of objects (name, url, pic); missing keys leave fields null. Groups
	  * are appended to mItems and items to both their group and mItemInfo, so both lists must be
	  * cleared first, as onPostExecute does.
	  */
	 public  void parseJson(String jsonString) {
 	    try {
 	   JSONArray dbarray=new JSONArray(jsonString);
 	   for(int i=0;i<dbarray.length();i++){
 		   JSONObject j=dbarray.getJSONObject(i);
 		   drugcombination dbitem=new drugcombination();
 		  
 		   
 		   
 		    if(j.has("joint")){
 		    	   // getString returns the value's text, so the joint may be a nested object or a
 		    	   // JSON-encoded string; both are parsed from text here.
 		    	   JSONObject k=new JSONObject(j.getString("joint"));
                if(k.has("name")){
                    dbitem.mJoint.name=k.getString("name");
                }
                if(k.has("url")){
                   dbitem.mJoint.url=k.getString("url");
                }
 		    }
 		     if(j.has("item")){
 		    	JSONArray item=new JSONArray(j.getString("item"));
 		    	for(int k=0;k<item.length();k++){
 		    		JSONObject l=item.getJSONObject(k);
 		    		iteminfo ii=new iteminfo();
 		    		if(l.has("name")){
 		    			ii.name=l.getString("name");
 		    		}
 		    		if(l.has("url")){
 		    			ii.url =l.getString("url");
 		    		}
 		    		if(l.has("pic")){
 		    			ii.pic = UtilsTool.getFinalPicUrl(l.getString("pic")); 
 		    		}
 		    		dbitem.mItem.add(ii);
 		    		mItemInfo.add(ii);
 		    	}
 		     }
 		  

 		  mItems.add(dbitem);	
 	   }
 	 } catch (JSONException e) {
 		 e.printStackTrace();
 	 } 
    }
	 
		/**
		 * Runs the download off the main thread; the String result is always null and
		 * onPostExecute reads the cache file instead.
		 */
		class getJsonTask extends AsyncTask<String, Void, String> {  
		@Override  
		protected String doInBackground(String... params) { 
		    String jsonUrl = params[0];  
		    SimpleHttpClient.download(jsonUrl, mCacheFilePrefix+"jointlist.json", getActivity());  
		     return null;  
		}  
		
		@Override  
		protected void onPostExecute(String result) {  
		    // Returns without touching views when the fragment is no longer attached to an
		    // activity.
		    if(getActivity()==null){
		        return;
		    }
		    mProgress.setVisibility(View.GONE);
			// Clearing the lists and rows before parsing keeps a second run from duplicating
			// groups or views.
			mItems.clear();
			mItemInfo.clear();
		    mItemLayout.removeAllViews();
		    String JsonUtilsString=Utils.getContentFromCacheFile(mCacheFilePrefix+"jointlist.json",getActivity()); 	
		    parseJson(JsonUtilsString);
		    setData();
		} 
	   }
		
		public  class drugcombination{
	    	public joint            mJoint=new  joint();
	    	public ArrayList<iteminfo>   mItem=new ArrayList<iteminfo>();
	    }
		public class joint{
			public String name;
			public String url;
		}
	   public class iteminfo{
		   public String name;
		   public String url;
		   public String pic;
	   }
	   private class ItemView {
           public  View mItemView;
		   public  TextView mItemName;
		   public  ImageView mItemPic;
           public ItemView() {
			 super();
			 // Inflating with a null parent drops the root's layout_ attributes, so mItemLayout's
			 // default params apply when the row is added.
			 mItemView = LayoutInflater.from(getActivity()).inflate(R.layout.item_item, null);
			 viewfinder();   
			}
              public void viewfinder() {
            	  mItemName =(TextView) mItemView.findViewById(R.id.itemname);
            	  mItemPic=(ImageView)mItemView.findViewById(R.id.pic);
              }
		   }
	   private class JointView {
           public  View mJointView;
		   public  TextView mJoinName;
		   public  TextView mJoinInfo;
		   public  LinearLayout mArrowLayout;
		   public View mArrow;
          public JointView() {
        	  super();
			 mJointView = LayoutInflater.from(getActivity()).inflate(R.layout.joint_item, null);
			 viewfinder();   
			}
            public void viewfinder() {
          	  mJoinName =(TextView) mJointView.findViewById(R.id.jointname);
          	  mJoinInfo=(TextView)mJointView.findViewById(R.id.jointinfo);
          	  mArrowLayout=(LinearLayout)mJointView.findViewById(R.id.arrowlayout);
          	  mArrow=mJointView.findViewById(R.id.arrow);
            }
		  }
	   private class LineView {
           public  View mLineView;
          public LineView() {
        	  super();
			 mLineView = LayoutInflater.from(getActivity()).inflate(R.layout.line_item, null);
			}
		  }
	   private class SpaceView {
           public  View mSpaceView;
          public SpaceView() {
        	  super();
			 mSpaceView = LayoutInflater.from(getActivity()).inflate(R.layout.space_item, null);
			}
		  }
	   private class NullView {
           public  View mNullView;
           public NullView() {
        	   // Otherwise mNullView stays null and setData adds nothing.
        	   if(getActivity()!=null){
			       mNullView = LayoutInflater.from(getActivity()).inflate(R.layout.null_item, null);
        	   }
			}
		  }
}
