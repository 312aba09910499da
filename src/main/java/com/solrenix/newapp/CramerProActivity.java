/*
 * Shows a photographed or chosen receipt image and uploads it as soon as the screen opens, then
 * reports the outcome. onCreate reads the image path from the intent extras and starts upload().
 * upload() runs on a worker thread: uploadFile() posts a downscaled JPEG copy, and when that
 * returns status "1", uploadFileParam() posts the form fields that refer to the same file name.
 * Both steps report back only through messages to mHandler. mHandler drives the progress bar and
 * the error dialogs. On success it either finishes with a result intent or shows the finish panel
 * and polls getScanResult() once a second. Alongside the upload, getDrugactInfoTask downloads a
 * JSON list into a private file and parseDrugactJson fills mDrugact from it.
 */
package com.solrenix.newapp;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ParseException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.pellenia.NetworkActivity;
import com.pellenia.TopicActivity;
import com.pellenia.tool.Http;
import com.pellenia.tool.SimpleHttpClient;
import com.pellenia.view.AnimationController;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 该Activity用于拍照,或者选择照片后实现的上传功能。
 */

public class CramerProActivity extends NetworkActivity implements OnClickListener {
	private TextView et_brand;// 订单品牌
	private TextView et_medicine;// 订单商品
	private TextView et_medicinestandard;// 订单规格
	private String brand;
	private String medicine;
	private String standard;
	/**
	 * The three ids are fixed in onCreate and sent unchanged by uploadFileParam. id is the
	 * optional "id" extra, which getSelectItem copies into mDrugid.
	 */
	private String brand_id;
	private String id;
	private String medicine_id;
	private String standard_id;
	/**
	 * Read from preferences under the key "userid" and empty when nothing is stored. It goes as-is
	 * into query strings, the "member_phone" form field and the uploaded file name.
	 */
	private String member_id;
	public Uri photoUri;
	private TextView txt;
	private EditText Ed_count;
	private Button uploadButton;
	private Button back;
	private Button selectButton;
	private Button camera;
	private ImageView imageView;
	private TextView uploadImageResult;
	private ProgressBar progressBar;

	private ImageView mArrowView;
	private ImageView mCodeImage;
	private ProgressBar mCodeProgress;
	private RelativeLayout mCodeLayout;
	private TextView mContinueText;
	private LinearLayout mFinishLayout;
	private TextView mFinishText;
	private RelativeLayout mInviteLayout;
	private RelativeLayout mInfo;
	private ImageView mInvitImage;
	private String mDrugname;
	private TextView mInfoweb;
	private TextView mInviteRedText;
	private RelativeLayout mInviteInfoLayout;
	private TextView mInviteRemind;
	private RelativeLayout mInviteSuccessLayout;
	private TextView mInviteSuccessText1;
	private TextView mInviteSuccessText2;
	private RelativeLayout mBgLayout;
	private RelativeLayout mXpLayout;
	private DisplayImageOptions mOptions;
	private DisplayImageOptions mOptionsCode;
	private CramerFailDialog mTryDialog;
	private HttpHandler mScanHandler;

	/**
	 * Used both as the preferences file name and, as the same text, as the key read in onCreate.
	 */
	public static final String PREFS_PRIVATE = "userid";
	private SharedPreferences sharedPreferences;

	/**
	 * Copied from the "photo_mark" extra. 0 makes ShowDialog and the success dialog start the
	 * camera, 1 starts a content picker, and any other value starts neither.
	 */
	public int mark;

	/**
	 * TO_UPLOAD_FILE, UPLOAD_IN_PROCESS and UPLOAD_INIT_PROCESS are the codes that handler
	 * switches on.
	 */
	protected static final int TO_UPLOAD_FILE = 1;
	protected static final int UPLOAD_FILE_DONE = 2; // 上传文件完成

	/**
	 * Path of the image being uploaded, taken from KEY_PHOTO_PATH. srcPath is kept equal to it
	 * because uploadFile reads srcPath.
	 */
	public String picPath = null;
	/**
	 * Set by uploadFile to the current millis, "_" and member_id, and sent again by
	 * uploadFileParam as the "photo" field. uploadFileParam is therefore only meaningful after
	 * uploadFile has run.
	 */
	private String filename;
	/**
	 * Downscaled preview bitmap; onDestroy recycles it.
	 */
	private Bitmap bmset;
	private String mMark;

	public static String FirstFolder = "ticket";

	/**
	 * Request code checked in onActivityResult; a result with it carries the new path under
	 * KEY_PHOTO_PATH.
	 */
	public static final int TO_SELECT_PHOTO = 3; // 选择照片后，进入编辑界面

	public static final String KEY_PHOTO_PATH = "photo_path";

	public static final String KEY_LEVEL = "LEARNING_LEVEL";
	public static final String KEY_PRIVATE = "LEARNING_POINTS";
	private static final String TAG = "uploadImage";
	/**
	 * Parsed from Ed_count on the upload thread just before the second request.
	 */
	private int count;

	/**
	 * mPhotoPath, mPicthumb and mPhotoErwei are filled from the second response. finish() returns
	 * a result only when mPhotoPath is non-empty.
	 */
	private String mPhotoPath;
	private String mPicthumb;
	String mPhotoErwei = "";

	private RelativeLayout mUpload;
	private RelativeLayout mProgressBarDialog;
	private TextView mUploadtext;
	private ProgressBar mUploadProgressBar;
	private TextView mProgressTextView;

	private LinearLayout mUpdown;
	private ImageView mUpdownIcon;
	private TextView mUpdownText;
	/**
	 * True while the rows past the fourth are collapsed; the mUpdown click handler flips it.
	 */
	private Boolean mUpdownMark = true;

	private AnimationController animationController;
	
	
	/** Message for successful run */
	private static final int MSG_SUCCESS = 1;
	/** Message for failure */
	private static final int MSG_FAILURE = 0;
	/** Message for load catch */
	private static final int MSG_LOADCATCH = 2;

	/**
	 * Makes mHandler show the retry dialog with the message text.
	 */
	private static final int MSG_UPLOAD_NETWORK_ERROR = 3;

	/**
	 * A new instance is created on every showErrorCancelDialog call.
	 */
	private MyPromptDialog mLimitNumDialog;
	
	/**
	 * Filled from the second response and sent as "receipt_id" by each getScanResult poll.
	 */
	private int mReceipt_id ;
	
	/**
	 * True when an "id" extra was given or when at least one list row is selected. It is returned
	 * to the caller in finish().
	 */
	Boolean mPhotoIsAct = false;

	private String srcPath = "/sdcard/temp_image/111.jpg";

	/**
	 * Sentinel that uploadFile returns on any exception or an empty response. upload() compares
	 * against it to choose the retry dialog over the cancel dialog.
	 */
	private static String RESULT_NETWORK_ERROR = "网络异常" ; 
	
 	Runnable runnable;
 	
