package com.solrenix.newapp;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;
import com.pellenia.LoadingDialog;
import com.pellenia.NetworkActivity;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Exam screen with two answer modes chosen by laiyuanbool. When it is true, answers live in
 * resultListnew and the result screen gets makeJson(). When false, answers live in resultList as
 * strings and are saved back to per-page examlist.json files.
 */
public class TestActivity extends NetworkActivity {

	private TextView mTestTitle;
	private TextView mTimeText;
	private ExamDialog mExamDialog;

	private DisplayImageOptions mOptions;
	/**
	 * Zero-based indices of unanswered questions, stored as strings; rebuilt on every commit
	 * check.
	 */
	private ArrayList<String> weidaList=new ArrayList<String>();
	/**
	 * jige_fenshu defaults to "0", so any numeric get_fen of 0 or more counts as reaching the pass
	 * mark in the analytics check.
	 */
	private String jige_fenshu="0",jige_xuefen="";
	private int mTotleScore=0;
	private int mRightNum=0;
	private int mWrongNum=0;
	private int newpage;
	private int mPosition;
	private MyAdapter adapter;
	private List<String> resultList = new ArrayList<String>();
	private List<tijiao> resultListnew = new ArrayList<tijiao>();
	private PullToRefreshListView mListView;
	private int weida;
	private LinearLayout mCommitLayout;
	private View mArrowLayout;
	/**
	 * "0" forbids leaving mid-exam and only offers early submission; "1" allows leaving with
	 * progress saved; any other value makes the back arrow do nothing.
	 */
	private String zanting="1";
	/**
	 * Starts true and is only changed inside the scan loops, so an empty answer list is treated as
	 * complete.
	 */
	private boolean isComplete=true;
	/**
	 * One answer per question in the laiyuanbool mode; an empty xuanxiangid means the question is
	 * unanswered.
	 */
	public class tijiao implements Serializable{
		String id="";
		String xuanxiangid="";;
		String isright="";

	}

	private JSONArray jsonArray;
	private JSONObject jsonObject;
	private JSONObject jsonItem;
	/**
	 * Static, so a and b are shared by every instance and outlive a single activity. a is the
	 * entry index rewritten in jsonArray; b is the file-name prefix.
	 */
	private static int a=0;
	private static int b=0;
	private ArrayList<TestInfo> mTestList = new ArrayList<TestInfo>();
	private String mExamType;
	private String member_phone;
	private String mExamId;
	private String mVersion;

	private boolean laiyuanbool;
	private boolean laiyuanboolold;
	private String type;
	private String get_fen;
	private String kaoguo;
	private void init()
	{
		// RGB_565 uses 2 bytes per pixel instead of 4 and drops alpha. NONE keeps images at their
		// decoded size.
		mOptions = new DisplayImageOptions.Builder()
		.cacheInMemory(true).resetViewBeforeLoading(false).cacheOnDisk(true)
		.imageScaleType(ImageScaleType.NONE)
		.bitmapConfig(Bitmap.Config.RGB_565).delayBeforeLoading(100)
		.build();
		LoadingDialog.newInstance(TestActivity.this).show(true, true);
		// Mode 0 is MODE_PRIVATE; a missing user id yields "".
		SharedPreferences share = getApplication().getSharedPreferences("userid", 0);
		member_phone = share.getString("userid", "");
		mVersion = Utils.getVersion(getApplicationContext());

		mListView = (PullToRefreshListView)findViewById(R.id.testList);
		// Pull-to-refresh is switched off; the widget serves only as a list.
		mListView.setMode(PullToRefreshBase.Mode.DISABLED);
		
		adapter = new MyAdapter();
		mListView.setAdapter(adapter);
        
        mListView.getRefreshableView();  
        
        mListView.setOnScrollListener(new AbsListView.OnScrollListener()
        {

			@Override
			public void onScrollStateChanged(AbsListView arg0, int arg1) {
			}

			@Override
			public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
			}

        });

