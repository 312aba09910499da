/*
 * Lets the user pick one sex and one age band, and posts that choice for the account. onCreate
 * reads the current sex code, age code and pid from the intent extras. It takes the user id and
 * version from Utils, and wires click listeners that switch check images on and off within each
 * group. It then preselects images from the extras. The visible images are the only record of the
 * choice until the post text is tapped. postSexAge reads them back through getSex and getAge,
 * sends them, and on success returns the codes to the caller and closes.
 */
package com.solrenix.newapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.pellenia.LoadingDialog;
import com.pellenia.NetworkActivity;
import com.pellenia.tool.Http;

/**
 * 用户信息之选择性别和年龄
 * 
 * */

public class CustomerSexAgeActivity extends NetworkActivity 
{
	/**
	 * Intent extra keys the caller fills with the current sex code, age code and pid before
	 * starting this screen.
	 */
	public static final String CUSTOMER_SEX = "CustomerSexAgeActivity.customer.sex";
	public static final String CUSTOMER_AGE = "CustomerSexAgeActivity.customer.age";
	public static final String CUSTOMER_PID = "CustomerSexAgeActivity.customer.pid";
	
	//返回按钮
	private View mArrowView;
	//发布按钮
	private TextView mPostView;
	//男性图标
	private RelativeLayout mManLayout;
	//男性图标图像
	private ImageView mManImage;
	//女性图标
	private RelativeLayout mWomanLayout;
	//女性图标图像
	private ImageView mWomanImage;
	//青年图标
	private RelativeLayout mYoungLayout;
	//青年图标图像
	private ImageView mYoungImage;
	//中年图标
	private RelativeLayout mMiddleLayout;
	//中年图标图像
	private ImageView mMiddleImage;
	//老年图标
	private RelativeLayout mOldLayout;
	//老年图标图像
	private ImageView mOldImage;
	
	//用户登录的账户名
	private String mUserName = "";
	//版本号
	private String mVersion = "";
	
