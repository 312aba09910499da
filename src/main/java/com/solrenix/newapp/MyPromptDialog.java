/*
 * A single dialog on the logoffdialog layout, with one constructor per calling activity. Each
 * constructor stores the caller in its own field along with the title and button labels, sets the
 * layout, then calls an init method. That method hides two of the three sections onelayout,
 * twolayout and threelayout and wires the remaining one. Button handlers dismiss and call back
 * into the stored activity. The logout path runs from the LogOffInit exit button through logout()
 * to clearCacheAndLogOff, which deletes cache files and calls doLoginOff.
 */
package com.solrenix.newapp;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.comm.core.CommunitySDK;
import com.umeng.comm.core.beans.CommUser;
import com.umeng.comm.core.impl.CommunityFactory;
import com.umeng.comm.core.login.LoginListener;
import com.pellenia.ArticleDetailsActivity;
import com.pellenia.tool.UtilsTool;

import java.io.File;

public class MyPromptDialog extends Dialog{

private String mtitle;
private String mright;
private String mleft;

private EditinfoActivity mEditActivity;
private CramerProActivity mCraActivity;
private CardActivity mCardActivity;
private SpeechActivity mSpeechActivity;
private GiftActivity mGiftActivity;
private MainActivityNew mActivity;
private ArticleDetailsActivity mArticleDetailsActivity;
private MainActivityPager mMainPagerActivity;

/**
 * Sets the layout only; no section is hidden and no listener is set.
 */
public MyPromptDialog(Context context) {
	super(context);
	super.setContentView(R.layout.logoffdialog);
}
/**
 * The MainActivityNew and MainActivityPager constructors differ only in the field they fill, which
 * logout() and clearCacheAndLogOff use to pick the activity.
 */
public MyPromptDialog(MainActivityNew activity,int theme,String title,String right,String left) {
	super(activity, theme);
	mActivity=activity;
	mtitle=title;
	mright=right;
	mleft=left;
	// setContentView must run before the init method, because findViewById searches the content
	// view and would return null without it.
	super.setContentView(R.layout.logoffdialog);
	LogOffInit();
}

public MyPromptDialog(MainActivityPager activity,int theme,String title,String right,String left) {
	super(activity, theme);
	mMainPagerActivity=activity;
	mtitle=title;
	mright=right;
	mleft=left;
	super.setContentView(R.layout.logoffdialog);
	LogOffInit();
}

public MyPromptDialog(GiftActivity activity,int theme,String title,String right,String left) {
	super(activity, theme);
	mGiftActivity=activity;
	mtitle=title;
	mright=right;
	mleft=left;
	super.setContentView(R.layout.logoffdialog);
	giftInit();
}

public MyPromptDialog(EditinfoActivity activity,int theme,String title,String right,String left) {
	super(activity, theme);
	mEditActivity=activity;
	mtitle=title;
	mright=right;
	mleft=left;
	super.setContentView(R.layout.logoffdialog);
	EditInit();
}

/**
 * Uses the three section: the right label confirms by calling the activity's Call, and the left
 * label only dismisses.
 */
private void EditInit(){
	LinearLayout oneLayout=(LinearLayout)findViewById(R.id.onelayout);
	oneLayout.setVisibility(View.GONE);
	LinearLayout twoLayout=(LinearLayout)findViewById(R.id.twolayout);
	twoLayout.setVisibility(View.GONE);
	TextView mTitle=(TextView)findViewById(R.id.threetitle);
	mTitle.setText(mtitle);
	
	TextView mExit=(TextView) findViewById(R.id.threeexit_text);
	 // Fake bold draws the confirm label bold without needing a bold typeface.
	 mExit.getPaint().setFakeBoldText(true);
	 mExit.setText(mright);
	 
	 
	 mExit.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mEditActivity.Call();
			MyPromptDialog.this.dismiss();
		}
	});
	 
	 TextView mCancel=(TextView) findViewById(R.id.threecancel_text);
	 mCancel.setText(mleft);
	 mCancel.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			MyPromptDialog.this.dismiss();
		}
	});
}

/**
 * Shares cardinit with CardActivity, so the button only dismisses; mSpeechActivity is stored but
 * not called in this class.
 */
