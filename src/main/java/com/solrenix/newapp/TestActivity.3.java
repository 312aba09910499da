package com.solrenix.newapp;

import android.text.TextUtils;
import android.widget.TextView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.pellenia.LoadingDialog;
import com.pellenia.NetworkActivity;
import com.pellenia.tool.Http;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TestActivity extends NetworkActivity
{

	// 标题
	private TextView mTestTitle;
	// 认证名字
	private String mXunZhangName;
	// 认证图片
	private String mXunZhangUrl;
	// 考试id
	private String mExamId;
	// 考试标题
	private String mExamTitle;

	private String jige_fenshu = "0"; // 初始化
	private String jige_xuefen = ""; // 初始化
	private String kaoshi_time = "10"; // 默认10分钟
	private long mshengTime = 0; // 剩余时间

	// 是否过期
	private boolean guoqi;
	private boolean laiyuanbool;
	// 考试时长
	private static long mTime = 0;
	private MyCountDownTimer timer;

	private HttpHandler getDataHandler;
	private ArrayList<TestInfo> mTestList = new ArrayList<TestInfo>();
	private String zanting = "1";// 能否暂停
	private static int a = 0; // 当前考试在列表中的位置
	private static int b = 0; // 当前考试所在页
	private PullToRefreshListView mListView;
	private MyAdapter adapter;
	private int weida;
	// 答案集合
	private List<String> resultList = new ArrayList<String>();
	// 提交集合
	private List<String> tijiaoList = new ArrayList<String>();
	// 提交集合2
	private List<tijiao> resultListnew = new ArrayList<tijiao>();
	// 考试手机号
	private String member_phone;
	private String kaoguo;
	private JSONObject jsonObject = null;
	private JSONObject jsonItem = null;
	private JSONArray jsonArray;
	// 是否能领积分
	private String isReward;
	//判断是否已完成
	private String wancheng;
	// 题目是否已加载完
	private boolean isOver;
	private String get_fen;
	private String type;

	private class TestInfo
	{
		// 分数
		int score = -1;
		// 本条题目的id
		int id = -1;
		// 题目类型
		int type = -1;
		// 不明id
		String t_id = "";
		// 题干
		String tigan = "";
		// 配图的url
		String pic_url = "";
		// 选项内容
		String optionA = "";
		String optionB = "";
		String optionC = "";
		String optionD = "";
		String optionE = "";
		String optionF = "";
		// 答案
		String daan = "";
		// 选项个数
		int optionNum = -1;
		// 答案包含id
		List<Daan> dananList = new ArrayList<Daan>();
		// 选项包含id
		List<Xuanxiang> xuanxiangList = new ArrayList<Xuanxiang>();
		// 用来改变题目ABCD背景色
		boolean backcolor = true;
		// 这道题有没有文字（悬浮选项是否显示的依据）
		boolean haveText = true;
	}

	/**
	 * 答案
	 */
	private class Daan
	{
		// 选项对应id
		String xuanxiangid = "";
		// 是否正确
		String isright = "";
	}

	/**
	 * 选项
	 */
	private class Xuanxiang
	{
		// 选项对应id
		String xuanxiangid = "";
		// 选项内容
		String content = "";

	}

	/**
	 * 存放提交试卷的类
	 */
	public class tijiao implements Serializable
	{
		// 选项对应id
		String id = "";
		String xuanxiangid = "";
		// 是否正确
		String isright = "";

	}

	// 解析Json串
	public void changeJsontrue(String result) {
		JSONObject j2 = null;
		try
		{
			j2 = new JSONObject(result);

			if (j2.has("name")) {
				mExamTitle = j2.getString("name");
				mTestTitle.setText(mExamTitle);
			}
			if (j2.has("exam_status")) {
				if (j2.getString("exam_status").equals("0")) {
					guoqi = true;
				} else {
					guoqi = false;
				}
			}
			if (j2.has("type")) {
				type = j2.getString("type");
			}
			if (j2.has("kaoguo")) {
				kaoguo = j2.getString("kaoguo");
			}
			if (j2.has("zanting")) {
				zanting = j2.getString("zanting");
			}
			if (j2.has("jige_fen")) {
				jige_fenshu = j2.getString("jige_fen");
			}
			if (j2.has("jige_xuefen")) {
				jige_xuefen = j2.getString("jige_xuefen");
			}
			if (j2.has("xunzhang")) {
				String jsonxu = j2.getString("xunzhang");
				JSONArray jsonArray2 = new JSONArray(jsonxu);
				for (int k = 0; k < jsonArray2.length(); k++) {
					JSONObject jsonObject2 = jsonArray2.getJSONObject(k);
					if (jsonObject2.has("name")) {
						mXunZhangName = jsonObject2.getString("name");
					}
					if (jsonObject2.has("pic")) {
						mXunZhangUrl = jsonObject2.getString("pic");
					}
				}
			}
			// 时间
			if (j2.has("kaoshi_time")) {
				kaoshi_time = j2.getString("kaoshi_time");
				mTime = Integer.valueOf(kaoshi_time) * 60 * 1000;
			}
			// 判断积分是否大于0
			if (j2.has("get_fen")) {
				get_fen = j2.getString("get_fen");
			}
			if (j2.has("get_score")) {
				if (TextUtils.isEmpty(j2.getString("get_score"))) {
					isReward = "0";
				} else {
					if (j2.getString("get_score").equals("0")) {
						isReward = "0";
					} else {
						isReward = "1";
					}
				}
			}

		} catch (JSONException e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * 本地得到以前录入的答案，从答案恢复考试
	 */
	private void getCheckBox()
	{
		String str = Utils.getContentFromCacheFile("exam" + mExamId + ".json", getApplicationContext());
		if (!TextUtils.isEmpty(str)) {
			resultList.clear();
			try
			{
				JSONObject jsonObject = new JSONObject(str);
				if (jsonObject.has("sheng_time")) { // 计时后剩余的时间
					mshengTime = jsonObject.getLong("sheng_time");
				}

				if (jsonObject.has("totle"))
				{
					int totle = jsonObject.getInt("totle");
					for (int i = 0; i < totle; i++) {
						if (jsonObject.has("" + i))
							resultList.add(i, jsonObject.getString("" + i));
					}
				}

				if(jsonObject.has("wancheng"))
				{
					wancheng = jsonObject.getString("wancheng");
				}

			} catch (JSONException e)
			{
			}
		}
		for (int i = 0; i < resultList.size(); i++) {
			if (resultList.get(i).equals("000000"))
			{
				weida = i + 1;
				break;
			}
		}
		adapter.notifyDataSetChanged();
		mListView.getRefreshableView().smoothScrollToPosition(weida);

		if (mTestList.size() != 0) { // 题目列表不为空时才关闭加载框
			LoadingDialog.hides();
			isOver = true;
		}

		if (mshengTime != 0) { // 计时后剩余的时间
			timer = new MyCountDownTimer(mshengTime, 1000); // 倒计时
			timer.start();
		} else {
			timer = new MyCountDownTimer(mTime, 1000); // 倒计时
			timer.start();
		}
	}

	// 解析Json串
	public void changeJson(String result, int page) {
		try
		{
			jsonObject = new JSONObject(result);
			if (jsonObject.has("detail")) {
				String json = jsonObject.getString("detail");
				jsonArray = new JSONArray(json);
				for (int i = 0; i < jsonArray.length(); i++)
				{
					JSONObject jsonsObject = new JSONObject();
					jsonsObject = jsonArray.getJSONObject(i);
					if (jsonsObject.has("exam_id"))
					{
						if (jsonsObject.getString("exam_id").equals(mExamId)) {
							a = i;
							b = page;
							jsonItem = jsonArray.getJSONObject(i);
							mExamId = jsonsObject.getString("exam_id");

							if (jsonsObject.has("name")) {
								mExamTitle = jsonsObject.getString("name");
								mTestTitle.setText(mExamTitle);
							}
							if (jsonsObject.has("exam_status")) {
								if (jsonsObject.getString("exam_status").equals("0")) {
									guoqi = true;
								} else {
									guoqi = false;
								}
							}
							if (jsonsObject.has("type")) {
								type = jsonsObject.getString("type");
							}
							if (jsonsObject.has("kaoguo")) {
								kaoguo = jsonsObject.getString("kaoguo");
							}
							if (jsonsObject.has("zanting")) {
								zanting = jsonsObject.getString("zanting");
							}
							if (jsonsObject.has("jige_fen")) {
								jige_fenshu = jsonsObject.getString("jige_fen");
							}
							if (jsonsObject.has("jige_xuefen")) {
								jige_xuefen = jsonsObject.getString("jige_xuefen");
							}
							if (jsonsObject.has("xunzhang")) {
								String jsonxu = jsonsObject.getString("xunzhang");
								JSONArray jsonArray2 = new JSONArray(jsonxu);
								for (int k = 0; k < jsonArray2.length(); k++) {
									JSONObject jsonObject2 = jsonArray2.getJSONObject(k);
									if (jsonObject2.has("name")) {
										mXunZhangName = jsonObject2.getString("name");
									}
									if (jsonObject2.has("pic")) {
										mXunZhangUrl = jsonObject2.getString("pic");
									}
								}
							}
							// 时间
							if (jsonsObject.has("kaoshi_time")) {
								kaoshi_time = jsonsObject.getString("kaoshi_time");
								mTime = Integer.valueOf(kaoshi_time) * 60 * 1000;
							}
							// 判断积分是否大于0
							if (jsonsObject.has("get_fen")) {
								get_fen = jsonsObject.getString("get_fen");
							}
							if (jsonsObject.has("get_score")) {
								if (TextUtils.isEmpty(jsonsObject.getString("get_score"))) {
									isReward = "0";
								} else {
									if (jsonsObject.getString("get_score").equals("0")) {
										isReward = "0";
									} else {
										isReward = "1";
									}
								}
							}

						}
					}
				}
			}

		} catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 获取考试内容，失败时重新请求
	 */
	private void getExamData()
	{
		if (laiyuanbool)
		{
			getDataHandler = Http.doApiDownloading("http://api.quiz.example/wap/w.php?action=shitilistnew&exam_id=" + mExamId,
					"TestActivity.json", TestActivity.this, new RequestCallBack<String>()
					{

						@Override
						public void onFailure(HttpException arg0, String arg1)
						{
							cancelHandler(getDataHandler);
							getExamData();
						}

						@Override
						public void onSuccess(ResponseInfo<String> arg0)
						{
							mJSON2(arg0.result);
							cancelHandler(getDataHandler);
							getCheckBox();
						}
					});
		} else
		{
			getDataHandler = Http.doApiDownloading("http://api.quiz.example/wap/w.php?action=shitilist&member_phone="
					+ member_phone + "&exam_id=" + mExamId,
					"TestActivity.json", TestActivity.this, new RequestCallBack<String>()
					{

						@Override
						public void onFailure(HttpException arg0, String arg1)
						{
							cancelHandler(getDataHandler);
							getExamData();
						}

						@Override
						public void onSuccess(ResponseInfo<String> arg0)
						{
							mJSON(arg0.result);
							cancelHandler(getDataHandler);
							getCheckBox();
						}
					});
		}

	}

	/**
	 * 考试，解析带选项id的题目列表
	 */
	private void mJSON2(String jsonStr)
	{
		try
		{
			JSONArray jsonArray = new JSONArray(jsonStr);
			for (int i = 0; i < jsonArray.length(); i++)
			{
				TestInfo testinfo = new TestInfo();
				JSONArray jsonArray2;
				JSONArray jsonArray3;
				JSONObject jsonsObject = new JSONObject();
				jsonsObject = jsonArray.getJSONObject(i);
				if (jsonsObject.has("daan"))
				{
					String daan = jsonsObject.getString("daan");
					jsonArray2 = new JSONArray(daan);
					for (int j = 0; j < jsonArray2.length(); j++)
					{
						JSONObject jsonObject2 = new JSONObject(jsonArray2.getString(j));
						Daan daan2 = new Daan();
						daan2.xuanxiangid = jsonObject2.getString("id");
						daan2.isright = jsonObject2.getString("isright");
						testinfo.dananList.add(daan2);
					}
					testinfo.optionNum = testinfo.dananList.size();
				}
				if (jsonsObject.has("pic_url"))
				{
					testinfo.pic_url = jsonsObject.getString("pic_url");
				}
				if (jsonsObject.has("score"))
				{
					testinfo.score = jsonsObject.getInt("score");
				}
				if (jsonsObject.has("t_id"))
				{
					testinfo.t_id = jsonsObject.getString("t_id");
				}
				if (jsonsObject.has("tigan"))
				{
					testinfo.tigan = jsonsObject.getString("tigan");
				}
				if (jsonsObject.has("type"))
				{
					testinfo.type = jsonsObject.getInt("type");
				}
				if (jsonsObject.has("xuanxiang"))
				{
					String xuanxiang = jsonsObject.getString("xuanxiang");
					jsonArray3 = new JSONArray(xuanxiang);
					for (int j = 0; j < jsonArray3.length(); j++)
					{
						JSONObject jsonObject3 = new JSONObject(jsonArray3.getString(j));
						Xuanxiang xuanxiang2 = new Xuanxiang();
						xuanxiang2.xuanxiangid = jsonObject3.getString("id");
						xuanxiang2.content = jsonObject3.getString("content");
						testinfo.xuanxiangList.add(xuanxiang2);
					}

					switch (jsonArray3.length())
					{
					case 2:
						JSONObject jsonObject = new JSONObject(jsonArray3.getString(0));
						testinfo.optionA = jsonObject.getString("content");
						JSONObject jsonObject2 = new JSONObject(jsonArray3.getString(1));
						testinfo.optionB = jsonObject2.getString("content");
						break;
					case 3:
						JSONObject jsonObject5 = new JSONObject(jsonArray3.getString(0));
						testinfo.optionA = jsonObject5.getString("content");
						JSONObject jsonObject6 = new JSONObject(jsonArray3.getString(1));
						testinfo.optionB = jsonObject6.getString("content");
						JSONObject jsonObject7 = new JSONObject(jsonArray3.getString(2));
						testinfo.optionC = jsonObject7.getString("content");
						break;
					case 4:
						JSONObject jsonObject8 = new JSONObject(jsonArray3.getString(0));
						testinfo.optionA = jsonObject8.getString("content");
						JSONObject jsonObject9 = new JSONObject(jsonArray3.getString(1));
						testinfo.optionB = jsonObject9.getString("content");
						JSONObject jsonObject10 = new JSONObject(jsonArray3.getString(2));
						testinfo.optionC = jsonObject10.getString("content");
						JSONObject jsonObject11 = new JSONObject(jsonArray3.getString(3));
						testinfo.optionD = jsonObject11.getString("content");
						break;
					case 5:
						JSONObject jsonObjecta = new JSONObject(jsonArray3.getString(0));
						testinfo.optionA = jsonObjecta.getString("content");
						JSONObject jsonObjectb = new JSONObject(jsonArray3.getString(1));
						testinfo.optionB = jsonObjectb.getString("content");
						JSONObject jsonObjectc = new JSONObject(jsonArray3.getString(2));
						testinfo.optionC = jsonObjectc.getString("content");
						JSONObject jsonObjectd = new JSONObject(jsonArray3.getString(3));
						testinfo.optionD = jsonObjectd.getString("content");
						JSONObject jsonObjecte = new JSONObject(jsonArray3.getString(4));
						testinfo.optionE = jsonObjecte.getString("content");
						break;
					case 6:
						JSONObject jsonObjectaa = new JSONObject(jsonArray3.getString(0));
						testinfo.optionA = jsonObjectaa.getString("content");
						JSONObject jsonObjectbb = new JSONObject(jsonArray3.getString(1));
						testinfo.optionB = jsonObjectbb.getString("content");
						JSONObject jsonObjectcc = new JSONObject(jsonArray3.getString(2));
						testinfo.optionC = jsonObjectcc.getString("content");
						JSONObject jsonObjectdd = new JSONObject(jsonArray3.getString(3));
						testinfo.optionD = jsonObjectdd.getString("content");
						JSONObject jsonObjectee = new JSONObject(jsonArray3.getString(4));
						testinfo.optionE = jsonObjectee.getString("content");
						JSONObject jsonObjectff = new JSONObject(jsonArray3.getString(5));
						testinfo.optionF = jsonObjectff.getString("content");
						break;
					}

					if (TextUtils.isEmpty(testinfo.optionA))
					{
						testinfo.haveText = false;
					} else
					{
						testinfo.haveText = true;
					}
				} else
				{
					testinfo.haveText = false;
				}
				resultList.add("000000"); // 正常的答案是6个数字，为了区别，定成000000
				tijiaoList.add("000000");
				tijiao tijiaojiaose = new tijiao();
				tijiaojiaose.id = "";
				tijiaojiaose.xuanxiangid = "";
				tijiaojiaose.isright = "0";
				resultListnew.add(tijiaojiaose);
				mTestList.add(testinfo);
			}

		} catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 考试，解析detail中的题目列表
	 */
	private void mJSON(String jsonStr)
	{
		try
		{
			JSONObject jsonObject = new JSONObject(jsonStr);
			if (jsonObject.has("detail"))
			{
				JSONArray jsonArray = jsonObject.getJSONArray("detail");

				for (int i = 0; i < jsonArray.length(); i++)
				{
					TestInfo testinfo = new TestInfo();
					JSONArray jsonArray2;
					JSONArray jsonArray3;
					JSONObject jsonsObject = new JSONObject();
					jsonsObject = jsonArray.getJSONObject(i);
					if (jsonsObject.has("daan"))
					{
						String daan = jsonsObject.getString("daan");
						jsonArray2 = new JSONArray(daan);

						for (int j = 0; j < jsonArray2.length(); j++)
						{
							testinfo.daan += jsonArray2.getString(j);
						}
						testinfo.optionNum = testinfo.daan.length();

					}
					if (jsonsObject.has("pic_url"))
					{
						testinfo.pic_url = jsonsObject.getString("pic_url");
					}
					if (jsonsObject.has("score"))
					{
						testinfo.score = jsonsObject.getInt("score");
					}
					if (jsonsObject.has("t_id"))
					{
						testinfo.t_id = jsonsObject.getString("t_id");
					}
					if (jsonsObject.has("tigan"))
					{
						testinfo.tigan = jsonsObject.getString("tigan");
					}
					if (jsonsObject.has("type"))
					{
						testinfo.type = jsonsObject.getInt("type");
					}
					if (jsonsObject.has("xuanxiang"))
					{
						String xuanxiang = jsonsObject.getString("xuanxiang");
						jsonArray3 = new JSONArray(xuanxiang);
						switch (jsonArray3.length())
						{
						case 2:
							testinfo.optionA = jsonArray3.getString(0);
							testinfo.optionB = jsonArray3.getString(1);
							break;
						case 3:
							testinfo.optionA = jsonArray3.getString(0);
							testinfo.optionB = jsonArray3.getString(1);
							testinfo.optionC = jsonArray3.getString(2);
							break;
						case 4:
							testinfo.optionA = jsonArray3.getString(0);
							testinfo.optionB = jsonArray3.getString(1);
							testinfo.optionC = jsonArray3.getString(2);
							testinfo.optionD = jsonArray3.getString(3);
							break;
						case 5:
							testinfo.optionA = jsonArray3.getString(0);
							testinfo.optionB = jsonArray3.getString(1);
							testinfo.optionC = jsonArray3.getString(2);
							testinfo.optionD = jsonArray3.getString(3);
							testinfo.optionE = jsonArray3.getString(4);
							break;
						case 6:
							testinfo.optionA = jsonArray3.getString(0);
							testinfo.optionB = jsonArray3.getString(1);
							testinfo.optionC = jsonArray3.getString(2);
							testinfo.optionD = jsonArray3.getString(3);
							testinfo.optionE = jsonArray3.getString(4);
							testinfo.optionF = jsonArray3.getString(5);
							break;
						}
						// 如果第一个没有内容，默认这道题全是图片，
						if (TextUtils.isEmpty(testinfo.optionA))
						{
							testinfo.haveText = false;
						} else
						{
							testinfo.haveText = true;
						}
					} else
					{
						testinfo.haveText = false;
					}
					resultList.add("000000");
					mTestList.add(testinfo);

				}
			}
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
	}
}