		mArrowLayout = findViewById(R.id.arrowLayout);
		mArrowLayout.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				// The positive button submits right away, running the same completeness scan and
				// dialogs as the commit button.
				if (zanting.equals("0")) {
					OnClickListener onpositiveListener = new OnClickListener()
					{
						@Override
						public void onClick(View v) 
						{
							mExamDialog.dismiss();
							
							if (laiyuanbool) {
								// The first pass stops at the first gap and sets weida one past
								// its index. The second pass collects every gap. Example: gaps at
								// 2 and 5 give weida=3 and weidaList ["2","5"]. Each pass leaves
								// isComplete unchanged on an empty list.
								for (int i = 0; i < resultListnew.size(); i++) {
										if (resultListnew.get(i).xuanxiangid.equals("")) {
											isComplete=false;
											weida=i+1;
											break;
										}else{
											isComplete=true;
										}
								}
								weidaList.clear();
								for (int i = 0; i < resultListnew.size(); i++) {
										if (resultListnew.get(i).xuanxiangid.equals("")) {
											weidaList.add(i+"");
										}
								}
							}else{
								// "000000" marks an unanswered question
								for (int i = 0; i < resultList.size(); i++) {
										if (resultList.get(i).equals("000000")) {
											isComplete=false;
											weida=i+1;
											break;
										}else{
											isComplete=true;
										}
								}
								weidaList.clear();
								for (int i = 0; i < resultList.size(); i++) {
										if (resultList.get(i).equals("000000")) {
											weidaList.add(i+"");
										}
								}
							}
							
							if (isComplete) {
								
								mExamDialog = new ExamDialog(TestActivity.this, R.drawable.completecommit,
										"提交确认", "",
										"","还有时间，要不要再查查。","再查查",new OnClickListener()
										{
											@Override
											public void onClick(View v) 
											{
												mExamDialog.dismiss();
											}
										}
										,"提交", new OnClickListener()
										{
											@Override
											public void onClick(View v) 
											{
												// The countdown is stopped before scoring so it
												// cannot fire while the result is being built.
												if(timer != null)
												{
													timer.cancel();
												}
												
												// Scoring must run before the intent is filled,
												// because mRightNum, mWrongNum and mTotleScore are
												// read right after.
												if (laiyuanbool) {
													getTotleScoreNew();
												}else {
													getTotleScore();
													writeJSON1();
												}
												
												mExamDialog.dismiss();
												Intent intent=new Intent(TestActivity.this,ExamResultActivity.class);
												intent.putExtra("exam_id", mExamId);
												intent.putExtra("yes", mRightNum);
												intent.putExtra("no", mWrongNum);
												intent.putExtra("score", mTotleScore);
												if (laiyuanbool) {
													intent.putExtra("answer", makeJson());
												}else {
													intent.putExtra("answer", (Serializable)resultList);
												}
												intent.putExtra("laiyuanbool", laiyuanbool);
												intent.putExtra("laiyuanboolold", laiyuanboolold);
												if (laiyuanbool) {
													intent.putExtra("type", mExamType);
												}
												intent.putExtra("com.solrenix.app.thinkchangeexamactivity.newpage", newpage);
												intent.putExtra("com.solrenix.app.thinkchangeexamactivity.position", mPosition);
												
												if (!TextUtils.isEmpty(jige_fenshu)&&!TextUtils.isEmpty(get_fen)) {
													
													// Integer.valueOf throws NumberFormatException on
													// non-numeric text, and kaoguo or type must be
													// non-null when the else branch is reached. Example:
													// jige_fenshu "60", get_fen "60" gives 0, logged as
													// "练习".
													if ((Integer.valueOf(jige_fenshu)-Integer.valueOf(get_fen))<=0) {
														MobclickAgent.onEvent(getApplicationContext(), "Finishtest", "练习");
													}else {
														if (kaoguo.equals("1")&&type.equals("1")) {
															MobclickAgent.onEvent(getApplicationContext(), "Finishtest", "练习");
														}else {
															MobclickAgent.onEvent(getApplicationContext(), "Finishtest", "非练习");
														}
													}
												}

												// The new mode hands off and closes. The old mode
												// stays open and waits for the result under request
												// code 123.
												if (laiyuanbool) {
													startActivity(intent);
													finish();	
												}else {
													startActivityForResult(intent, 123);
												}
												
											}
										}
										,true);
								mExamDialog.show();
							}else {
								
								mExamDialog = new ExamDialog(TestActivity.this, R.drawable.nocomplete,
										"答题未完成", "还有",
										weidaList.size()+"道","未答试题，确认提前交卷？","提前交卷",new OnClickListener()
										{
									
											@Override
											public void onClick(View v) 
											{
												if(timer != null)
												{
													timer.cancel();
												}
												
												if (laiyuanbool) {
													getTotleScoreNew();
												}else {
													getTotleScore();
													writeJSON1();
												}
												
												mExamDialog.dismiss();
												Intent intent=new Intent(TestActivity.this,ExamResultActivity.class);
												intent.putExtra("exam_id", mExamId);
												intent.putExtra("yes", mRightNum);
												intent.putExtra("no", mWrongNum);
												intent.putExtra("score", mTotleScore);
												if (laiyuanbool) {
													intent.putExtra("answer", makeJson());
												}else {
													intent.putExtra("answer", (Serializable)resultList);
												}
												intent.putExtra("laiyuanbool", laiyuanbool);
												intent.putExtra("laiyuanboolold", laiyuanboolold);
												if (laiyuanbool) {
													intent.putExtra("type", mExamType);
												}
												intent.putExtra("com.solrenix.app.thinkchangeexamactivity.newpage", newpage);
												intent.putExtra("com.solrenix.app.thinkchangeexamactivity.position", mPosition);
												
												if (!TextUtils.isEmpty(jige_fenshu)&&!TextUtils.isEmpty(get_fen)) {
													
													if ((Integer.valueOf(jige_fenshu)-Integer.valueOf(get_fen))<=0) {
														MobclickAgent.onEvent(getApplicationContext(), "Finishtest", "练习");
													}else {
														if (kaoguo.equals("1")&&type.equals("1")) {
															MobclickAgent.onEvent(getApplicationContext(), "Finishtest", "练习");
														}else {
															MobclickAgent.onEvent(getApplicationContext(), "Finishtest", "非练习");
														}
													}
												}

												if (laiyuanbool) {
													startActivity(intent);
													finish();	
												}else {
													startActivityForResult(intent, 123);
												}
												
											}
										}, "再查查", new OnClickListener()
										{
											@Override
											public void onClick(View v) 
											{
												// Setting backcolor to false marks each unanswered
												// question so the refreshed list can set it apart.
												for (int in = 0; in < weidaList.size(); in++) {
													mTestList.get(Integer.valueOf(weidaList.get(in))).backcolor=false;
												}
												adapter.notifyDataSetChanged();
												
													ListView listView = mListView.getRefreshableView();
													// weida is one past the zero-based index of the
													// first unanswered question.
													listView.smoothScrollToPosition(weida);
												
												mExamDialog.dismiss();
											}
										},true);
								mExamDialog.show();
							}
						}
					};
					OnClickListener onnegativeListener = new OnClickListener()
					{
						@Override
						public void onClick(View v) 
						{
							mExamDialog.dismiss();
						}
					};
					mExamDialog = new ExamDialog(TestActivity.this, R.drawable.forbidquite,
							"禁止退出","","","本考试不允许中途退出","现在交卷",onpositiveListener,"继续考试",onnegativeListener,true);
					mExamDialog.show();
					
				}else if (zanting.equals("1")) {
					mExamDialog = new ExamDialog(TestActivity.this,R.drawable.confirmquite,
							"退出确认", "退出后，还可以随时继续。", "知道了", new OnClickListener()
					{
						@Override
						public void onClick(View v) 
						{
							// The old mode rewrites entry a as started but unfinished (kaoguo "1",
							// wancheng "0") with the current score. jsonItem, jsonArray and
							// jsonObject must already be set. A JSONException only prints a trace,
							// and the file is still written.
							writeJSON();
							if (!laiyuanbool) {
								try {
									jsonItem.put("kaoguo", "1");
									jsonItem.put("wancheng", "0");
									jsonItem.put("get_fen", mTotleScore+"");
									
									// put(index, value) replaces the entry at a rather than
									// appending.
									jsonArray.put(a, jsonItem);
									jsonObject.remove("detail");
									jsonObject.put("detail", jsonArray);

								} catch (JSONException e) {
									e.printStackTrace();
								}
								
								String path = getApplicationContext().getFilesDir().getAbsolutePath();
								// Uses the same "<n>examlist.json" name that init reads back for
								// pages 1..newpage.
								saveText(jsonObject.toString(), path, b+"examlist.json");
								
								Intent intent1=new Intent();
								intent1.putExtra("com.solrenix.app.thinkchangeexamactivity.newpage", newpage);
								intent1.putExtra("com.solrenix.app.thinkchangeexamactivity.position", mPosition);
								intent1.putExtra("kaoguo", "1");
								intent1.putExtra("wancheng", "0");
								intent1.putExtra("get_score", jige_xuefen);
								intent1.putExtra("get_fen", mTotleScore+"");
								
								// Result code 321 tells the caller the exam was left unfinished,
								// along with the page and position to update.
								setResult(321,intent1);
							}
							mExamDialog.dismiss();
							finish();
						}
					}
					,true);
					mExamDialog.show();
				}
			}
		});
		
		mTestTitle = (TextView)findViewById(R.id.testTitle);
		mTimeText = (TextView)findViewById(R.id.timeText);
		mCommitLayout = (LinearLayout)findViewById(R.id.commitLayout);
		mCommitLayout.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{

				if (laiyuanbool) {
					for (int i = 0; i < resultListnew.size(); i++) {
							if (resultListnew.get(i).xuanxiangid.equals("")) {
								isComplete=false;
								weida=i+1;
								break;
							}else{
								isComplete=true;
							}
					}
					weidaList.clear();
					for (int i = 0; i < resultListnew.size(); i++) {
							if (resultListnew.get(i).xuanxiangid.equals("")) {
								weidaList.add(i+"");
							}
					}
				}else{
					for (int i = 0; i < resultList.size(); i++) {
							if (resultList.get(i).equals("000000")) {
								isComplete=false;
								weida=i+1;
								break;
							}else{
								isComplete=true;
							}
					}
					weidaList.clear();
					for (int i = 0; i < resultList.size(); i++) {
							if (resultList.get(i).equals("000000")) {
								weidaList.add(i+"");
							}
					}
				}
				if (isComplete) {
					mExamDialog = new ExamDialog(TestActivity.this, R.drawable.completecommit,
							"提交确认", "",
							"","还有时间，要不要再查查。","再查查",new OnClickListener()
							{
								@Override
								public void onClick(View v) 
								{
									mExamDialog.dismiss();
								}
							}
							,"提交", new OnClickListener()
							{
								@Override
								public void onClick(View v) 
								{
									if(timer != null)
									{
										timer.cancel();
									}
									if (laiyuanbool) {
										getTotleScoreNew();
									}else {
										getTotleScore();
										writeJSON1();
									}
									mExamDialog.dismiss();
									Intent intent=new Intent(TestActivity.this,ExamResultActivity.class);
									intent.putExtra("exam_id", mExamId);
									intent.putExtra("yes", mRightNum);
									intent.putExtra("no", mWrongNum);
									intent.putExtra("score", mTotleScore);
									intent.putExtra("laiyuanbool", laiyuanbool);
									intent.putExtra("laiyuanboolold", laiyuanboolold);
									if (laiyuanbool) {
										intent.putExtra("type", mExamType);
									}
									if (laiyuanbool) {
										intent.putExtra("answer", makeJson());
									}else {
										intent.putExtra("answer", (Serializable)resultList);
									}
									intent.putExtra("com.solrenix.app.thinkchangeexamactivity.newpage", newpage);
									intent.putExtra("com.solrenix.app.thinkchangeexamactivity.position", mPosition);
									
									if (!TextUtils.isEmpty(jige_fenshu)&&!TextUtils.isEmpty(get_fen)) {
										
										if ((Integer.valueOf(jige_fenshu)-Integer.valueOf(get_fen))<=0) {
											MobclickAgent.onEvent(getApplicationContext(), "Finishtest", "练习");
										}else {
											if (kaoguo.equals("1")&&type.equals("1")) {
												MobclickAgent.onEvent(getApplicationContext(), "Finishtest", "练习");
											}else {
												MobclickAgent.onEvent(getApplicationContext(), "Finishtest", "非练习");
											}
										}
									}
									if (laiyuanbool) {
										startActivity(intent);
										finish();	
									}else {
										startActivityForResult(intent, 123);
									}
									
								}
							}
							,true);
					mExamDialog.show();
				}else {
					mExamDialog = new ExamDialog(TestActivity.this, R.drawable.nocomplete,
							"答题未完成", "还有",
							weidaList.size()+"道","未答试题，确认提前交卷？","提前交卷",new OnClickListener()
							{
						
								@Override
								public void onClick(View v) 
								{
									if(timer != null)
									{
										timer.cancel();
									}
									if (laiyuanbool) {
										getTotleScoreNew();
									}else {
										getTotleScore();
										writeJSON1();
									}
									mExamDialog.dismiss();
									Intent intent=new Intent(TestActivity.this,ExamResultActivity.class);
									intent.putExtra("exam_id", mExamId);
									intent.putExtra("yes", mRightNum);
									intent.putExtra("no", mWrongNum);
									intent.putExtra("score", mTotleScore);
									intent.putExtra("laiyuanbool", laiyuanbool);
									intent.putExtra("laiyuanboolold", laiyuanboolold);
									if (laiyuanbool) {
										intent.putExtra("type", mExamType);
									}
									if (laiyuanbool) {
										intent.putExtra("answer", makeJson());
									}else {
										intent.putExtra("answer", (Serializable)resultList);
									}
									intent.putExtra("com.solrenix.app.thinkchangeexamactivity.newpage", newpage);
									intent.putExtra("com.solrenix.app.thinkchangeexamactivity.position", mPosition);
									
									// Any exception in the check, including a bad number or a null
									// kaoguo or type, is logged as "练习" so the submission still
									// goes ahead.
									try {
										if (!TextUtils.isEmpty(jige_fenshu)&&!TextUtils.isEmpty(get_fen)) {
											
											if ((Integer.valueOf(jige_fenshu)-Integer.valueOf(get_fen))<=0) {
												MobclickAgent.onEvent(getApplicationContext(), "Finishtest", "练习");
											}else {
												if (kaoguo.equals("1")&&type.equals("1")) {
													MobclickAgent.onEvent(getApplicationContext(), "Finishtest", "练习");
												}else {
													MobclickAgent.onEvent(getApplicationContext(), "Finishtest", "非练习");
												}
											}
										}
									} catch (Exception e) {
										MobclickAgent.onEvent(getApplicationContext(), "Finishtest", "练习");
									}

									if (laiyuanbool) {
										startActivity(intent);
										finish();	
									}else {
										startActivityForResult(intent, 123);
									}
									
								}
							}, "再查查", new OnClickListener()
							{
								@Override
								public void onClick(View v) 
								{
									
									for (int in = 0; in < weidaList.size(); in++) {
										mTestList.get(Integer.valueOf(weidaList.get(in))).backcolor=false;
									}
									adapter.notifyDataSetChanged();
									
										ListView listView = mListView.getRefreshableView();
										listView.smoothScrollToPosition(weida);
									
									
									mExamDialog.dismiss();
								}
							},true);
					mExamDialog.show();
				}
			}
		});
		
		// Rules load before the page files, and getExamData runs last, after every cache read.
		if (laiyuanbool) {
			String examInfoJson = Utils.getContentFromCacheFile(mExamId+"ExamRuleNew.json", getApplicationContext());
			changeJsontrue(examInfoJson);
		}else {
			if (laiyuanboolold) {
				String examInfoJsonold = Utils.getContentFromCacheFile(mExamId+"ExamRule.json", getApplicationContext());
				changeJsontrue(examInfoJsonold);
			}
			
			// Page files are numbered from 1. For example, newpage 3 reads 1examlist.json through
			// 3examlist.json, and newpage 0 reads none.
			for (int i = 0; i < newpage; i++) {
				
				String examInfoJson = Utils.getContentFromCacheFile((i+1)+"examlist.json", getApplicationContext());
				changeJson(examInfoJson,i+1);
			}
			
		}
		
		getExamData();
	}
	
	/**
	 * One question. -1 and "" mean the field is not yet filled. backcolor false marks an
	 * unanswered question during review.
	 */
	private class TestInfo
	{
		int score=-1;
		int id=-1;
		int type = -1;
		String t_id="";
		String tigan="";
		String pic_url="";
		String optionA="";
		String optionB="";
		String optionC="";
		String optionD="";
		String optionE="";
		String optionF="";
		int optionNum=-1;
		String daan="";
		List<Daan> dananList = new ArrayList<Daan>();
		List<Xuanxiang> xuanxiangList = new ArrayList<Xuanxiang>();
		boolean backcolor=true;
		boolean haveText=true;
	}
	
	private MyCountDownTimer timer;

}
