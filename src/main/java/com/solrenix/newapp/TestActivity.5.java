package com.solrenix.newapp;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;
import com.pellenia.NetworkActivity;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TestActivity extends NetworkActivity {

	
	/**
	 * Static, so the value is shared by every instance of this activity and lasts until the
	 * process ends.
	 */
	private static int a = 0;	// index of the object in JSONArray
	private static int b = 0;	// index used as the prefix of the saved file name

	private JSONObject jsonObject;
	private JSONArray jsonArray;
	private JSONObject jsonItem;

	private PullToRefreshListView mListView;
	private MyAdapter adapter; //适配器
	private String mExamId;// 考试ID号
	private String mExamType; //考试类型：听课，读课。练习
	private String zanting = "1"; // 是否支持暂停考试  0：不支持  1：支持
	private String jige_fenshu="0";  //练习及格分数
	private String jige_xuefen = "";// 及格后获得学分数

	private int mTotleScore = 0;  //试卷总分
	private int mRightNum = 0;	//回答正确题数
	private int mWrongNum = 0;  //回答错误题数
	private int weida;  //第一道未答题目的题号
	private ArrayList<String> weidaList=new ArrayList<String>();  //未回答题目集合

	private boolean isComplete = true;	// 是否全部回答的标记
	private MyCountDownTimer timer; //定时器
	private ExamDialog mExamDialog; //自定义考试对话框
	private ArrayList<TestInfo> mTestList = new ArrayList<TestInfo>(); //题库集合

	private List<String> resultList = new ArrayList<String>(); //本地答案集合
	
	private List<tijiao> resultListnew = new ArrayList<tijiao>(); //服务器答案集合

	private int mPosition;  // 保存用户指定的章节/课程的ID;
	private int newpage; // 显示听课还是听课读课攻略
	private String type;  //设置读课是否都在听课后面开放
	private String kaoguo; //刚进入考试的时候，听课部分是否已考过  0：没考过  1：考过
	private String get_fen;  //用户考试得到的分数
	private boolean laiyuanbool;
	private boolean laiyuanboolold;
	

	/**
	 * super is never called. The activity closes only through the dialogs. If zanting is neither
	 * "0" nor "1", pressing back does nothing.
	 */
	@Override
	public void onBackPressed() {
		// 不支持暂停时，弹出禁止退出对话框
		if(zanting.equals("0")) {

			View.OnClickListener listener1 = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mExamDialog.dismiss();
					// Two answer stores are used. When laiyuanbool is true, an empty xuanxiangid
					// marks an unanswered question. Otherwise the string "000000" in resultList
					// marks it.
					if(laiyuanbool==true){
					for (int i = 0; i < resultListnew.size(); i++) {
						if (resultListnew.get(i).xuanxiangid.equals("")) {
							isComplete = false;
							// weida is 1-based: one more than the index of the first unanswered
							// question. If the list is empty, isComplete keeps its earlier value.
							weida=i+1;
							break;
						} else {
							isComplete = true;
						}
					}
					weidaList.clear();
					for ( int j = 0; j < resultListnew.size(); j++) {
						if (resultListnew.get(j).xuanxiangid.equals("")) {
							// weidaList holds 0-based question indices stored as strings. They are
							// parsed back when unanswered rows are highlighted.
							weidaList.add(j+"");
						}
						}
					}
					else{
						for (int i = 0; i < resultList.size(); i++) {
							if (resultList.get(i).equals("000000")) {
								isComplete = false;
								weida=i+1;
								break;
							} else {
								isComplete = true;
							}
						}
						weidaList.clear();
						for ( int j = 0; j < resultList.size(); j++) {
							if (resultList.get(j).equals("000000")) {
								weidaList.add(j+"");
							}
							}
						}
					// Both the complete and the incomplete dialogs stop the timer and score the
					// answers before opening ExamResultActivity. The complete dialog lets the user
					// go back and check first.
					if (isComplete) {
						mExamDialog = new ExamDialog(TestActivity.this, R.drawable.completecommit,"提交确认","","","还有时间，要不要再查查。", "再查查",
								new View.OnClickListener(){
							@Override
									public void onClick(View v){
										mExamDialog.dismiss();
										
									}
							},"提交",new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (timer != null) {
									timer.cancel();
								}
								if(laiyuanbool==true){
									getTotleScoreNew();
								}
								else{
									getTotleScore();
									writeJSON1();
								}
								// 显示考试结果
								mExamDialog.dismiss();
								Intent intent = new Intent(TestActivity.this, ExamResultActivity.class);
								intent.putExtra("exam_id", mExamId);
								intent.putExtra("yes", mRightNum);
								intent.putExtra("laiyuanbool", laiyuanbool);
								intent.putExtra("laiyuanboolold", laiyuanboolold);
								if(laiyuanbool==true){
									intent.putExtra("type", mExamType);
								}
								intent.putExtra("no", mWrongNum);
								intent.putExtra("score",mTotleScore);
								if(laiyuanbool==true){
									intent.putExtra("answer", makeJson());
								}
								else{
									intent.putExtra("answer",(Serializable)resultList);
								}
								intent.putExtra("com.solrenix.app.thinkchangeexamactivity.newpage", newpage);
								intent.putExtra("com.solrenix.app.thinkchangeexamactivity.position", mPosition);
								if (!TextUtils.isEmpty(jige_fenshu) && !TextUtils.isEmpty(get_fen)) {
									// Integer.valueOf throws NumberFormatException if either text
									// is not a whole number. A difference of zero or less means
									// the pass mark was reached. For example, a pass mark of "60"
									// and a score of "75" give -15, which is logged as "练习".
									int chazhi = Integer.valueOf(jige_fenshu) - Integer.valueOf(get_fen);
									if (chazhi <= 0) {
										MobclickAgent.onEvent(getApplicationContext(),"Finishtest","练习");
									}else {
										if (kaoguo.equals("1") && type.equals("1")) {
											MobclickAgent.onEvent(getApplicationContext(),"Finishtest","练习");
										}else {
											MobclickAgent.onEvent(getApplicationContext(),"Finishtest","非练习");
										}
									}
								}
								// Here the result screen replaces this one. The other branch stays
								// open and waits for request code 123.
								if(laiyuanbool==true){
									startActivity(intent);
									TestActivity.this.finish();
								}
								else{
									startActivityForResult(intent, 123);
								}
							}
						}, true);
						mExamDialog.show();
					} else{
						mExamDialog = new ExamDialog(TestActivity.this,R.drawable.nocomplete,"答题未完成","还有",weidaList.size()+"道","未答试题，确认提前交卷？", "提前交卷",
									new View.OnClickListener() {
										@Override
										public void onClick(View v) {
												if (timer != null) {
												timer.cancel();
												}
											  if(laiyuanbool==true){
												getTotleScoreNew();
											  }
											  else{
												getTotleScore();
												writeJSON1();
											  }
												// 显示考试结果
												mExamDialog.dismiss();
												Intent intent = new Intent(TestActivity.this, ExamResultActivity.class);
												intent.putExtra("exam_id", mExamId);
												intent.putExtra("yes", mRightNum);
												intent.putExtra("no", mWrongNum);
												intent.putExtra("score",mTotleScore);
												intent.putExtra("laiyuanbool", laiyuanbool);
												intent.putExtra("laiyuanboolold", laiyuanboolold);
												if(laiyuanbool==true){
													intent.putExtra("type", mExamType);
												}
												if(laiyuanbool==true){
													intent.putExtra("answer", makeJson());
												}
												else{
												  intent.putExtra("answer",(Serializable)resultList);
												}
												intent.putExtra(
														"com.solrenix.app.thinkchangeexamactivity.newpage",newpage);
												intent.putExtra(
														"com.solrenix.app.thinkchangeexamactivity.position",
														mPosition);
												if (!TextUtils.isEmpty(jige_fenshu) && !TextUtils.isEmpty(get_fen)) {
													int chazhi = Integer.valueOf(jige_fenshu) - Integer.valueOf(get_fen);
													if (chazhi <= 0) {
														MobclickAgent.onEvent(getApplicationContext(),"Finishtest","练习");
													}else {
														if (kaoguo.equals("1") && type.equals("1")) {
															MobclickAgent.onEvent(getApplicationContext(),"Finishtest","练习");
														}else {
															MobclickAgent.onEvent(getApplicationContext(),"Finishtest","非练习");
														}
													}
												}
												if(laiyuanbool==true){
													startActivity(intent);
													TestActivity.this.finish();
												}
												else{
													startActivityForResult(intent, 123);
												}
										}
									}, "再查查",
									new View.OnClickListener(){
										@Override
												public void onClick(View v){
												
											for(int i=0;i<weidaList.size();i++){
												// Setting backcolor to false moves an unanswered
												// question off the default white background. The
												// list is then redrawn.
												mTestList.get(Integer.valueOf(weidaList.get(i))).backcolor=false;
											}
												adapter.notifyDataSetChanged();
											((ListView) mListView.getRefreshableView()).smoothScrollToPosition(weida);
												mExamDialog.dismiss();
												
											}
									},true);
						mExamDialog.show();
					}
				}
			};

			View.OnClickListener listener2 = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mExamDialog.dismiss();
				}
			};
			mExamDialog = new ExamDialog(this, R.drawable.forbidquite,"禁止退出","","","本考试不允许中途退出", "现在交卷",listener1, "继续考试", listener2,true);

			mExamDialog.show();

			// 支持暂停时，弹出退出确认对话框
		}else if(zanting.equals("1")){

			mExamDialog = new ExamDialog(this, R.drawable.confirmquite,"退出确认","退出后，还可以随时继续。","知道了",
					new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// Only the laiyuanbool == false path records kaoguo "1", wancheng "0" and the
					// current total. It hands the same values back with result code 321. The other
					// path just finishes without a result.
					writeJSON();
					if (laiyuanbool == false) {
						try {
							jsonItem.put("kaoguo", "1");
							jsonItem.put("wancheng", "0");
							jsonItem.put("get_fen", mTotleScore + "");
							// The updated entry replaces the element at static index a. The array
							// is then stored again under "detail" before the whole object is
							// saved.
							jsonArray.put(a, jsonItem);
							jsonObject.remove("detail");
							jsonObject.put("detail", jsonArray);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						String path = getApplicationContext().getFilesDir().getAbsolutePath();
						// The file name is the static prefix b followed by "examlist.json". For
						// example, b = 2 writes "2examlist.json" into the app's files directory.
						saveText(jsonObject.toString(), path, b + "examlist.json");

						// 退出后返回列表
						Intent intent = new Intent();
						intent.putExtra(
								"com.solrenix.app.thinkchangeexamactivity.newpage",newpage);
						intent.putExtra(
								"com.solrenix.app.thinkchangeexamactivity.position",
								mPosition);
						intent.putExtra("kaoguo", "1");
						intent.putExtra("wancheng", "0");
						intent.putExtra("get_score", jige_xuefen);
						intent.putExtra("get_fen", mTotleScore + "");
						setResult(321, intent);
					}
					mExamDialog.dismiss();

					TestActivity.this.finish();

				}
			},true);

			mExamDialog.show();
		}
	}

	/**
	 * An empty xuanxiangid means no option has been chosen for the question.
	 */
	public class tijiao implements Serializable{
		String id="";
		String xuanxiangid="";
		String isright="";
	}

	private class TestInfo {
		int score = -1;			// 分值
		int id = -1;			// 题号
		int type = -1;			// 题目类型
		String t_id = "";		// 题目ID
		String tigan = "";		// 题干
		String pic_url = "";	// 题干中图片
		String optionA = "";	// 选项A
		String optionB = ""; 	// 选项B
		String optionC = ""; 	// 选项C
		String optionD = ""; 	// 选项D
		String optionE = ""; 	// 选项E
		String optionF = ""; 	// 选项F
		int optionNum = -1;		// A,B,C,D,E,F的选项的总个数
		String daan = "";  	// 题目答案
		List<Daan> dananList=new ArrayList<Daan>();
		List<Xuanxiang> xuanxiangList=new ArrayList<Xuanxiang>();
		/**
		 * This flag is cleared only for questions that are still unanswered when the user chooses
		 * to check again.
		 */
		boolean backcolor = true; // 背景色默认:白色

		boolean haveText = true; // 每一个输入框是否填写了
	}

}