 	/**
 	 * Created in onCreate on the main thread, so it delivers MyThread's message there.
 	 */
 	MyHandler myHandler;
	private static final int UPLOAD_INIT_PROCESS = 4;

	private static final int UPLOAD_IN_PROCESS = 5;

	SimpleDateFormat timeStampFormat;
	/**
	 * MediaStore row inserted before the camera starts. onActivityResult resolves it to a file
	 * path for request code 1.
	 */
	private Uri imageFilePath;
	
	/**
	 * Sent as the "drug_ids" form field.
	 */
	private String mDrugid = "";
	
	/**
	 * While true, onBackPressed ignores the back key. MSG_SUCCESS sets it to false, so back only
	 * works after a successful upload.
	 */
	private Boolean mKeyDownMark = true;
	
	/**
	 * mRemindPid, mRemindName and mRemindPic are filled by each status poll and passed on to
	 * CustomerRemindActivity.
	 */
	private String mRemindPid = "";
	private String mRemindName = "";
	private String mRemindPic = "";
	
	/**
	 * Both stay "" unless the extras supply them. On success, empty mTopicId together with empty
	 * mPhotoErwei makes the activity finish at once.
	 */
	private String mTopicId = "";
	private String mYaoqingjifen = "";
	
	IntentFilter mFilter = new IntentFilter();
	
	/**
	 * Running tag counter for list rows. A row's tag equals its index in mDrugact only when
	 * setDrugactData runs once, starting from 0.
	 */
	private int mItemNum = 0;
	
	/**
	 * One list entry built by parseDrugactJson. String fields default to "" and stime to 0; only
	 * rows with stime 0 can be selected.
	 */
	private class drugact{
		String drug_id = "";
		String name = "";
		String changshang = "";
		String jifen = "";
		String pic = "";
		String yaoqingjifen = "";
		int stime ;
	}
	
