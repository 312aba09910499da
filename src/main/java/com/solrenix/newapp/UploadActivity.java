/*
 * Shows an update screen whose button checks online config parameters for a newer app version and
 * opens an update dialog if one exists. AutomaticUpdates reads the version name, version code,
 * change notes, package size and mandatory marker, turns them into numbers and list items, and
 * passes them to showMyUpdateDialog. progressDialog shows a horizontal download progress dialog
 * that a background thread drives from the mProgressInt field.
 */
package com.solrenix.newapp;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;

import com.umeng.analytics.MobclickAgent;
import com.pellenia.NetworkActivity;

import java.util.ArrayList;

public class UploadActivity  extends NetworkActivity {
	private View mArrowView;
	private View mUploadView;
	private MyUpdateDialog myUpdateDialog;
	private ProgressDialog mProgress;
	int mProgressInt =0;

    public String update_versionname_new = ""; //ver name
    public String update_versioncode_new = ""; //ver code
    public String update_content_new = "";  //更新内容
    public String update_apksize_new = ""; //文件大小
    public String mIsMandatory = ""; //是否强制更新
    
    private ArrayList<String> mContentList = new ArrayList<String>();
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_upload);
		mArrowView = findViewById(R.id.arrowView);
		mArrowView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mUploadView = findViewById(R.id.upload_text);
		mUploadView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AutomaticUpdates();
			}
		});
	}
	
	
	public void AutomaticUpdates() 
	{

    	this.update_versionname_new = MobclickAgent.getConfigParams(getApplicationContext(), "update_versionname_new");
    	this.update_versioncode_new = MobclickAgent.getConfigParams(getApplicationContext(), "update_versioncode_new");
    	this.update_content_new = MobclickAgent.getConfigParams(getApplicationContext(), "update_content_new");
    	this.update_apksize_new = MobclickAgent.getConfigParams(getApplicationContext(), "update_apksize_new");
    	this.mIsMandatory = MobclickAgent.getConfigParams(getApplicationContext(), "update_isMandatory_new");
	    // The change notes are separated by '|', so "a|b|c" becomes three list items. The list is
	    // cleared first so that pressing the button again does not add them twice.
	    String[] urlitem=this.update_content_new.split("\\|");
	    
	    if(mContentList.size() != 0){
	    	mContentList.clear();
	    }
	    
	    for(int i=0;i<urlitem.length;i++){
	    	mContentList.add(urlitem[i]);
	    }
	    
	    // Each parse falls back to 0 when the value is missing or not a number. A mandatory marker
	    // of 0 therefore counts as optional unless the installed version code is 0 or lower.
	    int iservercode = 0;
	    try {
			iservercode = Integer.valueOf(this.update_versioncode_new);
		} catch (Exception e) {}
	    int iappcode = Utils.getVersionCode(getApplicationContext());
	    int imandatorycode = 0;
	    try {
			imandatorycode = Integer.valueOf(this.mIsMandatory);
		} catch (Exception e) {}
	    long lapksize = 0;
	    try {
			lapksize = Long.parseLong(update_apksize_new);
		} catch (Exception e) {}
	    if (iservercode > iappcode) //服务器versin如果大于app versin，启动升级机制
	    {
	    	
	    	// A mandatory marker at or above the installed code forces the update. With app code
	    	// 10, server code 12 and marker 11, the dialog cannot be dismissed; a marker below 10
	    	// gives a dismissible, optional dialog.
	    	if( imandatorycode >= iappcode ){
	    		this.showMyUpdateDialog(mContentList,
	    				lapksize,
	    				Utils.isLatestVersionFullyDownloaded(update_versionname_new, lapksize, getApplicationContext()),
	    				true, 
	    				Utils.getApkFileName(update_versionname_new),
	    				false, false);
	    	}else{
	    		this.showMyUpdateDialog(mContentList,
           			 lapksize,
           			 Utils.isLatestVersionFullyDownloaded(update_versionname_new, lapksize, getApplicationContext()),
           			 false,Utils.getApkFileName(update_versionname_new),true, true);
	    	}
	    } 
	}
	private void progressDialog()
	{
		mProgressInt = 0;
		mProgress = new ProgressDialog(this);//①创建ProgressDialog对象
        mProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);//②设置进度条风格，风格为长形，有刻度的
        mProgress.setTitle("提示");//③设置ProgressDialog 标题
        mProgress.setMessage("正在下载...");//④设置ProgressDialog 提示信息
        mProgress.setIndeterminate(false);//⑤设置ProgressDialog 的进度条是否不明确
        mProgress.setProgress(100);
        mProgress.setCancelable(true);
        mProgress.show();
        
        new Thread() {
			public void run() {
				try {
					// The thread keeps copying mProgressInt into the dialog until the value passes
					// 100, then closes it. An exception from the dialog also closes it.
					while (mProgressInt <= 100) 
					{
						mProgress.setProgress(mProgressInt);
					}
					mProgress.cancel();
				} catch (Exception e) {
					mProgress.cancel();
				}
			}
		}.start(); 
    	
	}

	private void showMyUpdateDialog(ArrayList<String> list,long packageSize, boolean isDownload, boolean isMandatory,String fileApkName,boolean isBack,boolean cancelable) 
	{
		 myUpdateDialog = new MyUpdateDialog(this, R.style.ThinkDialog,list, packageSize,isDownload, isMandatory,fileApkName,isBack, 2);
		 // setCancelable decides whether the back key can dismiss the dialog. It is false for the
		 // mandatory case.
		 myUpdateDialog.setCancelable(cancelable);
		 myUpdateDialog.show();
		}

}