public MyPromptDialog(SpeechActivity activity,int theme,String title) {
	super(activity, theme);
	mSpeechActivity=activity;
	mtitle=title;
	super.setContentView(R.layout.logoffdialog);
	cardinit();
}

public MyPromptDialog(CardActivity activity,int theme,String title) {
	super(activity, theme);
	mCardActivity=activity;
	mtitle=title;
	super.setContentView(R.layout.logoffdialog);
	cardinit();
}
public MyPromptDialog(CramerProActivity activity,int theme,String title) {
	super(activity, theme);
	mCraActivity=activity;
	mtitle=title;
	super.setContentView(R.layout.logoffdialog);
	Cramerinit();
}

public MyPromptDialog(ArticleDetailsActivity activity,int theme,String title,final String id,final int position,final boolean delete) {
	super(activity, theme);
	mArticleDetailsActivity=activity;
	mtitle=title;
	super.setContentView(R.layout.logoffdialog);
	DeleteComment(id,position,delete);
}
/**
 * Uses the two section with fixed labels, where exit_text acts as cancel and cancel_text as
 * confirm. Confirm dismisses first, then deletes the feed when delete is true, or otherwise the
 * comment at position.
 */
private void DeleteComment(final String id,final int position,final boolean delete){
	   LinearLayout oneLayout=(LinearLayout)findViewById(R.id.onelayout);
	   oneLayout.setVisibility(View.GONE);
	   LinearLayout threeLayout=(LinearLayout)findViewById(R.id.threelayout);
	   threeLayout.setVisibility(View.GONE);
	   TextView mTitle=(TextView)findViewById(R.id.title);
	   mTitle.setText("确定删除吗？");
	   TextView mExit=(TextView)findViewById(R.id.exit_text);
	   mExit.setText("取消");
	   mExit.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			MyPromptDialog.this.dismiss();
		}
	   });
	   TextView mCancel=(TextView)findViewById(R.id.cancel_text);
	   mCancel.setText("确定");
	   mCancel.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(delete){
				 MyPromptDialog.this.dismiss();
		         mArticleDetailsActivity.DeleteFeed(id);
			}else{
				 MyPromptDialog.this.dismiss();
		         mArticleDetailsActivity.DeleteComment(id,position);
			}
		
		}
	});
}

/**
 * Uses the one section; its button keeps the layout's own text, dismisses and finishes the calling
 * activity.
 */
private void Cramerinit(){
	LinearLayout threeLayout=(LinearLayout)findViewById(R.id.threelayout);
	threeLayout.setVisibility(View.GONE);
	LinearLayout twoLayout=(LinearLayout)findViewById(R.id.twolayout);
	twoLayout.setVisibility(View.GONE);
	TextView mTitle=(TextView)findViewById(R.id.onetitle);
	mTitle.setText(mtitle);
	TextView mExit=(TextView) findViewById(R.id.konw_text);
	mExit.setOnClickListener(new View.OnClickListener() {
    @Override
   	public void onClick(View v) {
		MyPromptDialog.this.dismiss();
		mCraActivity.finish();
    }
	});
}

/**
 * Same one-section setup as Cramerinit, but the button only dismisses.
 */
private void cardinit(){
	LinearLayout threeLayout=(LinearLayout)findViewById(R.id.threelayout);
	threeLayout.setVisibility(View.GONE);
	LinearLayout twoLayout=(LinearLayout)findViewById(R.id.twolayout);
	twoLayout.setVisibility(View.GONE);
	TextView mTitle=(TextView)findViewById(R.id.onetitle);
	mTitle.setText(mtitle);
	TextView mExit=(TextView) findViewById(R.id.konw_text);
	mExit.setOnClickListener(new View.OnClickListener() {
	@Override
	public void onClick(View v) {
		MyPromptDialog.this.dismiss();
	}
	});
}

/**
 * Uses the two section; only the MainActivityNew and MainActivityPager constructors call it, so
 * when reached from this button logout() has one of them set.
 */
