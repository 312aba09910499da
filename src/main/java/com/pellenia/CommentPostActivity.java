/*
 * Screen for writing a comment on a post or a reply to a comment, optionally forwarding the post
 * as a new feed first. onCreate reads the post id, quoted names and texts, reply target and
 * anonymity flags from the Intent extras, and init wires up the views. The send button rejects
 * empty input, shows a loading dialog, then either calls Forward, whose success chains into
 * PostComment, or calls PostComment directly. A successful post sets mIsFinish and calls finish,
 * which hands the response JSON back to the caller. The toggle fields CHOOSEBOOLEAN (anonymous)
 * and CHOOSEBOOLEANTWO (forward) are shared state read by both senders.
 */
package com.pellenia;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.comm.core.CommunitySDK;
import com.umeng.comm.core.beans.CommUser;
import com.umeng.comm.core.beans.Comment;
import com.umeng.comm.core.beans.FeedItem;
import com.umeng.comm.core.impl.CommunityFactory;
import com.umeng.comm.core.listeners.Listeners;
import com.umeng.comm.core.nets.responses.FeedItemResponse;
import com.umeng.comm.core.nets.responses.SimpleResponse;
import com.pellenia.constant.CommunityXMLColor;
import com.pellenia.emoji.SelectFaceHelper;
import com.pellenia.tool.MaxLengthWatcherTwo;
import com.pellenia.tool.UtilsTool;

/**
 * 发表评论界面(包含转发功能)
 *
 */
@SuppressLint("NewApi") public class CommentPostActivity extends NetworkActivity implements View.OnLayoutChangeListener{
	
    /**
     * Created lazily on the first tap of the emoji button and reused afterwards.
     */
    private SelectFaceHelper mFaceHelper;
    private String mVersion = "";
    private String mUserName = "";
    
    private ImageView anonymity_image, anonymity_image1;
    private LinearLayout anonymity_one, anonymity_two;
	private TextView anonymity_text, oktext;
	/**
	 * True when the user has switched this comment to anonymous; it cannot change while
	 * ANONYMITYCHOSE is "1" or louzhu is 1, because the click handler ignores taps then.
	 */
	private boolean CHOOSEBOOLEAN = false;
	/**
	 * True when the forward toggle is on; the send button then calls Forward instead of
	 * PostComment.
	 */
	private boolean CHOOSEBOOLEANTWO = false;
	private String mFeedId = "";

	private String mContent, mName;
	/**
	 * Set only after a successful forward; it chooses the success toast and the forward result
	 * code in finish.
	 */
	private boolean mIsForward = false;
	/**
	 * Set only after the comment was posted; without it finish returns result code 1 with no data.
	 */
	private boolean mIsFinish = false;
	private EditText shuruyixia;
	/**
	 * Anonymity of the post itself, taken from the Intent; "1" makes both senders tag the item
	 * with anony 2. The extra is read without a null check and compared with equals in init and
	 * both senders, so it has to be supplied.
	 */
	private String ANONYMITYCHOSE = "0";
	private RelativeLayout emoji_layout, addFaceToolView;
	
	/**
	 * Taken from the REQUSET_HF extra; the value 123 switches both senders to the reply format
	 * that names mName and targets mCommentid.
	 */
	private int mCommentHF = 0;
	
	/**
	 * A value of 1 or 2 makes a reply address its target as an anonymous user instead of by mName.
	 */
	private int commentcustom = 0;
	private String mCommentid = "";
	private LinearLayout mScreenLayout;
	private int screenHeight = 0;//屏幕高度
	private int keyHeight = 0; //软件盘弹起后所占高度
	private View arrowView;
	
	private String userid = "";
	
