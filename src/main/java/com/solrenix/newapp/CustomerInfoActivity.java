/*
 * Shows one customer's detail screen: a header with note name, sex, age and phone, a remark row, a
 * list of purchase records and a row of disease tags. onCreate first fills the screen from a
 * per-customer JSON cache file. getCustomerInfoJsonTask then downloads fresh JSON into that same
 * file, and its onPostExecute re-parses the file and redraws. parseJson writes the shared fields
 * that setCustomerinfo and MyAdapter read. Edits happen in child activities started for a result;
 * onActivityResult updates the fields and views, then patches one key of the cache file through a
 * changeJson method and saveText. Leaving by the back key or the arrow returns the current note
 * name to the caller.
 */
package com.solrenix.newapp;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.pellenia.NetworkActivity;
import com.pellenia.TicketDialog;
import com.pellenia.tool.SimpleHttpClient;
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

public class CustomerInfoActivity extends NetworkActivity {

	/**
	 * Path and query prefix appended to the service base in onCreate; the user id follows directly
	 * because the string ends with the parameter's equals sign.
	 */
	public static final  String  CUSTOMERINFOURL= "w.php?action=gukexiangqing&member_phone=";
	private DisplayImageOptions mOptions;
	/**
	 * Each edit screen has a request code and a matching result code, and onActivityResult acts
	 * only when both match, so a cancelled edit leaves the fields and the cache file untouched.
	 */
	public static final int REQUEST_BEIZHUMING = 1234;
	public static final int RESULT_BEIZHUMING= 4321;
	public static final int REQUEST_BEIZHU = 9876;
	public static final int RESULT_BEIZHU= 6789;
	
	public static final int REQUEST_SEXAGE = 7890;
	public static final int RESULT_SEXAGE= 9870;
	
	public static final int REQUEST_PHONE = 8090;
	public static final int RESULT_PHONE= 9080;
	
	/**
	 * Intent extra keys read in onCreate from the launching screen.
	 */
	public static final String CUSTOMER_ID="CustomerInfoActivity.customerid";
	public static final String CUSTOMER_NAME ="CustomerInfoActivity.customername";
	public static final String CUSTOMER_PIC ="CustomerInfoActivity.customerpic";
	public static final String CUSTOMER_BING ="CustomerInfoActivity.customerbing";
	/**
	 * Extra keys under which the edit screens return their new values to onActivityResult.
	 */
	public static final String BEIZHUMING="com.solrenix.app.CustomerInfoActivity.beizhuming";
	public static final String BEIZHU="com.solrenix.app.CustomerInfoActivity.beizhu";
	public static final String SEX = "com.solrenix.app.CustomerInfoActivity.sex";
	public static final String AGE = "com.solrenix.app.CustomerInfoActivity.age";
	public static final String PHONE = "com.solrenix.app.CustomerInfoActivity.phone";

	private Boolean mLoadingFlag=false;
	private RelativeLayout mChangeNameLayout;
	private TextView  mNote;
	private RelativeLayout mNoteLayout;
	private LinearLayout mDiseaseLayout;
	private View mArrowView;
	private ProgressBar mRefreshBar;
	private ImageView mCustomerPic;
	private TextView mCustomerName;
	private String littleImgUrl="";
	/**
	 * Avatar passed in by the caller; it is shown at once so the header has a picture before any
	 * avatar URL from the JSON loads.
	 */
	private Bitmap bitmap;
	
	private ListView mListview;
	private MyAdapter mAdapter; 
	private HeadView mHeadItem;
	/**
	 * Purchase records in JSON order. Adapter position p (p >= 1) shows entry p - 1, while
	 * ListView position p shows entry p - 2 because the header view takes ListView position 0.
	 */
	public ArrayList<mDrug> mBuyDrugList=new ArrayList<mDrug>();//购药记录列表
	/**
	 * Disease tags; starts as the caller's list and is replaced by parseJson once parsing reaches
	 * the bing key.
	 */
	public ArrayList<String> mCustomerDiseaseList=new ArrayList<String>();
	
	private Context mContext;
	private String mUsername;
	private String mVersion="";
	private String mCustomerid="";
	/**
	 * beizhuming is the note name and remark the longer note; both are sent to their edit screens
	 * and overwritten from the JSON or from results.
	 */
	private String beizhuming="";
	private String name="";
	private String remark="";
	private String avatar="";
	private String sex="";
	private String age="";
	private String phone="";

	private String mDrugName="";
	private String mNickname="";
	private String mRemark="";
	