	//用户的性别
	private String mSexString = "0";
	//用户的年龄
	private String mAgeString = "0";
	//用户的编号
	private String mPid = "0";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_customer_sex_age);
		
		// Read once here and sent as member_phone and version with every post.
		mUserName = Utils.getUserId(getApplicationContext());
		mVersion = Utils.getVersion(getApplicationContext());
		
		Intent intent = getIntent();

		// These replace the "0" field defaults with whatever the caller passed.
		mSexString = intent.getStringExtra(CUSTOMER_SEX);
		mAgeString = intent.getStringExtra(CUSTOMER_AGE);
		mPid = intent.getStringExtra(CUSTOMER_PID);
		
		mArrowView = findViewById(R.id.arrowView);
		mArrowView.setOnClickListener(new OnClickListener() 
		{
			
			@Override
			public void onClick(View arg0) 
			{
				finish();
			}
		});
		
		mManLayout = (RelativeLayout) findViewById(R.id.man_layout);
		mManImage = (ImageView) findViewById(R.id.man_image);
		mManLayout.setOnClickListener(new OnClickListener() 
		{
			
			@Override
			public void onClick(View arg0) 
			{
				// The man and woman images act as a two-option group, because showing one hides
				// the other.
				mManImage.setVisibility(View.VISIBLE);
				mWomanImage.setVisibility(View.GONE);
			}
		});
		
		mWomanLayout = (RelativeLayout) findViewById(R.id.woman_layout);
		mWomanImage = (ImageView) findViewById(R.id.woman_image);
		mWomanLayout.setOnClickListener(new OnClickListener() 
		{
			
			@Override
			public void onClick(View arg0) 
			{
				mWomanImage.setVisibility(View.VISIBLE);
				mManImage.setVisibility(View.GONE);
			}
		});
		
		mYoungLayout = (RelativeLayout) findViewById(R.id.young_layout);
		mYoungImage = (ImageView) findViewById(R.id.young_image);
		mYoungLayout.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View arg0) 
			{
				// The three age images form one group, and each listener shows its own image and
				// hides the other two.
				mYoungImage.setVisibility(View.VISIBLE);
				mMiddleImage.setVisibility(View.GONE);
				mOldImage.setVisibility(View.GONE);
			}
		});
		
		mMiddleLayout = (RelativeLayout) findViewById(R.id.middle_layout);
		mMiddleImage = (ImageView) findViewById(R.id.middle_image);
		mMiddleLayout.setOnClickListener(new OnClickListener() 
		{
			
			@Override
			public void onClick(View arg0) 
			{
				mYoungImage.setVisibility(View.GONE);
				mMiddleImage.setVisibility(View.VISIBLE);
				mOldImage.setVisibility(View.GONE);
			}
		});
		
		mOldLayout = (RelativeLayout) findViewById(R.id.old_layout);
		mOldImage = (ImageView) findViewById(R.id.old_image);
		mOldLayout.setOnClickListener(new OnClickListener() 
		{
			
			@Override
			public void onClick(View arg0) 
			{
				mYoungImage.setVisibility(View.GONE);
				mMiddleImage.setVisibility(View.GONE);
				mOldImage.setVisibility(View.VISIBLE);
			}
		});
		
		mPostView = (TextView) findViewById(R.id.exchange_text);
		mPostView.setOnClickListener(new OnClickListener() 
		{
			
			@Override
			public void onClick(View arg0) 
			{
				postSexAge();
			}
		});
		
		// Sex code "0" preselects woman and "1" selects man. Any other value leaves both hidden,
		// so getSex returns "" unless the user taps one.
		if(mSexString.equals("0"))//0(女),1(男)
		{
			mWomanImage.setVisibility(View.VISIBLE);
			mManImage.setVisibility(View.GONE);
		}
		else if(mSexString.equals("1"))
		{
			mWomanImage.setVisibility(View.GONE);
			mManImage.setVisibility(View.VISIBLE);
		}
		else
		{
			mWomanImage.setVisibility(View.GONE);
			mManImage.setVisibility(View.GONE);
		}
		
		// Age code "1" is young, "2" is middle and "3" is old. Any other value shows no age image.
		if(mAgeString.equals("1"))
		{
			mYoungImage.setVisibility(View.VISIBLE);
			mMiddleImage.setVisibility(View.GONE);
			mOldImage.setVisibility(View.GONE);
		}
		else if(mAgeString.equals("2"))
		{
			mYoungImage.setVisibility(View.GONE);
			mMiddleImage.setVisibility(View.VISIBLE);
			mOldImage.setVisibility(View.GONE);
		}
		else if(mAgeString.equals("3"))
		{
			mYoungImage.setVisibility(View.GONE);
			mMiddleImage.setVisibility(View.GONE);
			mOldImage.setVisibility(View.VISIBLE);
		}
		else
		{
			mYoungImage.setVisibility(View.GONE);
			mMiddleImage.setVisibility(View.GONE);
			mOldImage.setVisibility(View.GONE);
		}
	}
	
	private void postSexAge()
	{
		// The dialog is hidden again in onSuccess, in onFailure and in finish.
		LoadingDialog.newInstance(this).show(false, false);
		
		// The selection is read from the images, not from the extras. For example, woman and
		// middle visible give sex "0" and age "2". If nothing is chosen, empty strings are posted.
		mSexString = getSex();
		mAgeString = getAge();
		
		RequestParams params = new RequestParams();
		
		params.addBodyParameter("member_phone", mUserName);
		params.addBodyParameter("version", mVersion);
		params.addBodyParameter("pid", mPid);
		params.addBodyParameter("sex", mSexString);
		params.addBodyParameter("age", mAgeString);

		Http.doPost("http://api.sample.example/wap/w.php?action=set_sex_age", params, CustomerSexAgeActivity.this, 
                new RequestCallBack<String>() {  
                  
                @Override    
                public void onStart() 
                {    
                	
                } 
                
                @Override  
                public void onLoading(long total, long current, boolean isUploading) 
                {  
                }  
                  
                @Override  

                public void onSuccess(ResponseInfo<String> responseInfo) 
                {      
                	// The same codes that were posted go back under CustomerInfoActivity keys with
                	// RESULT_SEXAGE, so the caller can show them without reloading.
                	Intent i = new Intent();
                	i.putExtra("com.solrenix.app.CustomerInfoActivity.sex", mSexString);
                	i.putExtra("com.solrenix.app.CustomerInfoActivity.age", mAgeString);
                	setResult(CustomerInfoActivity.RESULT_SEXAGE, i);
                	
                	LoadingDialog.hides();
                	finish();
                }  
                  
                @Override  
                public void onFailure(HttpException error, String msg) 
                {    
                	LoadingDialog.hides();
                	// The screen stays open and shows the request's message, so the user can tap
                	// post again.
                	Utils.showToast(msg, getApplicationContext());
                }   
                  
            });  

	}
	
	/**
	 * 返回性别
	 * <BR>如果没有选择则返回空字符串
	 * 
	 * */
	private String getSex()
	{
		// Woman is tested first. The listeners keep at most one sex image visible, so the order
		// only matters if both were made visible elsewhere.
		if(mWomanImage.getVisibility() == View.VISIBLE)
		{
			return "0";//女性
		}
		else if(mManImage.getVisibility() == View.VISIBLE)
		{
			return "1";//男性
		}
		else
		{
			return "";
		}
	}
	
	/**
	 * 返回年龄
	 * <BR>如果没有选择则返回空字符串
	 * 
	 * */
	private String getAge()
	{
		// Tested in young, middle, old order. With the listeners, at most one of these is visible.
		if(mYoungImage.getVisibility() == View.VISIBLE)
		{
			return "1";//青年
		}
		else if(mMiddleImage.getVisibility() == View.VISIBLE)
		{
			return "2";//中年
		}
		else if(mOldImage.getVisibility() == View.VISIBLE)
		{
			return "3";//老年
		}
		else
		{
			return "";
		}
	}
	


	/**
	 * Hides the loading dialog on every close path: the back arrow, a successful post, or the
	 * system finishing the activity.
	 */
	@Override
	public void finish() 
	{
		LoadingDialog.hides();
		super.finish();
	}
}