	/**
	 * Read from the louzhu extra; 1 preselects the anonymous look and forces anonymity like
	 * ANONYMITYCHOSE does, but tags forwards with 1 rather than 2.
	 */
	private int louzhu = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_comment_post);
		SharedPreferences userinfo = this.getApplication().getSharedPreferences("userid", Context.MODE_PRIVATE);
		screenHeight = this.getWindowManager().getDefaultDisplay().getHeight();//获取屏幕高度
		// Example: a display 1920 pixels high gives a threshold of 640 pixels.
		keyHeight = screenHeight/3;//弹起高度为屏幕高度的1/3
		// This local shadows the userid field: the stored id only goes to mUserName, while the
		// field is filled from the userid extra below and used as the reply target.
		String userid = userinfo.getString("userid", "");
		mUserName = userid;
		mVersion = UtilsTool.getVersion(getApplicationContext());
		
		ANONYMITYCHOSE = getIntent().getStringExtra("ANONYMITYCHOSE");
		mFeedId = getIntent().getStringExtra("feedid");
		// Optional extras are copied only when non-empty, so the fields keep their defaults when
		// an extra is absent, for example mPostNum stays "0".
		if(!TextUtils.isEmpty(getIntent().getStringExtra("mContent"))){
			mContent = getIntent().getStringExtra("mContent");
		}
		if(!TextUtils.isEmpty(getIntent().getStringExtra("mName"))){
			mName = getIntent().getStringExtra("mName");
		}
		if(!TextUtils.isEmpty(getIntent().getStringExtra("mPostNum"))){
			mPostNum = getIntent().getStringExtra("mPostNum");
		}
		if(!TextUtils.isEmpty(getIntent().getStringExtra("commentid"))){
			mCommentid = getIntent().getStringExtra("commentid");
		}
		if(!TextUtils.isEmpty(getIntent().getStringExtra("mContent2"))){
			mContent2 = getIntent().getStringExtra("mContent2");
		}
		if(!TextUtils.isEmpty(getIntent().getStringExtra("mNames"))){
			mNames = getIntent().getStringExtra("mNames");
		}
		if(!TextUtils.isEmpty(getIntent().getStringExtra("userid"))){
			this.userid = getIntent().getStringExtra("userid");
		}
		louzhu = getIntent().getIntExtra("louzhu", 0);
		
		commentcustom = getIntent().getIntExtra("commentcustom", 0);
		
		mCommentHF = getIntent().getIntExtra("REQUSET_HF", 0);
		
		init();
		
	}
	
	private void init() {
		mScreenLayout = (LinearLayout) findViewById(R.id.layout);
		RelativeLayout toolsTop = (RelativeLayout)findViewById(R.id.toolsTop);
		toolsTop.setBackgroundColor(CommunityXMLColor.mToolsTopColor); //背景色
		
		TextView titlename = (TextView) findViewById(R.id.titlename);
		titlename.setTextColor(CommunityXMLColor.mTitlenameColor);

		
		anony_layout = (LinearLayout) findViewById(R.id.anony_layout);
		anony_layout2 = (LinearLayout) findViewById(R.id.anony_layout2);
		
		/**主题下方匿名公开转发*/
		anonymity_image = (ImageView) findViewById(R.id.anonymity_image);
		anonymity_image1 = (ImageView) findViewById(R.id.anonymity_image1);
		anonymity_one = (LinearLayout) findViewById(R.id.anonymity_one);
		anonymity_text = (TextView) findViewById(R.id.anonymity_text);
		
		// When anonymity is forced, the view starts in the anonymous look; the click handler below
		// then leaves it unchanged.
		if(ANONYMITYCHOSE.equals("1") || louzhu == 1){
			anonymity_one.setBackgroundResource(CommunityXMLColor.mAnonyNMLyIcon);
			anonymity_image.setImageResource(CommunityXMLColor.mAnonyNMImgIcon);
			anonymity_text.setTextColor(CommunityXMLColor.mAnonyNMTvColor);
			anonymity_text.setText("匿名");
		}
		
		anonymity_one.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(ANONYMITYCHOSE.equals("1") || louzhu == 1){
					
				}else{
					// Each tap flips between anonymous and public styling and records the choice
					// in CHOOSEBOOLEAN.
					if(!CHOOSEBOOLEAN){
						anonymity_one.setBackgroundResource(CommunityXMLColor.mAnonyNMLyIcon);
						anonymity_image.setImageResource(CommunityXMLColor.mAnonyNMImgIcon);
						anonymity_text.setTextColor(CommunityXMLColor.mAnonyNMTvColor);
						anonymity_text.setText("匿名");
						CHOOSEBOOLEAN = true;
					}else{
						anonymity_one.setBackgroundResource(CommunityXMLColor.mAnonyPULyIcon);
						anonymity_image.setImageResource(CommunityXMLColor.mAnonyPUImgIcon);
						anonymity_text.setTextColor(CommunityXMLColor.mAnonyPUTvColor);
						anonymity_text.setText("公开");
						CHOOSEBOOLEAN = false;
					}
				}
			}
		});
		anonymity_two = (LinearLayout) findViewById(R.id.anonymity_two);
		anonymity_two.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!CHOOSEBOOLEANTWO){
					anonymity_image1.setImageResource(R.drawable.nimingtrue);
					CHOOSEBOOLEANTWO = true;
				}else{
					anonymity_image1.setImageResource(R.drawable.nimingimage);
					CHOOSEBOOLEANTWO = false;
				}
			}
		});
		
		oktext = (TextView) findViewById(R.id.oktext);
		oktext.setTextColor(CommunityXMLColor.mPushFeedTvColor);
		oktext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The loading dialog shown here is hidden again by either sender on failure, or by
				// finish after success.
				if(CHOOSEBOOLEANTWO){
					if(shuruyixia.getText().toString().equals("")){
						Toast.makeText(getApplicationContext(), "请输入评论内容", Toast.LENGTH_SHORT).show();
					}else{
						LoadingDialog.newInstance(CommentPostActivity.this).show(false,true);
						Forward(); //点击确定发送转发
					}
				}else{
					if(shuruyixia.getText().toString().equals("")){
						Toast.makeText(getApplicationContext(), "请输入评论内容", Toast.LENGTH_SHORT).show();
					}else{
						LoadingDialog.newInstance(CommentPostActivity.this).show(false,true);
						PostComment(); //点击确定发送评论
					}
				}
				
			}
		});
		arrowView = findViewById(R.id.arrowView);
		arrowView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		shuruyixia = (EditText) findViewById(R.id.shuruyixia);
		shuruyixia.addTextChangedListener(new MaxLengthWatcherTwo(300, shuruyixia, getApplicationContext()));
		shuruyixia.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				addFaceToolView.setVisibility(View.GONE); //点击隐藏自定义表情键盘
				// Returning false leaves the touch unconsumed, so the EditText still gets focus,
				// cursor placement and its soft keyboard.
				return false;
			}
		});
		
		addFaceToolView = (RelativeLayout) findViewById(R.id.add_tool);
		emoji_layout = (RelativeLayout) findViewById(R.id.emoji_layout);
		emoji_layout.setOnClickListener(faceClick);
		
	}
	
	/**
	 * 表情点击事件监听 
	 */
	View.OnClickListener faceClick = new View.OnClickListener() { 
		@Override
		public void onClick(View v) { 
			if (mFaceHelper == null) {
				mFaceHelper = new SelectFaceHelper(CommentPostActivity.this, addFaceToolView); 
				mFaceHelper.setFaceOpreateListener(mOnFaceOprateListener); 
			} 
			// The button toggles the emoji panel: a visible panel is hidden, otherwise the soft
			// keyboard is closed and the panel is shown.
			if(addFaceToolView.getVisibility()==View.VISIBLE){
				addFaceToolView.setVisibility(View.GONE);
			}else {
				hideInputManager(CommentPostActivity.this);
			}
		} 
	};
	
	//回收软键盘调方法
	public void hideInputManager(Context ct) { 
		// Any failure while closing the keyboard is ignored, so the emoji panel is still shown.
		try{
			closeKoard(getApplication());
		}catch(Exception e){
			
		}
		addFaceToolView.setVisibility(View.VISIBLE); //显示自定义表情键盘
	}
	public void closeKoard(Context context){
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(shuruyixia.getWindowToken(), 0);
	}
	
	
	/**  表情 */ 
	SelectFaceHelper.OnFaceOprateListener mOnFaceOprateListener = new SelectFaceHelper.OnFaceOprateListener() { 
		@Override 
		public void onFaceSelected(String spanEmojiStr) { 
			if (spanEmojiStr != null) { 
				 // The emoji text is inserted at the cursor position rather than appended at the
				 // end.
				 int index = shuruyixia.getSelectionStart();
				 Editable editable = shuruyixia.getText();
				 editable.insert(index, spanEmojiStr);
			} 
		} 

		@Override 
		public void onFaceDeleted() { 
			int selection = shuruyixia.getSelectionStart(); 
			String text = shuruyixia.getText().toString(); 
			// One char is removed by default; when the cursor is at the start, nothing is deleted.
			int delLength = 1;
			if (selection > 0) { //has content
				if(selection > 1){
					// 4-byte UTF-8 emoji occupies two chars, delete both
					String mFirst = shuruyixia.getText().subSequence(selection - 2, selection).toString();
					byte[] bytes = mFirst.getBytes();
					if(bytes.length >= 4){
						if(bytes[0] == -16 && bytes[1] == -97 && bytes[2]<0 && bytes[3]<0){
							delLength = 2;
						}
					}
				}
				shuruyixia.getText().delete(selection - delLength, selection);

			} 
		} 
	};
	
	/**
	 * 转发
	 */
	public void Forward() {
		CommunitySDK communitySDK = CommunityFactory.getCommSDK(getApplicationContext());
		FeedItem feedItem = new FeedItem();
		feedItem.id = "";
		// With mPostNum "1" the quoted chain also includes the earlier quote. Example: in reply
		// mode with mName A, input hi, mContent c, mNames B and mContent2 d, the text is 回复@A:hi
		// //@A:c //@B:d, while plain mode gives hi //@A:c.
		if(mPostNum.equals("1")){
			if(mCommentHF == 123){
				feedItem.text = "回复"+"@"+mName+":"+shuruyixia.getText().toString()+" //@"+mName+":"+mContent+" //@"+mNames+":"+mContent2;
			}else{
				feedItem.text = shuruyixia.getText().toString() + " //@"+mName+":"+mContent;
			}
		}else{
			if(mCommentHF == 123){
				feedItem.text = "回复"+"@"+mName+":"+shuruyixia.getText().toString()+" //@"+mName+":"+mContent;
			}else{
				feedItem.text = shuruyixia.getText().toString();
			}
		}
		// Anonymity tag of the forward: the user's choice or louzhu gives 1 unless the post is
		// anonymous, an anonymous post gives 2, and anything else gives 0. A louzhu forward on an
		// anonymous post therefore gets 2.
		if(CHOOSEBOOLEAN || (louzhu == 1 && !ANONYMITYCHOSE.equals("1"))){ //匿名转发,题主非匿名
			feedItem.customField = "{\"anony\":1}";
		}else if(ANONYMITYCHOSE.equals("1")){ //题主为匿名
			feedItem.customField = "{\"anony\":2}";
		}else{ //题主非匿名,公开转发
			feedItem.customField = "{\"anony\":0}";
		}
		
		// The static ArticleDetailsActivity.feedItem is the post last read; opened from the comment
		// list it may be another post (or none), then the post is named by its id.
		feedItem.sourceFeed = ArticleDetailsActivity.feedItem;
		if(feedItem.sourceFeed == null || !mFeedId.equals(feedItem.sourceFeed.id)){
			feedItem.sourceFeed = new FeedItem();
			feedItem.sourceFeed.id = mFeedId;
		}
		communitySDK.forward(feedItem, new Listeners.SimpleFetchListener<FeedItemResponse>(){
			@Override
			public void onComplete(FeedItemResponse response) {
				// The response JSON is kept for finish, which returns it as mJson2 once the
				// comment has also been posted.
				mjson2 = ""+response.mJsonObject;
				int code = response.errCode;
				if (code == 0) {
					mIsForward = true;
					// The comment is posted only after the forward succeeds; on failure the dialog
					// is hidden and nothing is posted.
					PostComment(); //转发成功之后发送评论
				} else {
					LoadingDialog.hides();
					Toast.makeText(getApplicationContext(), "转发失败", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	private String mjson, mjson2;

	/**
	 * 发送评论 
	 */
	public void PostComment() {
		CommunitySDK communitySDK = CommunityFactory.getCommSDK(getApplicationContext());
		Comment comment = new com.umeng.comm.core.beans.Comment();
		//feedId是要评论的feed的ID
		comment.id = "";
		comment.feedId = mFeedId;
		// Unlike Forward, the post's own anonymity is checked first, so an anonymous post always
		// gives 2 here; otherwise louzhu or the user's choice gives 1.
		if(ANONYMITYCHOSE.equals("1")){ //题主为匿名
			comment.customField = "{\"anony\":"+2+"}";
		}else if(CHOOSEBOOLEAN || louzhu == 1){ //题主非匿名,匿名评论
			comment.customField = "{\"anony\":"+1+"}";
		}else{ //题主非匿名,公开评论
			comment.customField = "{\"anony\":"+0+"}";
		}
		
		// Reply mode sets the replied-to user from the userid extra and the comment id from
		// commentid, and prefixes the text with the addressed name.
		if(mCommentHF == 123){
			CommUser mCommUser1 = new CommUser();
			mCommUser1.id = userid;
			comment.replyUser = mCommUser1; //回复作者id
			comment.replyCommentId = mCommentid; //回复的评论id
			if(commentcustom == 1 || commentcustom == 2){//回复的评论为匿名评论
				comment.text ="回复"+"@"+"匿名用户"+":"+"  "+shuruyixia.getText().toString(); 
			}else{
				comment.text ="回复"+"@"+mName+":"+"  "+shuruyixia.getText().toString(); 
			}
		}else{
			comment.text = shuruyixia.getText().toString();
		}
		
		communitySDK.postComment(comment, new Listeners.FetchListener<SimpleResponse>(){
			@Override
			public void onStart() {
			}

			@Override
			public void onComplete(SimpleResponse response) {
				mjson = ""+response.mJsonObject;
				int code = response.errCode;
				if (code == 0) {
					LoadingDialog.hides();
					mIsFinish = true;
					if(mIsForward){
						Toast.makeText(getApplicationContext(), "转发成功", Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(getApplicationContext(), "评论成功", Toast.LENGTH_SHORT).show();
					}
					
					// finish reads mIsFinish, mIsForward and the saved JSON to build the result.
					finish();
				} else {
					LoadingDialog.hides();
					Toast.makeText(getApplicationContext(), "评论失败", Toast.LENGTH_SHORT).show();
				}
			}
			
		});
	}
	
	
	
	
	@Override
	public void finish() {
		// Result: REQUSET_ZF with both response JSON strings after a forward plus comment,
		// REQUSET_OK with the comment JSON after a plain comment, and code 1 with an empty Intent
		// when leaving without posting, for example via the back arrow.
		if(mIsFinish){
			if(mIsForward){
				Intent intent =new Intent();
				intent.putExtra("mJson", mjson);
				intent.putExtra("mJson2", mjson2);
				setResult(ArticleDetailsActivity.REQUSET_ZF, intent);
			}else{
				Intent intent =new Intent();
				intent.putExtra("mJson", mjson);
				setResult(ArticleDetailsActivity.REQUSET_OK, intent);
			}
		}else{
			Intent intent =new Intent();
			setResult(1, intent);
		}
		
		// Hides any loading dialog still showing when the screen closes.
		LoadingDialog.hides();
		super.finish();
	}

	@Override
	public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
		if(oldBottom != 0 && bottom != 0 &&(oldBottom - bottom > keyHeight)){
			
		}else if(oldBottom == 0 || bottom != 0 ){
			
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		//添加layout大小发生改变监听器
		mScreenLayout.addOnLayoutChangeListener(this);
	}
	
	
	/**
	 * Only "1" adds the mNames and mContent2 quote in Forward.
	 */
	private String mPostNum = "0";
	private String mNames;
	
	private String mContent2;
	
	private LinearLayout anony_layout, anony_layout2;
	
	
}