	/**
	 * One purchase record; any field whose key is missing from the JSON stays null, and drug holds
	 * only the non-empty drug names.
	 */
	public class mDrug{
		public String tid;//购药记录id
		public String did;//药品id
		public String create_time;
		public String photo;
		public ArrayList<String> drug=new ArrayList<String>();
	}
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_customer_info);
		PushAgent.getInstance(getApplicationContext()).onAppStart();

		SharedPreferences  userinfo= getApplication().getSharedPreferences("userid", Context.MODE_PRIVATE);
		mContext = getApplicationContext();
		// Logged-in user id from the userid preferences file; it is empty if none is stored, and
		// then goes into the request URL as-is.
		mUsername =userinfo.getString("userid", "");
		mVersion=Utils.getVersion(getApplicationContext());
		
		Intent in=getIntent();
        // Each extra is applied only when present, so missing ones keep the field defaults.
        if(in.getStringExtra(CUSTOMER_ID)!=null)
        	mCustomerid = in.getStringExtra(CUSTOMER_ID);
        if(in.getExtras().getStringArrayList(CUSTOMER_BING)!=null)  
        	mCustomerDiseaseList=in.getExtras().getStringArrayList(CUSTOMER_BING);
        if(in.getStringExtra(CUSTOMER_NAME)!=null)
        		name= in.getStringExtra(CUSTOMER_NAME);
        if(in.getParcelableExtra(CUSTOMER_PIC)!=null)
        	bitmap = (Bitmap) in.getParcelableExtra(CUSTOMER_PIC);
        
		// Images are cached in memory and on disk and decoded as RGB_565, two bytes per pixel
		// instead of four for ARGB_8888, to cut memory use; resetViewBeforeLoading clears a reused
		// view before the new image arrives.
		mOptions = new DisplayImageOptions.Builder()
		.resetViewBeforeLoading(true)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		// Order matters here: init finds mListview, and HeadView must exist before parseJson and
		// setCustomerinfo, which write into its text views.
		init();
		mHeadItem=new HeadView();
		// The header is not selectable, so taps on it don't reach the item listener, but it still
		// counts as position 0 in that listener.
		mListview.addHeaderView(mHeadItem.mHeadView,null ,false );
		mAdapter=new MyAdapter(CustomerInfoActivity.this);
		mListview.setAdapter(mAdapter);
		// Cached data is shown first so the screen isn't empty while the network request runs.
		String myjson=Utils.getContentFromCacheFile(mCustomerid+"customerinfo.json",getApplicationContext());
		parseJson(myjson);
		setCustomerinfo();
		getCustomerInfoJsonTask myTask=new getCustomerInfoJsonTask();
		// The task overwrites the cache file, then re-parses it and redraws on the UI thread.
		myTask.execute("https://api.pharmacy-app.example/wap/"+CUSTOMERINFOURL +mUsername+"&version="+mVersion+"&pid="+mCustomerid);
		
		MobclickAgent.onEvent(this, "startMyCustomerItem");//友盟统计，用户使用到我的顾客详情界面
	}
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	/**
	 * Finds the activity layout's views and wires the back arrow and the list item clicks.
	 */
	private void init() {
		
		mDiseaseLayout=(LinearLayout)findViewById(R.id.disease_layout);
		mCustomerName=(TextView)findViewById(R.id.name);
		mCustomerPic=(ImageView)findViewById(R.id.pic);
		
		mArrowView = findViewById(R.id.arrowView);
		mArrowView.setOnClickListener(new View.OnClickListener() {  
			public void onClick(View v) {
				// goback sets the result before finish so the caller receives the note name.
				goback();
				finish();
			}});
		mRefreshBar=(ProgressBar)findViewById(R.id.refresh_bar);
		mListview=(ListView)findViewById(R.id.listview);
		
		mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// ListView position 1 is the remark row because 0 is the header; any other
				// position is a purchase record, for example position 3 opens mBuyDrugList entry
				// 1.
				if( position==1){
					Intent intent = new Intent( CustomerInfoActivity.this , ChangeNoteActivity.class);
					intent.putExtra("ChangeNoteActivity.customernote", remark);
					intent.putExtra("ChangeNoteActivity.customerid", mCustomerid);
					startActivityForResult(intent, REQUEST_BEIZHU);
				}else{
					String url=mBuyDrugList.get(position-2).photo;
					littleImgUrl=mBuyDrugList.get(position-2).photo;
					// Replaces each occurrence of receipthumb with receipt to get the full-size
					// image URL, while littleImgUrl keeps the original, and the dialog receives
					// both.
					url=	url.replace("receipthumb",  "receipt");
					myTicket(url);
				}

			}
		});
	}
	

    @SuppressWarnings("deprecation")
	public void setCustomerinfo(){

    	// The caller's bitmap is set first; a non-empty avatar URL then replaces it once
    	// ImageLoader finishes.
    	if(bitmap!=null)
    		mCustomerPic.setImageBitmap(bitmap);
    	if (!TextUtils.isEmpty(avatar)){
    		try {
    			ImageLoader.getInstance().displayImage(avatar,mCustomerPic,mOptions);}
    		catch(OutOfMemoryError e) {
    			System.gc();
    			ImageLoader.getInstance().clearMemoryCache(); 
    			ImageLoader.getInstance().displayImage("",mCustomerPic,mOptions);
    		} 
    	}
    	if (!TextUtils.isEmpty(name))
    	   	mCustomerName.setText(name);
    	else
    		mCustomerName.setText("无");
	
    	
    	// Age is a code: 1, 2 and 3 map to the youth, middle-aged and elderly labels, while an
    	// empty or any other value shows the not-set label.
    	if (!TextUtils.isEmpty(age)){
    	if(age.equals("1")){
    		mHeadItem.mAgeText.setText("青年");
    	}else if(age.equals("2")){
    		mHeadItem.mAgeText.setText("中年");
    	}else if(age.equals("3")){
    		mHeadItem.mAgeText.setText("老年");
    	}else
    		mHeadItem.mAgeText.setText("未设置");
    	}else
    		mHeadItem.mAgeText.setText("未设置");
    	
    	// Sex code 0 shows female and 1 shows male; an empty or any other value shows not set.
    	if(!TextUtils.isEmpty(sex)){
    	if(sex.equals("0")){
    		mHeadItem.mSexText.setText("女");
    	}else if(sex.equals("1")){
    		mHeadItem.mSexText.setText("男");
    	}else{
    		mHeadItem.mSexText.setText("未设置");
    	}
    	}else
    		mHeadItem.mSexText.setText("未设置");  	
    	
    	// With a phone number, the number, the call icon and the message icon are shown and the
    	// no-phone text is hidden; without one it is the reverse.
    	if(!TextUtils.isEmpty(phone)){
    		mHeadItem.mTelText.setText(phone);
    		mHeadItem.mTelText.setVisibility(View.VISIBLE);
    		mHeadItem.mNoTelText.setVisibility(View.GONE);	
    		mHeadItem.mPhoneImageView.setVisibility(View.VISIBLE);
    		mHeadItem.mMessageImageView.setVisibility(View.VISIBLE);
    	}else{
    		mHeadItem.mTelText.setVisibility(View.GONE);
    		mHeadItem.mNoTelText.setVisibility(View.VISIBLE);	
    		mHeadItem.mPhoneImageView.setVisibility(View.GONE);
    		mHeadItem.mMessageImageView.setVisibility(View.GONE);
    	}
    	
    	// Tag views are rebuilt only when the list is non-empty, so an empty list leaves whatever
    	// tags were shown before.
    	if(mCustomerDiseaseList.size()!=0){
    		mDiseaseLayout.removeAllViews();
	        View[] DiseaseViewArray=new View[mCustomerDiseaseList.size()];
			for (int i = 0; i < mCustomerDiseaseList.size(); i++) {
				DiseaseView diseaseView=new DiseaseView();//该客户的标签
				DiseaseViewArray[i]=diseaseView.mDiseaseView;
				diseaseView.diseasename.setText(mCustomerDiseaseList.get(i));
				mDiseaseLayout.addView(DiseaseViewArray[i]);
			 }
		}
    }
	/**
	 * Reads a patient object holding the header fields, a list array of purchase records and a
	 * bing array of tags. Patient fields missing from the JSON keep their previous values, while
	 * mBuyDrugList is cleared before parsing starts. A JSONException stops parsing where it
	 * occurs, so text that isn't JSON leaves the record list empty and the tag list unchanged.
	 */
	public void parseJson(String jsonText) {
		mBuyDrugList.clear();
		try {
			JSONObject allobject = new JSONObject(jsonText);
			if(allobject.has("patient")){
				// patient is read as text and parsed again; getString returns a nested object's
				// JSON text, so this works when the value is an object.
				String bodyString = allobject.getString("patient");
				
				JSONObject bodyobject = new JSONObject(bodyString);		
				// The note name goes straight into the header view, which is why HeadView must
				// exist before the first call.
				if(bodyobject.has("beizhu")){
					beizhuming=bodyobject.getString("beizhu");
		    		if(!beizhuming.equals("")){
		    			mHeadItem.mNoteName.setText(beizhuming);;
		    		}
		    		else{
		    			mHeadItem.mNoteName.setText("未设置");
		    		}
		      	}
				if(bodyobject.has("name")){
		    		name=bodyobject.getString("name");	
		    	}
				if(bodyobject.has("remark")){
		    		remark=bodyobject.getString("remark");	
		    	}
				
				if(bodyobject.has("avatar")){
		    		avatar=bodyobject.getString("avatar");	
		    	}
				if(bodyobject.has("sex")){
			    		sex=bodyobject.getString("sex");	
			    }
				if(bodyobject.has("age")){
			    		age=bodyobject.getString("age");	
			    }
				if(bodyobject.has("phone")){
			    		phone=bodyobject.getString("phone");	
			    }
			}
			
			
			if(allobject.has("list")){
				String bodyString = allobject.getString("list");
				JSONArray membernamesArray = new JSONArray(bodyString);
				for (int i = 0; i < membernamesArray.length(); i++) {

					JSONObject ob = membernamesArray.getJSONObject(i);
					mDrug item=new mDrug();
					if(ob.has("tid"))
						item.tid= ob.getString("tid");
					if(ob.has("drug_id"))
						item.did=ob.getString("drug_id");
		    		if(ob.has("create_time"))
		    			item.create_time= ob.getString("create_time");
		    		if(ob.has("photo")){
		    			String pic=ob.getString("photo");
		    			// Photo paths are passed through UtilsTool.getFinalPicUrl before they are
		    			// stored.
		    			item.photo=UtilsTool.getFinalPicUrl(pic);
		    		}
		    		if(ob.has("drug")){
		    			String drugs = ob.getString("drug");
	        			JSONArray drugArray = new JSONArray(drugs);
	        			for(int k=0;k<drugArray.length();k++){
	        				String bingitem=drugArray.getString(k);

	        			   // Empty names are skipped so they add nothing to the concatenated title
	        			   // shown by the adapter.
	        			   if(!TextUtils.isEmpty(bingitem))
	        				     item.drug.add(bingitem);//药品名称
	        			}
		    		}//end if has "drug"
		    		
		    		mBuyDrugList.add(item);
				}
			}
			// The tag list is cleared only once parsing gets this far, so a failure earlier keeps
			// the previous tags.
			mCustomerDiseaseList.clear();
			if(allobject.has("bing")){
    			String bing = allobject.getString("bing");
    			JSONArray bingArray = new JSONArray(bing);
    			for(int k=0;k<bingArray.length();k++){
    				String bingitem=bingArray.getString(k);
    			   if(!TextUtils.isEmpty(bingitem))
    				    mCustomerDiseaseList.add(bingitem);//标签详细内容
    			}
			}
	    }catch (JSONException e) {
			e.printStackTrace();
		}
	
	}
	/**
	 * Opens the receipt dialog with the full image URL and the thumbnail, then copies its window
	 * attributes and sets width and height to MATCH_PARENT so that only the size changes.
	 */
	public void myTicket(String url){
		TicketDialog mTicketDialog;;
		mTicketDialog=new TicketDialog(CustomerInfoActivity.this, R.style.dialog,url,"",littleImgUrl,null);
		mTicketDialog.show();
		mTicketDialog.StopShow();
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();  
		Window window = mTicketDialog.getWindow();  
		lp.copyFrom(window.getAttributes()); 
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;  
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
	    window.setAttributes(lp);  
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode==REQUEST_BEIZHUMING&&resultCode==RESULT_BEIZHUMING){
			beizhuming= data.getStringExtra(BEIZHUMING); 
    		if(!TextUtils.isEmpty(beizhuming)){
    			mHeadItem.mNoteName.setText(beizhuming);;
    		}
    		else{
    			mHeadItem.mNoteName.setText("未设置");
    		}
    		// Redraws the list; the remark row is rebuilt from the fields on each getView.
    		mAdapter.notifyDataSetChanged();
    		String myjson=Utils.getContentFromCacheFile(mCustomerid+"customerinfo.json",getApplicationContext());
    		// changeJson copies the text now shown in mNoteName, so an empty result is stored as
    		// the not-set label rather than as an empty string.
    		myjson=changeJson(myjson);
    		String path = getApplicationContext().getFilesDir().getAbsolutePath();
    		saveText(myjson,path,mCustomerid+"customerinfo.json");
		}
		else if(requestCode==REQUEST_BEIZHU&&resultCode==RESULT_BEIZHU){
			remark= data.getStringExtra(BEIZHU); 
    		if(!TextUtils.isEmpty(remark)){
    			// mNote is the remark row view that MyAdapter assigned when it last built row 0.
    			mNote.setText(remark);;
    		}
    		else{
    			mNote.setText("未设置");
    		}
    		mAdapter.notifyDataSetChanged();
    		String myjson=Utils.getContentFromCacheFile(mCustomerid+"customerinfo.json",getApplicationContext());
    		// changeJsonforRemark reads mNote's text, so an empty remark is stored as the not-set
    		// label.
    		myjson=changeJsonforRemark(myjson);
    		String path = getApplicationContext().getFilesDir().getAbsolutePath();
    		saveText(myjson,path,mCustomerid+"customerinfo.json");
		}
		else if(requestCode==REQUEST_SEXAGE&&resultCode==RESULT_SEXAGE){
			sex=data.getStringExtra(SEX); 
			age=data.getStringExtra(AGE); 
    		// Unlike setCustomerinfo, an unknown non-empty code here leaves the previous label in
    		// place.
    		if(!TextUtils.isEmpty(age)){
    	        	if(age.equals("1")){
    	        		mHeadItem.mAgeText.setText("青年");
    	        	}else if(age.equals("2")){
    	        		mHeadItem.mAgeText.setText("中年");
    	        	}else if(age.equals("3")){
    	        		mHeadItem.mAgeText.setText("老年");
    	        	}
    	        	
    		}else
        		mHeadItem.mAgeText.setText("未设置");
    		
    		if(!TextUtils.isEmpty(sex)){
         	if(sex.equals("0")){
         		mHeadItem.mSexText.setText("女");
         	}else if(sex.equals("1")){
         		mHeadItem.mSexText.setText("男");
         	}
    		}else
    		    mHeadItem.mSexText.setText("未设置");
    		
    		String myjson=Utils.getContentFromCacheFile(mCustomerid+"customerinfo.json",getApplicationContext());
    		// Age and sex are written only when both keys already exist in the cached patient
    		// object.
    		myjson=changeJsonforSexAge(myjson,age,sex);
    		String path = getApplicationContext().getFilesDir().getAbsolutePath();
    		saveText(myjson,path,mCustomerid+"customerinfo.json");
			
		}
		else if(requestCode==REQUEST_PHONE&&resultCode==RESULT_PHONE){
			phone=data.getStringExtra(PHONE); 
    		// The phone views are shown for any value that came back, including an empty one.
    		mHeadItem.mTelText.setVisibility(View.VISIBLE);
    		mHeadItem.mNoTelText.setVisibility(View.GONE);	
    		mHeadItem.mPhoneImageView.setVisibility(View.VISIBLE);
    		mHeadItem.mMessageImageView.setVisibility(View.VISIBLE);
    		mHeadItem.mTelText.setText(phone);
    		String myjson=Utils.getContentFromCacheFile(mCustomerid+"customerinfo.json",getApplicationContext());
    		myjson=changeJsonforPhone(myjson,phone);
    		String path = getApplicationContext().getFilesDir().getAbsolutePath();
    		saveText(myjson,path,mCustomerid+"customerinfo.json");
			
		}
	}
	/**
	 * Returns the JSON with patient.beizhu set to the header's note-name text; if patient or
	 * beizhu is missing, or the text isn't JSON, the input is returned unchanged.
	 */
	public String changeJson(  String jsonText){//对json缓存文件对备注名内容进行更改
		try {
			JSONObject allobject = new JSONObject(jsonText);
			if(allobject.has("patient")){
				String bodyString = allobject.getString("patient");
				JSONObject bodyobject = new JSONObject(bodyString);		
				if(bodyobject.has("beizhu")){
					bodyobject.put("beizhu",mHeadItem.mNoteName.getText().toString());
					// A fresh parse of the whole text receives the edited patient object, so all
					// other top-level keys are kept.
					JSONObject  jsonobj=new JSONObject(jsonText);
					jsonobj.put("patient",bodyobject );   
					return jsonobj.toString(); 
		      	}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonText;
	}
	/**
	 * Same pattern for patient.remark, taken from mNote; the input comes back unchanged when the
	 * key is absent or parsing fails.
	 */
	public String changeJsonforRemark(  String jsonText){//对json缓存文件对备注内容进行更改
		try {
			JSONObject allobject = new JSONObject(jsonText);
			if(allobject.has("patient")){
				String bodyString = allobject.getString("patient");
				JSONObject bodyobject = new JSONObject(bodyString);		
				if(bodyobject.has("remark")){
					bodyobject.put("remark",mNote.getText().toString());
					JSONObject  jsonobj=new JSONObject(jsonText);
					jsonobj.put("patient",bodyobject );   
					return jsonobj.toString(); 
					
		      	}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonText;
	}
	/**
	 * Sets patient.age and patient.sex from the arguments only if both keys exist; otherwise it
	 * returns the input.
	 */
	public String changeJsonforSexAge(  String jsonText, String age, String sex ){//对json缓存文件对age sex内容进行更改
		try {
			JSONObject allobject = new JSONObject(jsonText);
			if(allobject.has("patient")){
				String bodyString = allobject.getString("patient");
				JSONObject bodyobject = new JSONObject(bodyString);		
				if(bodyobject.has("age") && bodyobject.has("sex")){
					bodyobject.put("age",age);
					bodyobject.put("sex", sex);
					JSONObject  jsonobj=new JSONObject(jsonText);
					jsonobj.put("patient",bodyobject );   
					return jsonobj.toString(); 
		      	}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonText;
	}
	/**
	 * Sets patient.phone from the argument when that key exists; otherwise it returns the input.
	 */
	public String changeJsonforPhone(  String jsonText, String phone ){//对json缓存文件对phone内容进行更改
		try {
			JSONObject allobject = new JSONObject(jsonText);
			if(allobject.has("patient")){
				String bodyString = allobject.getString("patient");
				JSONObject bodyobject = new JSONObject(bodyString);		
				if(bodyobject.has("phone") ){
					bodyobject.put("phone",phone);
					JSONObject  jsonobj=new JSONObject(jsonText);
					jsonobj.put("patient",bodyobject);   
					return jsonobj.toString(); 
		      	}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonText;
	}
	
	/**
	 * Writes str as UTF-8 to fileDirPath/fileName, creating the directory if needed and replacing
	 * any existing file. Write errors are printed and ignored, and the stream is flushed and
	 * closed in finally whenever it was opened.
	 */
	public void saveText(String str, String fileDirPath , String  fileName){
		String filePath = fileDirPath+"/"+fileName;
		FileOutputStream out = null;
		Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		File file = new File(fileDirPath);           
		if(!file.exists()){
			file.mkdirs();// 创建文件夹   		   
		}
		try {
			out = new FileOutputStream(new File(filePath));
			out.write(new String(str ).getBytes("UTF-8"));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}catch (IOException e) {
			e.printStackTrace();
		}finally{
			if (out != null) {
				try {
					out.flush();
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
//---------顾客详情页的列表头部
		private class HeadView {
				
		        /**
		         * Inflated header layout added to the list; its rows open the edit screens and its
		         * text views show the parsed fields.
		         */
		        public View mHeadView;

		        private TextView mNoteName;
		        private TextView mTelText;
		        private TextView mNoTelText;
		        
		        private TextView mSexText;
		        
		        private TextView mAgeText;
		        
		        private RelativeLayout mNameitem;
		        
		        private RelativeLayout mSexitem;
		        
		        private RelativeLayout mAgeitem;

		        private RelativeLayout mTelitem;
		        
		        private ImageView mPhoneImageView;
		        private ImageView mMessageImageView;

				/**
				 * Inflates with a null parent because the ListView adds the view as its header;
				 * viewfinder then binds fields and click handlers, so they are ready before
				 * parseJson writes to them.
				 */
				public HeadView() {
		            this.mHeadView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.beizhuminglayout, null);
		            viewfinder();
		        }

		        public void viewfinder() {
		        	mNameitem=(RelativeLayout)mHeadView.findViewById(R.id.nameitem);
		        	// The note-name row sends the current note name and customer id and waits for
		        	// REQUEST_BEIZHUMING.
		        	mNameitem.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent( CustomerInfoActivity.this , ChangeCustomerNameActivity.class);
							intent.putExtra("ChangeCustomerNameActivity.customerbeizhuming", beizhuming);
							intent.putExtra("ChangeCustomerNameActivity.customerid", mCustomerid);
							startActivityForResult(intent, REQUEST_BEIZHUMING);
						}
					});
					mNoteName=(TextView)mHeadView.findViewById(R.id.notename_text);
					
					mSexitem=(RelativeLayout)mHeadView.findViewById(R.id.sexitem);
		        	// The sex and age rows open the same screen with the same extras and request
		        	// code, and its result updates both values.
		        	mSexitem.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent( CustomerInfoActivity.this , CustomerSexAgeActivity.class);
							intent.putExtra("CustomerSexAgeActivity.customer.age", age);
							intent.putExtra("CustomerSexAgeActivity.customer.sex", sex);	
							intent.putExtra("CustomerSexAgeActivity.customer.pid", mCustomerid);	
							startActivityForResult(intent, REQUEST_SEXAGE);
						}
					});
					mSexText=(TextView)mHeadView.findViewById(R.id.sex_text);
					
					mAgeitem=(RelativeLayout)mHeadView.findViewById(R.id.ageitem);
		        	mAgeitem.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent( CustomerInfoActivity.this , CustomerSexAgeActivity.class);
							intent.putExtra("CustomerSexAgeActivity.customer.age", age);
							intent.putExtra("CustomerSexAgeActivity.customer.sex", sex);
							intent.putExtra("CustomerSexAgeActivity.customer.pid", mCustomerid);
							startActivityForResult(intent, REQUEST_SEXAGE);
						}
					});
					
					mAgeText=(TextView)mHeadView.findViewById(R.id.age_text);
		        	
					
					mTelitem=(RelativeLayout)mHeadView.findViewById(R.id.telitem);
		        	// The phone row sends the customer id and current phone, and waits for
		        	// REQUEST_PHONE.
		        	mTelitem.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent( CustomerInfoActivity.this , CustomerPhoneActivity.class);
							intent.putExtra("com.solrenix.app.CustomerPhoneActivity.customer.pid", mCustomerid);
							intent.putExtra("com.solrenix.app.CustomerPhoneActivity.phone", phone);
							startActivityForResult(intent, REQUEST_PHONE);
						}
					});
					mTelText=(TextView)mHeadView.findViewById(R.id.tel_text);
					mNoTelText=(TextView)mHeadView.findViewById(R.id.notel_text);
					
					mPhoneImageView=(ImageView)mHeadView.findViewById(R.id.phone_image);
					// Opens the dialer with the number currently shown in mTelText; ACTION_DIAL
					// only fills in the number and does not place the call.
					mPhoneImageView.setOnClickListener( new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent it = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mTelText.getText().toString()));
							startActivity(it);
						}
					});
				
					mMessageImageView=(ImageView)mHeadView.findViewById(R.id.message_image);
					// Opens an SMS composer addressed to the shown number.
					mMessageImageView.setOnClickListener( new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"+mTelText.getText().toString()));
							startActivity(intent);
						}
					});
				}

		    }
		//customer disease layout
	    private  class DiseaseView{
	        public TextView diseasename;
	        public  View mDiseaseView;
	       
	        /**
	         * One tag chip inflated from disease_item; setCustomerinfo creates one per tag.
	         */
	        public DiseaseView() {
	            this.mDiseaseView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.disease_item, null);
	            viewfinder();
	        }

	        public void viewfinder() {
	        	diseasename=(TextView) mDiseaseView. findViewById(R.id.diseasename_text);
			}

	      }
		
		
	
	//----remark item and bought drug records listview

	  public  class MyAdapter extends BaseAdapter {
			private LayoutInflater mInflater;

			public MyAdapter(Context context) {
				this.mInflater = LayoutInflater.from(context);
			}

			@Override
			public int getCount() {
				// One remark row plus one row per purchase record, so with no records the list
				// shows only the remark row.
				return mBuyDrugList.size()+1;
			}

			@Override
			public Object getItem(int position) {
				// Items and ids aren't used; the click listeners read mBuyDrugList directly.
				return null;
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			/**
			 * Builds a record row and stores its ViewHolder as the tag, which getView uses to tell
			 * record rows from other rows.
			 */
			private View buildAnItemView() {
				ViewHolder viewHolder = new ViewHolder();
				
				View mRecyclerView = LayoutInflater
						.from(getApplicationContext()).inflate(
								R.layout.buydrug_item, null);
				viewHolder.time = (TextView) mRecyclerView
						.findViewById(R.id.time_text);
				viewHolder.name = (TextView) mRecyclerView
						.findViewById(R.id.drugname);
				viewHolder.pic = (ImageView) mRecyclerView
						.findViewById(R.id.drugpic);
			    viewHolder.remind = (TextView) mRecyclerView
						.findViewById(R.id.remind_text);
				mRecyclerView.setTag(viewHolder);
				return mRecyclerView;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view ;
				// Row 0 is inflated fresh on every call and reassigns mNote, which
				// onActivityResult and changeJsonforRemark then use.
				if(position==0){//备注页面
					view = mInflater.inflate(R.layout.beizhulayout,null);
					mNote =(TextView)view.findViewById(R.id.memoitem_text);
					mNoteLayout=(RelativeLayout) view.findViewById(R.id.memoitem_layout);
		
					if (!TextUtils.isEmpty(remark))
						mNote.setText(remark);
					else
						mNote.setText("未设置")	;
				}else if(position!=0  && position<mBuyDrugList.size()+1 ){
					
					// Only views carrying a ViewHolder tag are reused; the remark row and the
					// loading row have none, so a recycled one of those is replaced.
					if (convertView == null) {
						convertView = buildAnItemView();
					} else {
						if (convertView.getTag() == null) {
							convertView = buildAnItemView();
						}
					}
					final ViewHolder viewHolder = (ViewHolder) convertView
							.getTag();
					// Names are joined with no separator; for example, drugs A and B show as AB.
					mDrugName="";
					for(int i=0;i<mBuyDrugList.get(position-1).drug.size();i++){
						if(!TextUtils.isEmpty(mBuyDrugList.get(position-1).drug.get(i)))
							mDrugName+=mBuyDrugList.get(position-1).drug.get(i);
					}
					viewHolder.name.setText(mDrugName);
					viewHolder.time.setText(mBuyDrugList.get(position-1).create_time);
					try {
		    			ImageLoader.getInstance().displayImage(mBuyDrugList.get(position-1).photo,viewHolder.pic,mOptions);}
		    		catch(OutOfMemoryError e) {
		    			System.gc();
		    			ImageLoader.getInstance().clearMemoryCache(); 
		    			ImageLoader.getInstance().displayImage("",viewHolder.pic,mOptions);
		    		} 	
					// The record index goes into the tag so the listener finds the right record
					// even after the row view is reused for another position.
					viewHolder.remind.setTag( position-1  );
					viewHolder.remind.setOnClickListener(new View.OnClickListener() {//去提醒页面

						@Override
						public void onClick(View v) {
							int n= (Integer) v.getTag( );
							String drugname="";
							Bitmap picbitmap =null;
							// Takes the avatar currently shown; if there is none or it isn't a
							// BitmapDrawable, the exception is swallowed and null is sent.
							try {
								picbitmap = ((BitmapDrawable) mCustomerPic.getDrawable()).getBitmap();;
			    				}catch (Exception e) {
						       }
		
							for(int i=0;i<mBuyDrugList.get(n).drug.size();i++){
								if(!TextUtils.isEmpty(mBuyDrugList.get(n).drug.get(i)))
									drugname+=mBuyDrugList.get(n).drug.get(i);
							}
							// Starts the reminder screen for this record with the joined drug
							// names, drug id, customer id, avatar and customer name.
							Intent it = new Intent(CustomerInfoActivity.this, CustomerRemindActivity.class);
							it.putExtra("com.solrenix.app.CustomerRemindActivity.nameid",drugname);
							it.putExtra("com.solrenix.app.CustomerRemindActivity.did", mBuyDrugList.get(n).did);
							it.putExtra("com.solrenix.app.CustomerRemindActivity.cid", mCustomerid);
							it.putExtra("com.solrenix.app.CustomerRemindActivity.pic", picbitmap);
							it.putExtra("com.solrenix.app.CustomerRemindActivity.cus", name);
							it.putExtra("com.solrenix.app.CustomerRemindActivity.wherecome", false);
			    		    startActivity(it);

						}
					});
					view=convertView;
				}else{
					// This row gets a null tag, so it is never reused as a record row.
					convertView=LayoutInflater.from(getApplicationContext()).inflate(R.layout.loading_item, null);
					convertView.setTag(null);
					view=convertView;
				}
				return view;
		 }
	  }
		/**
		 * Cached child views of a record row, stored as that row's tag.
		 */
		private static class ViewHolder {
			TextView time; 
			TextView name;
			ImageView pic;
			TextView remind;
	    }
	//get json task ,把json内容写入json缓存文件
		class getCustomerInfoJsonTask extends AsyncTask<String, Void, String> {

			@Override
			protected String doInBackground(String... params) {
				// Downloads the URL into the customer's cache file; the returned string is unused,
				// and onPostExecute re-reads the file instead.
				String jsonUrl = params[0];
				SimpleHttpClient.download(jsonUrl,mCustomerid+"customerinfo.json",getApplicationContext());
				return null;
			}

			@Override
			protected void onPostExecute(String param) {
				// Runs on the UI thread and re-parses whatever the file holds, so after a failed
				// download the cached data is shown again.
				parseJson(Utils.getContentFromCacheFile(mCustomerid+"customerinfo.json",getApplicationContext()));
				if(mListview!=null){
					mAdapter.notifyDataSetChanged();
				}
				// The refresh bar is hidden once, after the download, whatever its outcome.
				mRefreshBar.setVisibility(View.GONE);	
				
				setCustomerinfo();
			}

		}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back sets the result and finishes before the superclass handles the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goback();
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	  /**
	   * Returns the note-name text, which may be the not-set label, under
	   * CustomerFragment2.RESULT_BEIZHUMING.
	   */
	  private void goback(){
			Intent  resultIntent =new Intent();
			resultIntent.putExtra("com.solrenix.app.CustomerActivity.beizhuming", mHeadItem.mNoteName.getText().toString());//nickname
			setResult(CustomerFragment2.RESULT_BEIZHUMING,resultIntent);
		}
}