	/**
	 * Receives the bundle posted by MyThread; handleMessage reads its "color" string and does
	 * nothing more with it.
	 */
	class MyHandler extends Handler
	{
		public MyHandler()
		{
			
		}
		 public MyHandler(Looper L)
		 {
		  super(L);
		 }
		
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			msg.getData().getString("color");
		}
		
	}

	
	/**
	 * Sleeps three seconds and then posts a bundle to myHandler, so myHandler must already be set,
	 * as onCreate does.
	 */
	class MyThread implements Runnable
	{

		public void run()
		{
			try
			{
				// An interruption is only printed; the message is still sent afterwards.
				Thread.sleep(3000);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
			Message msg = new Message();
			Bundle b = new Bundle();
			b.putString("color", "我的");
			msg.setData(b);
			myHandler.sendMessage(msg);
		}
		
	}

	/**
	 * Appended to by parseDrugactJson and never cleared. Its indexes line up with mSelectItem and
	 * mListItem.
	 */
	private ArrayList<drugact> mDrugact = new ArrayList<drugact>() ;
	private int mSelectNum = 0;
	private int mUnSelectNum = 0;
	
	/**
	 * One "select" icon per row, in mDrugact order. The icon's VISIBLE state is the selection that
	 * updateUploadText and getSelectBoolean read.
	 */
	private ArrayList<View> mSelectItem = new ArrayList<View>();
	/**
	 * Row roots in mDrugact order. Those at index 4 and above are the ones the mUpdown toggle
	 * shows and hides.
	 */
	private ArrayList<View> mListItem = new ArrayList<View>();
	
	int mBanding = 0;
	int mXpnum = 0;
	String mGuize = "";
	int mLimitnum = 0;

	/**
	 * Requires the launching intent to carry extras, because getExtras() is dereferenced directly.
	 * KEY_PHOTO_PATH must name a readable image.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The window feature must be requested before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.takephoto);
		PushAgent.getInstance(getApplicationContext()).onAppStart();  
		// Built here on the main thread so that its Looper is the main one.
		myHandler = new MyHandler();

		// 初始化执行过程
		mBgLayout = (RelativeLayout)findViewById(R.id.bkgSelect);
		mCodeLayout = (RelativeLayout)findViewById(R.id.code_layout);
		mCodeImage = (ImageView)findViewById(R.id.code_image);
		mCodeProgress = (ProgressBar)findViewById(R.id.code_load);
		mContinueText = (TextView)findViewById(R.id.continue_text);
		RelativeLayout mTopLayout = (RelativeLayout)findViewById(R.id.takephoto_info_1);
		mTopLayout.setVisibility(View.GONE);
		mFinishLayout = (LinearLayout)findViewById(R.id.finish_layout);
		
		mFinishText = (TextView)findViewById(R.id.finish_text);
		mInviteLayout = (RelativeLayout)findViewById(R.id.invite_layout);
		mInvitImage = (ImageView)findViewById(R.id.invite_image);
		mInviteRedText = (TextView)findViewById(R.id.invite_red_text);
		mInviteInfoLayout = (RelativeLayout)findViewById(R.id.inviteinfo_layout);
		mInviteSuccessLayout = (RelativeLayout)findViewById(R.id.invitesuccess_layout);
		mInviteRemind = (TextView)findViewById(R.id.invitesuccess_text2);
		mInviteSuccessText1 = (TextView)findViewById(R.id.invitesuccess_text1);
		mInviteSuccessText2 = (TextView)findViewById(R.id.invitesuccess_text2);
		mXpLayout = (RelativeLayout)findViewById(R.id.xp_layout);
		imageView = (ImageView)findViewById(R.id.takephoto_imageView);
		// The stub, empty-URI and failure cases all show the loader drawable. RGB_565 stores two
		// bytes per pixel instead of four for ARGB_8888.
		mOptions = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.loader)
		.showImageForEmptyUri(R.drawable.loader)
		.showImageOnFail(R.drawable.loader)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		
		// No placeholder images are set, so the invite image view keeps its current content while
		// loading.
		mOptionsCode = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		
		mTryDialog = new CramerFailDialog(this, R.style.MyDialog);
		
		brand_id = "12";
		medicine_id = "5";
		standard_id = "20";
		// srcPath follows picPath so that the preview and uploadFile use the same image.
		picPath = getIntent().getExtras().getString(KEY_PHOTO_PATH);
		srcPath = picPath;
		// Each optional extra overwrites its default only when present, so mTopicId and
		// mYaoqingjifen stay "" rather than null.
		if (getIntent().getExtras().getString("id") != null) {
			id = getIntent().getExtras().getString("id");
		}
		if (getIntent().getExtras().getString("drugname") != null) {
			mDrugname = getIntent().getExtras().getString("drugname");
		}
		
		if (getIntent().getExtras().getString("topicid") != null) {
			mTopicId = getIntent().getExtras().getString("topicid");
		}
		if (getIntent().getExtras().getString("yaoqingjifen") != null) {
			mYaoqingjifen = getIntent().getExtras().getString("yaoqingjifen");
		}		
		
		// Bundle.getInt returns 0 when the key is absent, which selects the camera path.
		mark = getIntent().getExtras().getInt("photo_mark");
		Display display = getWindowManager().getDefaultDisplay();
		display.getWidth();
		display.getHeight();
		// bmset is still null on a fresh instance, so nothing is recycled the first time.
		if (bmset != null) {// 用于每次获取图片时，清理掉原有的bitmap
			bmset.recycle();
		}
		
		// The same call with the same arguments is repeated in uploadFile to build the bitmap that
		// gets uploaded.
		bmset =  Utils.getimage(srcPath,1024f);
		imageView.setImageBitmap(bmset);
		Ed_count = (EditText) findViewById(R.id.takephoto_medicinecount);
		// upload() parses this text with Integer.parseInt, so it must stay a decimal integer.
		Ed_count.setText("1");
		sharedPreferences = getSharedPreferences(PREFS_PRIVATE, Context.MODE_PRIVATE);
		sharedPreferences.edit();// 获取编辑器
		// "" when no user id has been stored.
		member_id = sharedPreferences.getString("userid", "");
		mProgressBarDialog = (RelativeLayout)findViewById(R.id.upload_ProgressBarDialog);
        mUploadProgressBar = (ProgressBar)findViewById(R.id.upload_ProgressBar);
        mProgressTextView = (TextView)findViewById(R.id.progress_TextView);
		
        // Runs at the same time as upload(); its result only fills mDrugact and the limit fields.
        getDrugactInfoTask jsonTask = new getDrugactInfoTask();
		jsonTask.execute("http://api.receipts.example/wap/w.php?action=get_drugact&member_phone=" + member_id);
				
		getSelectItem();
		
		// 进入界面即上传picPath图片
		upload();
	}
	

	
	/**
	 * MobclickAgent.onResume and onPause are paired so the analytics library can time the session.
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);       //统计时长
	}
	@Override
	public void onPause() {
		super.onPause();
	    MobclickAgent.onPause(this);
	}

	/**
	 * Copies the "id" extra into mDrugid and derives mPhotoIsAct from whether that extra was
	 * present.
	 */
	private void getSelectItem(){
		mDrugid = id;
		
		if (id != null){
			mPhotoIsAct = true;
		}else {
			mPhotoIsAct = false;
		}
	}
	
	/**
	 * Builds one inflated row per mDrugact entry and adds it to mDrugactLayout. It shows the limit
	 * dialog first when mLimitnum is 1. Each entry's yaoqingjifen must parse as an integer,
	 * because Integer.valueOf is applied to it directly.
	 */
	private void setDrugactData(){
		
		if(mLimitnum == 1){
			
			mLimitNumDialog.show();
		}
		
		View[] DrugactViewArray = new View[mDrugact.size()];
		View[] SelectViewArray = new View[mDrugact.size()];
		for (int i = 0; i < mDrugact.size(); i++) {
			DrugactView item = new DrugactView();
			DrugactViewArray[i] = item.mDrugactView;
			// Only indexes 0 to 3 start visible. With six entries, rows 4 and 5 stay hidden until
			// mUpdown is expanded.
			if (i>3){
				DrugactViewArray[i].setVisibility(View.GONE);
			}
			mListItem.add(DrugactViewArray[i]);
			
			item.mDrugactName.setText(mDrugact.get(i).name);
			item.mDrugactScore.setText(mDrugact.get(i).jifen + "学分");
			if (Integer.valueOf(mDrugact.get(i).yaoqingjifen)!= 0){
				item.mInviteLayout.setVisibility(View.VISIBLE);
				item.mInviteScore.setText(mDrugact.get(i).yaoqingjifen + "学分");
			}else {
				item.mInviteLayout.setVisibility(View.GONE);
			}
			
			// The tag is read back in onClick as the index into mDrugact.
			DrugactViewArray[i].setTag(mItemNum);
			mItemNum = mItemNum + 1;
			
			DrugactViewArray[i].setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int n = (Integer)v.getTag();
					
					ImageView select = (ImageView)v.findViewById(R.id.select);
					
					// A hidden check is shown only when the entry's stime is 0, so rows with stime
					// 1, 2 or 3 can never be selected. A shown check can always be cleared.
					if (select.getVisibility() == View.INVISIBLE){
						if (mDrugact.get(n).stime == 0){
							select.setVisibility(View.VISIBLE);
							
							v.setBackgroundColor(Color.parseColor("#e5000000"));
						}
					}else {
						select.setVisibility(View.INVISIBLE);
						v.setBackgroundColor(Color.parseColor("#cc000000"));
					}
					// Recomputes the button text and mPhotoIsAct from all rows, not just the one
					// that was clicked.
					updateUploadText();
				}
			});
			
			SelectViewArray[i] = item.mSelect;
			mSelectItem.add(SelectViewArray[i]);
			
			// On OutOfMemoryError the memory cache is cleared and an empty URI is displayed, which
			// makes showImageForEmptyUri put up the loader drawable.
			try {
				ImageLoader.getInstance().displayImage(mDrugact.get(i).pic,item.mDrugactPic,mOptions);
			} catch (OutOfMemoryError e1) {
				System.gc();
				ImageLoader.getInstance().clearMemoryCache();
				ImageLoader.getInstance().displayImage("",item.mDrugactPic,mOptions);
			}
			
			// stime 1, 2 and 3 each hide the unselect icon and set a start label. Any other value
			// leaves the row as inflated.
			if (mDrugact.get(i).stime == 1){
				item.mUnSelect.setVisibility(View.INVISIBLE);
				item.mUnSelect.setVisibility(View.INVISIBLE);
				item.mTime.setText("明天开始");
			}else if (mDrugact.get(i).stime == 2){
				item.mUnSelect.setVisibility(View.INVISIBLE);
				item.mUnSelect.setVisibility(View.INVISIBLE);
				item.mTime.setText("后天开始");
			}else if (mDrugact.get(i).stime == 3){
				item.mUnSelect.setVisibility(View.INVISIBLE);
				item.mUnSelect.setVisibility(View.INVISIBLE);
				item.mTime.setText("即将开始");
			}
			
			mDrugactLayout.addView(DrugactViewArray[i]);
		}
		if(mDrugact.size() != 0){
			mInfo.setVisibility(View.VISIBLE);
		}
		mUpdown.setVisibility(View.VISIBLE);
		
		// With fewer than five entries every row is already visible. The toggle's children are
		// removed and its height is set to 40 pixels.
		if (mDrugact.size() < 5){
			mUpdown.removeAllViews();
			ViewGroup.LayoutParams lp = mUpdown.getLayoutParams();
			lp.height= 40;
			mUpdown.setLayoutParams(lp);
		}else {
			
			animationController = new AnimationController();
			mUpdown.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (mUpdownMark){
						mUpdownMark = false;
						mUpdownText.setText("收起");
						mUpdownIcon.setImageResource(R.drawable.up);
						// Starts at 4 to match the i > 3 cutoff used when the rows were built.
						for (int i = 4; i < mDrugact.size(); i++) {
							mListItem.get(i).setVisibility(View.VISIBLE);
						}
					}else {
						mUpdownMark = true;
						mUpdownText.setText("更多活动商品");
						mUpdownIcon.setImageResource(R.drawable.down);
						for (int i = 4; i < mDrugact.size(); i++) {
							mListItem.get(i).setVisibility(View.GONE);
						}
					}
				}
			});
			
		}
	}

	/**
	 * Holds the child views of one inflated drugact_item row.
	 */
	private class DrugactView {
		public View mDrugactView;
		public TextView mDrugactName;
		public TextView mDrugactCS;
		public TextView mDrugactScore;
		public ImageView mDrugactPic;
		public ImageView mSelect;
		public ImageView mUnSelect;
		public TextView mTime;
		public LinearLayout mInviteLayout;
		public TextView mInviteScore;
		public DrugactView() {
			// The row is inflated with a null parent, so its root layout_ attributes are ignored
			// until addView gives it new parameters.
			mDrugactView = LayoutInflater.from(getApplicationContext()).inflate(
					R.layout.drugact_item, null);
			viewfinder();
		}
		
		public void viewfinder(){
			mDrugactName = (TextView) mDrugactView.findViewById(R.id.name);
			mDrugactScore = (TextView) mDrugactView.findViewById(R.id.credit_text);
			mDrugactPic = (ImageView) mDrugactView.findViewById(R.id.pic);
			mSelect = (ImageView) mDrugactView.findViewById(R.id.select);
			mUnSelect = (ImageView) mDrugactView.findViewById(R.id.unselect);
			mTime = (TextView) mDrugactView.findViewById(R.id.time);
			mInviteScore = (TextView) mDrugactView.findViewById(R.id.credit_text2);
			mInviteLayout = (LinearLayout) mDrugactView.findViewById(R.id.invite_layout);
		}
	}
	
	/**
	 * Container that setDrugactData adds the rows to.
	 */
	private LinearLayout mDrugactLayout;

	/**
	 * Cleans up when the activity is destroyed.
	 */
	@Override
	public void onDestroy() {
		if (bmset != null) {//回收资源
			bmset.recycle();
		}
		// 停止二维码状态查询：取消未返回的查询，移除待发的下一次查询
		if (mScanHandler != null) {
			mScanHandler.cancel();
		}
		// Each poll re-arms itself only through message 294, so removing it here ends the polling
		// loop.
		mHandler.removeMessages(294);
		super.onDestroy();
	}

	/**
	 * Joins the drug_id of every row whose check is VISIBLE, only to test whether the result is
	 * empty. A selected entry with an empty drug_id therefore counts as no selection.
	 */
	private void updateUploadText(){
		String select = "";
		for (int i = 0; i < mSelectItem.size(); i++) {
			if (mSelectItem.get(i).getVisibility() == View.VISIBLE) {
				select += mDrugact.get(i).drug_id;
			}
		}
		if (select.length() != 0) {
			mUploadtext.setText("确定上传  " + "活动药");
			mPhotoIsAct = true;
		}else {
			mUploadtext.setText("确定上传  " + "无活动药");
			mPhotoIsAct = false;
		}
	}
	/**
	 * Uses the same test as updateUploadText but returns the result without changing the label or
	 * mPhotoIsAct.
	 */
	private Boolean getSelectBoolean(){
		String select = "";
		for (int i = 0; i < mSelectItem.size(); i++) {
			if (mSelectItem.get(i).getVisibility() == View.VISIBLE) {
				select += mDrugact.get(i).drug_id;
			}
		}
		if (select.length() != 0) {
			return true;
		}else {
			return false;
		}
	}
	
	/**
	 * Reads the cached list file. On any failure, such as a missing file, it starts a fresh
	 * download and returns "", which parseDrugactJson then rejects with a JSONException.
	 */
	private String getDrugactInfoFromDir() {
		
		String json = "";
		
		try {
			FileInputStream ins = getApplicationContext().openFileInput("drugactlist.json");
			String result = SimpleHttpClient.convertStreamToString(ins);	
			json = result;
		} catch (Exception e) {
			getDrugactInfoTask jsonTask = new getDrugactInfoTask();
			jsonTask.execute("http://api.receipts.example/wap/w.php?action=get_drugact&member_phone=" + member_id);	
		}
		
		return json;
	}
	