private void LogOffInit(){
	LinearLayout oneLayout=(LinearLayout)findViewById(R.id.onelayout);
	oneLayout.setVisibility(View.GONE);
	LinearLayout threeLayout=(LinearLayout)findViewById(R.id.threelayout);
	threeLayout.setVisibility(View.GONE);
	TextView mTitle=(TextView)findViewById(R.id.title);
	mTitle.setText(mtitle);
	TextView mExit=(TextView) findViewById(R.id.exit_text);
	mExit.setText(mright);
	mExit.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {

			// The preference reset is wrapped so any failure is ignored and logout() still runs;
			// commit writes each change before the next step.
			try{
			SharedPreferences mySharedPreferences = getContext().getSharedPreferences("ImagePageActivity", 
			        Context.MODE_PRIVATE); 
			SharedPreferences.Editor editor = mySharedPreferences.edit(); 
			editor.clear();
			editor.commit(); 
			
			SharedPreferences hongdianSP;
			// Overwrites the renzhenghongdian key rather than removing it.
			hongdianSP = getContext().getSharedPreferences("renzhenghongdian", Context.MODE_PRIVATE); 
			SharedPreferences.Editor prefsPrivateEditor=hongdianSP.edit(); 
			prefsPrivateEditor.putString("renzhenghongdian", ""); 
			prefsPrivateEditor.commit(); 
			}catch(Exception e){
				 
			}
			
			logout();
		}
	});
	TextView mCancel=(TextView) findViewById(R.id.cancel_text);
	mCancel.setText(mleft);
	mCancel.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			MyPromptDialog.this.dismiss();
		}
	});
}

/**
 * Uses mMainPagerActivity, which only the MainActivityPager constructor sets, and otherwise mActivity.
 */
public void logout(){
	Context logoutContext = mMainPagerActivity != null ? mMainPagerActivity : mActivity;
	CommunitySDK	communitySDK = CommunityFactory.getCommSDK(logoutContext);
	communitySDK.logout(logoutContext, new LoginListener() {
		
		@Override
		public void onStart() {
			
		}
        @Override
		public void onComplete(int stCode, CommUser userInfo) {
			// Status 200 is the only one that clears local files; the dialog stays open until
			// clearCacheAndLogOff dismisses it.
			if (stCode == 200) {
				clearCacheAndLogOff();
			}else{  
				// 注销失败时关闭对话框
				MyPromptDialog.this.dismiss();  
			}
		}
	});
}

/**
 * Deletes only a regular file; a missing path or a directory is left as is, and the boolean
 * results of delete and exists are not checked.
 */
public static   void delFile(String fileName){  
	   File file = new File(fileName);  
	   if(file.isFile()){  
	      file.delete();  
	  }  
	     file.exists();  
  }  

public void clearCacheAndLogOff(){
// Each file is deleted in its own try, so a failure on one does not stop the others or the log-off
// call.
try{
    delFile(UtilsTool.applicationContext.getFilesDir().getAbsolutePath()+"/"+"mBBStopicQueue.json");
}catch(Exception e){
	
}
try{
    delFile(UtilsTool.applicationContext.getFilesDir().getAbsolutePath()+"/"+"mUserName.json");
}catch(Exception e){
	
}
try{
    delFile(UtilsTool.applicationContext.getFilesDir().getAbsolutePath()+"/"+"mMedalActivity.json");
}catch(Exception e){
	
}

 // Prefers the pager activity, matching the context chosen in logout(); if both are null only the
 // dismiss runs.
 if (mMainPagerActivity != null) {
	 mMainPagerActivity.doLoginOff();
 } else if (mActivity != null) {
	 mActivity.doLoginOff();
 }
 this.dismiss();
}

/**
 * Uses the three section: the right label calls toUpLoadTicket before dismissing, and the left
 * label only dismisses.
 */
private void giftInit(){
	LinearLayout oneLayout=(LinearLayout)findViewById(R.id.onelayout);
	oneLayout.setVisibility(View.GONE);
	LinearLayout twoLayout=(LinearLayout)findViewById(R.id.twolayout);
	twoLayout.setVisibility(View.GONE);
	TextView mTitle=(TextView)findViewById(R.id.threetitle);
	mTitle.setText(mtitle);
	TextView mExit=(TextView) findViewById(R.id.threeexit_text);
	mExit.setText(mright);
	mExit.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mGiftActivity.toUpLoadTicket();
			MyPromptDialog.this.dismiss();
		}
	});
	TextView mCancel=(TextView) findViewById(R.id.threecancel_text);
	mCancel.setText(mleft);
	mCancel.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			MyPromptDialog.this.dismiss();
		}
	});
}

}