/**
 * Reads bandinfolist.json. The fallback reuses getDrugactInfoTask, which always saves to
 * drugactlist.json and parses that file with parseDrugactJson.
 */
private String getBandInfoFromDir() {
		
		String json = "";
		
		try {
			FileInputStream ins = getApplicationContext().openFileInput("bandinfolist.json");
			String result = SimpleHttpClient.convertStreamToString(ins);	
			json = result;
		} catch (Exception e) {
			getDrugactInfoTask jsonTask = new getDrugactInfoTask();
			jsonTask.execute("http://api.receipts.example/wap/w.php?action=act_status&member_phone=" + member_id);		
		}
		
		return json;
	}
	
	/**
	 * Appends to mDrugact without clearing it, so parsing the same text twice doubles the entries.
	 * A missing key leaves the field default. A JSONException stops the parse but keeps the
	 * entries already added.
	 */
	public void parseDrugactJson(String v) {
		try {
			JSONObject json = new JSONObject(v);
			if (json.has("drugs")){
				
				// getString on an array value returns its JSON text, which is then parsed again as
				// a JSONArray.
				String drugs = json.getString("drugs");			
					
				JSONArray drugactArray = new JSONArray(drugs);
				for (int i = 0; i < drugactArray.length(); i++) {
					JSONObject j = drugactArray.getJSONObject(i);
					drugact item = new drugact();
					if (j.has("drug_id")) {
						item.drug_id = j.getString("drug_id");
					}
					if (j.has("name")) {
						item.name = j.getString("name");
					}
					if (j.has("jifen")) {
						item.jifen = j.getString("jifen");
					}
					if (j.has("yaoqingjifen")) {
						item.yaoqingjifen = j.getString("yaoqingjifen");
					}
					
					if (j.has("stime")) {
						item.stime = j.getInt("stime");
					}
					if (j.has("pic")) {
						item.pic = j.getString("pic");
					}
					mDrugact.add(item);
				}
			}
			if (json.has("xpnum")) {
				mXpnum = json.getInt("xpnum");
			}
			if (json.has("limitnum")) {
				mLimitnum = json.getInt("limitnum");
			}
			if (json.has("guizeurl")) {
				mGuize = json.getString("guizeurl");
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Sets mBanding from the "banding" key when present; malformed text is only printed.
	 */
	public void parseBandInfoJson(String v) {
		try {
			JSONObject json = new JSONObject(v);
			if (json.has("banding")){
				mBanding = json.getInt("banding");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Resets the progress display and runs both upload steps off the main thread. The result
	 * reaches the UI only through messages to mHandler.
	 */
	public void upload() {
        
        mProgressBarDialog.setVisibility(View.VISIBLE);
        mUploadProgressBar.setProgress(0);
        mProgressTextView.setText("0%");
        
		new Thread() {
			public void run() {
				try {
					String result = uploadFile();
					try {
						// Either a JSON body or a bare line works. {"status":"1"} becomes "1". A
						// plain "1" throws JSONException here, is printed, and result stays "1",
						// so the second step still runs.
						JSONObject json = new JSONObject(result);
						if (json.has("status")){
							result = json.getString("status");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					if (result.equals("1")) {
						// Read on the worker thread. Any NumberFormatException from this line is
						// not among the exceptions caught below.
						count = Integer.parseInt(Ed_count.getText().toString());
						uploadFileParam(brand_id, medicine_id, standard_id, count);
					} else {
						if ( result.equals(RESULT_NETWORK_ERROR)){
							Message msg = mHandler.obtainMessage();
							msg.what = MSG_UPLOAD_NETWORK_ERROR;
							msg.obj = result;
							mHandler.sendMessage(msg);
						}else {

							Message msg = mHandler.obtainMessage();
							msg.what = MSG_LOADCATCH;
							msg.obj = result;
							mHandler.sendMessage(msg);
						}
					}
				} catch (final IOException e) {
					e.printStackTrace();
					sendNetworkErrorMsg();
				}
			}
		}.start();
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * Request 2 is a picker result, TO_SELECT_PHOTO shows a returned path in place, and request 1
	 * is a camera result.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		/** 选择图片的处理 **/
		if (resultCode == RESULT_OK && requestCode == 2) {
			doPhoto(requestCode, data);
		}
		if (resultCode == RESULT_OK && requestCode == TO_SELECT_PHOTO) {
			// Decoded at full size without the downscaling used in onCreate.
			picPath = data.getStringExtra(KEY_PHOTO_PATH);
			srcPath = picPath;
			Bitmap bm = BitmapFactory.decodeFile(picPath);
			imageView.setImageBitmap(bm);
		}
		/** 拍照的处理 **/
		if (resultCode == RESULT_OK && requestCode == 1) {
			try {
				// Relaunches this activity with the captured file and mark 0, so the new instance
				// uploads it and this one finishes.
				Intent intent = new Intent(this, CramerProActivity.class);
				intent.putExtra(KEY_PHOTO_PATH, getRealPathFromURI(imageFilePath));
				intent.putExtra("photo_mark", 0);
				startActivity(intent);
				finish();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/** 在相册里面选择图片 **/
	private void doPhoto(int requestCode, Intent data) {
		// 获取图片路径
		if (requestCode == 2) {
			if (data == null) {
				Toast.makeText(this, "选择图片文件出错", Toast.LENGTH_LONG).show();
				return;
			}
			photoUri = data.getData();
			if (photoUri == null) {
				Toast.makeText(this, "选择图片文件出错", Toast.LENGTH_LONG).show();
				return;
			}
		}

		// Looks up the DATA column of the picked URI.
		String[] pojo = { MediaStore.Images.Media.DATA };

		Cursor cursor = managedQuery(photoUri, pojo, null, null, null);
		if (cursor != null) {
			int columnIndex = cursor.getColumnIndexOrThrow(pojo[0]);
			// 将光标移至开头 ，这个很重要，不小心很容易引起越界
			cursor.moveToFirst();
			// 最后根据索引值获取图片路径
			picPath = cursor.getString(columnIndex);
			cursor.close();
		}
		// When the cursor is null, picPath keeps its earlier value, so the current image is
		// relaunched.
		if (picPath != null) {
			Intent intent = new Intent(this, CramerProActivity.class);
			intent.putExtra(KEY_PHOTO_PATH, picPath);
			intent.putExtra("photo_mark", 1);
			startActivity(intent);
			finish();
		} else {
			Toast.makeText(this, "选择文件不正确!", Toast.LENGTH_LONG).show();
		}
	}

	/** 得到真实路径 **/
	public String getRealPathFromURI(Uri contentUri) {
		// Assumes the query returns a cursor with at least one row.
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = managedQuery(contentUri, proj, null, null, null);
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}

	/**
	 * Posts the code and message to handler as UPLOAD_FILE_DONE, so it can be called from any
	 * thread.
	 */
	public void onUploadDone(int responseCode, String message) {
		Message msg = Message.obtain();
		msg.what = UPLOAD_FILE_DONE;
		msg.arg1 = responseCode;
		msg.obj = message;
		handler.sendMessage(msg);
	}

	private void toUploadFile() {
		uploadImageResult.setText("正在上传中...");
	}

	/**
	 * onUploadProcess and initUpload post to handler, which sets progressBar's progress and
	 * maximum; initUpload should come first so the maximum is set.
	 */
	public void onUploadProcess(int uploadSize) {
		Message msg = Message.obtain();
		msg.what = UPLOAD_IN_PROCESS;
		msg.arg1 = uploadSize;
		handler.sendMessage(msg);
	}

	public void initUpload(int fileSize) {
		Message msg = Message.obtain();
		msg.what = UPLOAD_INIT_PROCESS;
		msg.arg1 = fileSize;
		handler.sendMessage(msg);
	}

	/**
	 * Copies until read returns -1 and then closes both streams. An exception in between leaves
	 * them open and propagates to the caller.
	 */
	public void readAsFile(InputStream inSream, File file) throws Exception {
		FileOutputStream outStream = new FileOutputStream(file);
		byte[] buffer = new byte[1024];
		int len = -1;
		while ((len = inSream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		outStream.close();
		inSream.close();
	}

	/**
	 * An IOException is printed, and whatever was read before it is returned.
	 */
	public String readAsString(InputStream inSream) {
		StringBuffer out = new StringBuffer();
		byte[] b = new byte[4096];
		try {
			for (int n; (n = inSream.read(b)) != -1;) {
				out.append(new String(b, 0, n, "UTF-8"));
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return out.toString();
	}

	/**
	 * Second step: posts the form fields. "photo" must equal the name uploadFile sent. The outcome
	 * reaches mHandler as MSG_SUCCESS or MSG_FAILURE after one second, or as an error message at
	 * once.
	 */
	private void uploadFileParam(String brand_id, String medicine_id, String standard_id, int count) throws IOException {
		String httpUrl = "http://api.receipts.example/second.php";

		// 创建HttpPost对象
		HttpPost httpRequest = new HttpPost(httpUrl);
		// 使用NameValuePair来保存要传递的POST数据
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// 添加要传递的参数
		params.add(new BasicNameValuePair("brand_id", brand_id));
		params.add(new BasicNameValuePair("medicine_id", medicine_id));
		params.add(new BasicNameValuePair("standard_id", standard_id));
		params.add(new BasicNameValuePair("member_phone", member_id));
		params.add(new BasicNameValuePair("drug_ids", mDrugid));
		params.add(new BasicNameValuePair("count", String.valueOf(count)));
		params.add(new BasicNameValuePair("photo", filename + ".jpg"));

		// Declared outside the try so that the finally block can shut down its connection manager.
		HttpClient httpclient = null;
		try {
			// 设置字符集
			HttpEntity httpentity = new UrlEncodedFormEntity(params, "UTF-8");
			// 设置要上传的数据
			httpRequest.setEntity(httpentity);
			// 取得默认的HttpClient
			httpclient = new DefaultHttpClient();
			// 取得HttpResponse
			HttpResponse httpResponse = httpclient.execute(httpRequest);

			// HttpStatus.SC_OK 表示连接成功
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				// 取得返回的数据
				String strResult = EntityUtils.toString(httpResponse.getEntity());
		        try {
		        	// 解析json格式
					JSONObject json = new JSONObject(strResult);
					if (json.has("erwei")){
						mPhotoErwei = json.getString("erwei");
					}
					if (json.has("pic")){
						mPhotoPath = json.getString("pic");
					}
					if (json.has("picthumb")){
						mPicthumb = json.getString("picthumb");
					}
					if (json.has("receipt_id")){
						mReceipt_id = json.getInt("receipt_id");
					}
					// A status other than "1" posts MSG_FAILURE for analytics, then shows the
					// status text in the cancel dialog and returns before 292.
					if (json.has("status")){
							if (json.getString("status").equals("1")){
								Message msg = mHandler.obtainMessage();
								msg.what = MSG_SUCCESS;
								msg.obj = "1";
								mHandler.sendMessageDelayed(msg, 1000);
							} else{
								Message msg = mHandler.obtainMessage();
								msg.what = MSG_FAILURE;
								msg.obj = "0";
								mHandler.sendMessageDelayed(msg, 1000);
								sendUploadErrorMsg(json.getString("status"));
								return;
							}
					}
				} catch (JSONException e1) {
					// 返回图片上传失败msg
					sendUploadErrorMsg(strResult);
					return;
				}
			} else {
				sendNetworkErrorMsg();
				return;
			}
		} catch (UnsupportedEncodingException e) {
			System.out.println(e.getMessage().toString());
			sendNetworkErrorMsg();
			return;
		} catch (ClientProtocolException e) {
			sendNetworkErrorMsg();
			return;
		} catch (ParseException e) {
			sendNetworkErrorMsg();
		} catch (IOException e) {
			sendNetworkErrorMsg();
		} finally {
			if (httpclient != null) {
				httpclient.getConnectionManager().shutdown();
			}
		}
		// Reached on status "1", on a response without "status", and after ParseException or
		// IOException. On success the trace is: 292 shows 100% at once, 295 hides the bar 200 ms
		// later, and MSG_SUCCESS follows at 1000 ms.
		Message message = new Message();
        message.what = 292;
        mHandler.sendMessage(message);
	}
	/**
	 * Shows the retry dialog with the same text as RESULT_NETWORK_ERROR.
	 */
	private void sendNetworkErrorMsg(){
		Message message = new Message();
        message.what = MSG_UPLOAD_NETWORK_ERROR;
        message.obj = "网络异常";
        mHandler.sendMessage(message);
	}
	/**
	 * Shows the non-cancelable dialog with the error text.
	 */
	private void sendUploadErrorMsg(String error){
		Message message = new Message();
        message.what = MSG_LOADCATCH;
        message.obj = error;
        mHandler.sendMessage(message);
	}

	// 以multipart方式上传图片文件
	private String uploadFile() {
		// Parts for the multipart body: the part header, a blank line, the file bytes, and then
		// the closing boundary.
		String end = "\r\n";
		String twoHyphens = "--";
		String boundary = "******";
		try {
			URL url = new URL("http://api.receipts.example/first.php");

			HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
			httpURLConnection.setDoInput(true);

			httpURLConnection.setDoOutput(true);
			httpURLConnection.setUseCaches(false);

			httpURLConnection.setRequestMethod("POST");
			httpURLConnection.setRequestProperty("Connection", "Keep-Alive");
			httpURLConnection.setRequestProperty("Charset", "UTF-8");

			httpURLConnection.setRequestProperty("Content-Type", "multipart/form-data;" + "boundary=" + boundary);

			// 照片命名方式：时间戳_会员ID
			filename = getDate() + "_" + member_id;

			// 使用path+文件名：srcPath fileName
			Bitmap bm = Utils.getimage(srcPath,1024f);			
			
			// Writes the JPEG to files/ticket/<filename>.jpg, which is read back below. The bitmap
			// is recycled as soon as it is saved.
			saveBitmap(bm, filename);
			bm.recycle();
			// ds为整条数据包
			DataOutputStream ds = new DataOutputStream(httpURLConnection.getOutputStream());
			ds.writeBytes(twoHyphens + boundary + end);
			ds.writeBytes("Content-Disposition: form-data; " + "name=\"uploadedfile\"; filename=\"" + filename + ".jpg"
					+ "\"" + end);
			ds.writeBytes(end);

			// 取得文件的FileInputStream
			FileInputStream fStream = new FileInputStream(getApplicationContext().getFilesDir().getAbsolutePath() + File.separator + FirstFolder + File.separator + filename+".jpg");
			// available() on a FileInputStream is used here as the file size.
			long total = fStream.available();
			int length = 10;
			int bufferSize = 1024*8;
			byte[] buffer = new byte[bufferSize];
			
			int length2 = 0;
			
			// 从文件读取数据至缓冲区
			while ((length2 = fStream.read(buffer)) != -1) {
				// 将资料写入DataOutputStream中
				ds.write(buffer, 0, length2);
				length += length2;
				// The cast applies to length before the division. Example: total 80000 and a first
				// read of 8192 give length 8202, so progress is 8202/80000*90 ≈ 9.2 and 9% is
				// shown. At the end length is total+10, just above 90.
				float progress = (float) length/total*90;
				
				Message message = new Message();
				Bundle bundle = new Bundle();
				bundle.putFloat("progress", progress);
				message.setData(bundle );
		        message.what = 291;
		        mHandler.sendMessage(message);
			}
			
			fStream.close();
			// Starts the 293 loop, which moves the bar 1% per second while the server response is
			// awaited.
			Message message = new Message();
	        message.what = 293;
	        mHandler.sendMessage(message);
		
			ds.writeBytes(end);
			ds.writeBytes(twoHyphens + boundary + twoHyphens + end);
			ds.flush();
			
			InputStream is = httpURLConnection.getInputStream();
			InputStreamReader isr = new InputStreamReader(is, "utf-8");
			BufferedReader br = new BufferedReader(isr);
			// Only the first line of the response is read, and upload() parses it.
			String result = br.readLine();

			ds.close();

			is.close();
			// 返回为空时按网络异常处理（显示重试对话框）
			return result != null ? result : RESULT_NETWORK_ERROR;
		} catch (Exception e) {
			e.printStackTrace();
			// The exception text becomes the window title. setTitle touches views, so it is posted
			// to the UI thread.
			final String title = e.getMessage();
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					setTitle(title);
				}
			});
			return RESULT_NETWORK_ERROR ;
		}

	}

	/**
	 * 获取时间（时间戳）
	 * 
	 * @return
	 */
	public String getDate() {
		// Millisecond timestamp as text; it forms the first part of the upload file name.
		return Long.toString(System.currentTimeMillis());
	}

	/**
	 * 
	 * 保存图片到指定路径
	 */
	public void saveBitmap(Bitmap bitmap, String filename) {
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
		if (!sdCardExist) {
			Toast.makeText(this, "请插入外部SD存储卡", Toast.LENGTH_SHORT).show();
		} else {
			File dirSecondFile = new File(getApplicationContext().getFilesDir().getAbsolutePath()
					+ File.separator + FirstFolder
					+ File.separator);
			if (!dirSecondFile.exists()) {
				dirSecondFile.mkdir();
			}

		}

		File f = new File(getApplicationContext().getFilesDir().getAbsolutePath()
				+ File.separator + FirstFolder
				+ File.separator + filename + ".jpg");
		if (f.exists()) {
			f.delete();
		}
		try {
			FileOutputStream out = new FileOutputStream(f);
			// JPEG at quality 50; the JPEG format ignores the bitmap's alpha.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 50, out);
			out.flush();
			out.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Same launch logic as the "继续" button in ShowMsg, chosen by mark.
	 */
	public void ShowDialog() {
		if (mark == 0) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			ContentValues values = new ContentValues(4);
			timeStampFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
			String filename1 = timeStampFormat.format(new Date());
			values.put(MediaStore.Images.Media.TITLE, filename1);
			values.put(MediaStore.Images.Media.DISPLAY_NAME, "testing");
			values.put(MediaStore.Images.Media.DESCRIPTION, "this is description");
			values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
			// The inserted row gives the camera a URI to write to. It is kept so onActivityResult
			// can resolve it for request code 1.
			imageFilePath = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, imageFilePath);
			startActivityForResult(intent, 1);
		} else if (mark == 1) {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType("image/*");
			intent.putExtra("return-data", true);
			startActivityForResult(intent, 2);
		}
	}

	/**
	 * Success dialog: "继续" starts another capture or pick as set by mark, and "返回" finishes.
	 */
	private void ShowMsg() {
		AlertDialog.Builder builder = new AlertDialog.Builder(CramerProActivity.this);
		builder.setMessage("小票上传成功,审核后发放学分奖励。");
		builder.setTitle("提示");
		builder.setPositiveButton("继续", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				arg0.dismiss();
				if (mark == 0) {
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					ContentValues values = new ContentValues(4);
					
					SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
					String filename = timeStampFormat.format(new Date());

					values.put(MediaStore.Images.Media.TITLE, filename);
					values.put(MediaStore.Images.Media.DISPLAY_NAME, "testing");
					values.put(MediaStore.Images.Media.DESCRIPTION, "this is description");
					values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
					imageFilePath = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, imageFilePath);
					startActivityForResult(intent, 1);
				} else if (mark == 1) {
					Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
					intent.addCategory(Intent.CATEGORY_OPENABLE);
					intent.setType("image/*");
					intent.putExtra("return-data", true);
					startActivityForResult(intent, 2);
				}
			}
		});
		// 点击返回则结束
		builder.setNegativeButton("返回", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				CramerProActivity.this.finish();
			}
		});
		builder.create().show();
	}
	
	/**
	 * The back key does nothing until mKeyDownMark is cleared on MSG_SUCCESS.
	 */
	public void onBackPressed() {
		if (mKeyDownMark) {
		}else {
			super.onBackPressed();
		}
	}
	
	/**
	 * Downloads the URL into drugactlist.json off the main thread. onPostExecute parses the file
	 * on the main thread only if it now exists.
	 */
	class getDrugactInfoTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			String jsonUrl = params[0];
			SimpleHttpClient.download(jsonUrl, "drugactlist.json",
					getApplicationContext());
			
			// The download result is read from the file, not from this return value.
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// 下载失败（文件仍不存在）时不再读取，否则getDrugactInfoFromDir会再次启动下载，循环不止
			if (getFileStreamPath("drugactlist.json").exists()) {
				parseDrugactJson(getDrugactInfoFromDir());
			}
		}
	}
	
	/**
	 * Asks the server for the receipt's status using mReceipt_id and the current time. Stat "1"
	 * shows the success panel. Any other value schedules message 294, which repeats the poll one
	 * second later. onFailure is empty, so a failed request ends the polling.
	 */
	private void getScanResult(){
		SimpleDateFormat timedata = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
		String getTime = timedata.format(new Date());
		
		mScanHandler = Http.doGet("http://api.receipts.example/wap/w.php?action=geterweistat&receipt_id="
				+ mReceipt_id + "&get_time=" + getTime,
				null, this,
				new RequestCallBack<String>() {

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
					}

					@Override
					public void onSuccess(
							ResponseInfo<String> responseInfo) {
						
						String result = responseInfo.result.toString();
						String status = "";
						// 解析json格式
						try {
							JSONObject json =new JSONObject(result);
							if (json.has("stat")) {
								status = json.getString("stat");
							}
							if (json.has("pid")) {
								mRemindPid = json.getString("pid");
							}
							if (json.has("name")) {
								mRemindName = json.getString("name");
							}
							if (json.has("avatar")) {
								// Replaces a fixed server filesystem prefix in the avatar path
								// with the API base address to form an image URL.
								String pic = json.getString("avatar").replaceAll("/var/www/html/", "http://api.receipts.example/");
								mRemindPic = pic;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if (status.equals("1")) {
							mInviteInfoLayout.setVisibility(View.GONE);
							mInviteSuccessLayout.setVisibility(View.VISIBLE);
							mInviteSuccessText1.setText("邀请顾客成功！" + 
									mYaoqingjifen + "学分已发放！");
							// The click handler forwards the values from the latest poll and the
							// original extras to CustomerRemindActivity.
							mInviteRemind.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent it = new Intent(CramerProActivity.this,
											CustomerRemindActivity.class);
									it.putExtra(
											"com.solrenix.app.CustomerRemindActivity.nameid",
											mDrugname);
									it.putExtra(
											"com.solrenix.app.CustomerRemindActivity.did",
											id);
									it.putExtra(
											"com.solrenix.app.CustomerRemindActivity.cid",
											mRemindPid);
									it.putExtra(
											"com.solrenix.app.CustomerRemindActivity.cus",
											mRemindName);
									it.putExtra(
											"com.solrenix.app.CustomerRemindActivity.picurl",
											mRemindPic);
									it.putExtra(
											"com.solrenix.app.CustomerRemindActivity.wherecome",
											false);
									startActivity(it);
								}
							});
						}else {
							// 未成功则1秒后再次查询
							Message msg = mHandler.obtainMessage() ;
							msg.what = 294 ;
							mHandler.sendMessageDelayed(msg, 1000);
						}
					}

					@Override
					public void onStart() {
					}

					@Override
					public void onFailure(HttpException error,
							String msg) {
						
					}

				});
	}
	
	/**
	 * The dialog cannot be dismissed by a tap outside it.
	 */
	private void showErrorRetryDialog(String message) {
        mTryDialog.setCanceledOnTouchOutside(false);
        mTryDialog.show(message);
    }
	
	/**
	 * A new non-cancelable dialog is built on each call, replacing the reference held in
	 * mLimitNumDialog.
	 */
	private void showErrorCancelDialog(String message){
		mLimitNumDialog = new MyPromptDialog(this, R.style.MyDialog,message);
		mLimitNumDialog.setCancelable(false);
		mLimitNumDialog.show();
	}
	
	/**
	 * Attaches the upload results with result code 1111 only when the second response supplied
	 * "pic". Otherwise the caller gets whatever result was set earlier.
	 */
	@Override
	public void finish() {
		if (!TextUtils.isEmpty(mPhotoPath)){
			timeStampFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
			String filename = timeStampFormat.format(new Date());
			Intent intent  = new Intent();
			intent.putExtra("com.solrenix.app.ticketactivity.photouri", mPhotoPath);
			intent.putExtra("com.solrenix.app.ticketactivity.picbitmap", srcPath);
			intent.putExtra("com.solrenix.app.ticketactivity.phototime", filename);
			intent.putExtra("com.solrenix.app.ticketactivity.picthumb", mPicthumb);
			intent.putExtra("com.solrenix.app.ticketactivity.photoerwei", mPhotoErwei);
			intent.putExtra("com.solrenix.app.ticketactivity.photoisact", mPhotoIsAct);
			
			setResult(1111, intent);
		}
		super.finish();
	}

	// 处理上传进度、上传结果及二维码状态查询的消息
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Records the success event, hides the progress panel and enables back. It finishes at
			// once when both mTopicId and mPhotoErwei are empty. Otherwise it builds the finish
			// panel and starts status polling.
			case MSG_SUCCESS:
				MobclickAgent.onEvent(CramerProActivity.this, "uploadInfo",
						"1");
				
				mProgressBarDialog.setVisibility(View.GONE);
					
					mKeyDownMark = false;
					
					if (TextUtils.isEmpty(mTopicId) && TextUtils.isEmpty(mPhotoErwei)) {
						
						finish();
					}else {
						
						if (TextUtils.isEmpty(mPhotoErwei)){
							mInviteLayout.setVisibility(View.GONE);
						}else {
							
							try {
								// The same OutOfMemoryError fallback as in setDrugactData.
								// mOptionsCode has no empty-URI image, so the view is left as it
								// was.
								ImageLoader.getInstance().displayImage(mPhotoErwei, mInvitImage,mOptionsCode);
							} catch (OutOfMemoryError e) {
								System.gc();
								ImageLoader.getInstance().clearMemoryCache();
								ImageLoader.getInstance().displayImage("", mInvitImage,mOptionsCode);
							}
						}
						if (TextUtils.isEmpty(mYaoqingjifen)) {
							mInviteRedText.setVisibility(View.GONE);
						}else {
							// "+" followed by the invite value passed in the "yaoqingjifen" extra.
							mInviteRedText.setText( "+" + mYaoqingjifen );
							mInviteRedText.setVisibility(View.VISIBLE);
						}
						
						if (TextUtils.isEmpty(mTopicId)){
							mXpLayout.setVisibility(View.GONE);
						}
						long durationMillis = 300;
				        long delayMillis = 0;
				        
				        AnimationController ac = new AnimationController();
				        ac.slideIn(mFinishLayout, durationMillis, delayMillis);
				        mFinishLayout.setVisibility(View.VISIBLE);
						
						mFinishText.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								finish();
							}
						});
						mInviteLayout.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								if (mInviteInfoLayout.getVisibility() != View.VISIBLE) {
									
									new AnimationController();
									mInviteInfoLayout.setVisibility(View.VISIBLE);
								}
							}
						});
						mInviteSuccessText2.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								finish();
							}
						});
						mXpLayout.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								Intent it = new Intent(CramerProActivity.this, TopicActivity.class);
								it.putExtra("com.solrenix.app.TopicActivity.TOPID", mTopicId);
								it.putExtra("com.solrenix.app.TopicActivity.TOPICMARK", "1");
								startActivity(it);
							}
						});
						
						// Starts the poll loop that message 294 keeps alive until stat is "1".
						getScanResult();
					}
				
				break;
			case MSG_FAILURE:
				MobclickAgent.onEvent(CramerProActivity.this, "uploadInfo",
						"0");
				break;
			// The progress panel is hidden and the non-cancelable dialog shows the server text.
			case MSG_LOADCATCH:
				String result1 = (String)msg.obj;

				showErrorCancelDialog(result1);
				mProgressBarDialog.setVisibility(View.GONE);
				break;
			case MSG_UPLOAD_NETWORK_ERROR:
				String what2 = (String) msg.obj;
				showErrorRetryDialog(what2);
				break;
			// The float from uploadFile is truncated, so 9.2 is shown as 9%.
			case 291:
				int progress = (int) msg.getData().getFloat("progress");
				mProgressTextView.setText(progress+"%");
                mUploadProgressBar.setProgress(progress);
				break;
			// Forces 100% and queues 295 to hide the panel 200 ms later.
			case 292:
				mProgressTextView.setText(100+"%");
                mUploadProgressBar.setProgress(100);
                Message message1 = new Message();
				message1.what = 295;
				mHandler.sendMessageDelayed(message1, 200);
				break;
			// Adds 1% and re-queues itself every second until 99%. Once 292 has set 100%, the next
			// 293 finds the progress at 99 or above and the loop stops.
			case 293:
				int progress1 = mUploadProgressBar.getProgress();
				if (progress1 < 99){
					
					mProgressTextView.setText(progress1+1+"%");
					mUploadProgressBar.setProgress(progress1+1);
					Message message = new Message();
					message.what = 293;
					mHandler.sendMessageDelayed(message, 1000);
				}
                break;
			// Delayed re-poll queued by getScanResult; onDestroy removes any pending one.
			case 294:
				getScanResult();
				break;
			// Final step after 292: hides the progress panel.
			case 295:
				mProgressBarDialog.setVisibility(View.GONE);
				break;
			}
		}
	};
	
	/**
	 * Receives the messages from initUpload and onUploadProcess and sets progressBar's maximum and
	 * progress. TO_UPLOAD_FILE sets the uploading text.
	 */
	private Handler handler = new Handler() 
	{
		public void handleMessage(Message msg) 
		{
			switch (msg.what) 
			{
			case TO_UPLOAD_FILE: // 此时直接上传文件
				toUploadFile();
				break;
			case UPLOAD_IN_PROCESS:
				progressBar.setProgress(msg.arg1);
				break;
			case UPLOAD_INIT_PROCESS:
				progressBar.setMax(msg.arg1);
				break;
			}
			super.handleMessage(msg);
		}
	};
}
