package com.solrenix.newapp;

import android.content.Intent;
import android.os.Environment;
import android.widget.BaseAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.http.HttpHandler;
import com.pellenia.NetworkActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TestActivity extends NetworkActivity {
	private PullToRefreshListView mListView;
	private MyAdapter adapter;
	private ArrayList<TestInfo> mTestList = new ArrayList<TestInfo>();
	private static long mTime = 0;
	private boolean isBanBack;
	private List<String> resultList = new ArrayList<String>();
	private HttpHandler getDataHandler;
	private String mExamId;
	private MyCountDownTimer timer;
	private String jige_xuefen = "";
	private String kaoshi_time = "10";
	private int mTotleScore = 0;
	private int mRightNum = 0;
	private int mWrongNum = 0;
	private JSONObject jsonObject;
	private JSONArray jsonArray;
	private JSONObject jsonItem;
	// index of the edited item in the exam list
	private static int a = 0;
	// prefix of the cached exam list file name
	private static int b = 0;
	private int newpage;
	private int mPosition;
	private boolean laiyuanbool;
	private boolean laiyuanboolold;


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result 321 means the exam was submitted. This activity always finishes afterwards,
		// whatever the source flag.
		if (requestCode == 123 && resultCode == 321) {

			// 修改考试列表
			if(!laiyuanbool){
				try {
					jsonItem.put("kaoguo", "1");
					jsonItem.put("wancheng", "1");
					// The cached item keeps its earlier get_score when the exam is not passed, but
					// the returned extra below always carries get_score, set to "0" on a fail.
					if(data.getBooleanExtra("isPass", false)){//通过
						jsonItem.put("get_score", jige_xuefen);
					}
					jsonItem.put("get_fen", mTotleScore+"");
					// This replaces the element at index a, then writes the whole list back under
					// b + "examlist.json".
					jsonArray.put(a, jsonItem);
					jsonObject.remove("detail");
					jsonObject.put("detail", jsonArray);

				} catch (JSONException e) {
					e.printStackTrace();
				}
				String filesDirPath = getApplicationContext().getFilesDir().getAbsolutePath();
				saveText(jsonObject.toString(), filesDirPath, b + "examlist.json");
				Intent mintent = new Intent();
				newpage=data.getIntExtra("com.solrenix.app.thinkchangeexamactivity.newpage", 1);
				mPosition = data.getIntExtra("com.solrenix.app.thinkchangeexamactivity.position", 0);
				mintent.putExtra("com.solrenix.app.thinkchangeexamactivity.newpage", newpage);
				mintent.putExtra("com.solrenix.app.thinkchangeexamactivity.position", mPosition);
				mintent.putExtra("kaoguo", "1");
				mintent.putExtra("wancheng", "1");
				if(data.getBooleanExtra("isPass", false)){//通过
					mintent.putExtra("get_score", jige_xuefen);
				}else{
					mintent.putExtra("get_score", "0");
				}
				mintent.putExtra("get_fen", mTotleScore+"");
				// The caller gets back newpage and position unchanged, defaulting to 1 and 0.
				setResult(321, mintent);
			
			}
			finish();

		} else if (requestCode == 123 && resultCode == 222) {
			if (timer != null) {
				timer.cancel();
			}

			// Minutes to milliseconds, for example "10" gives 600000. A non-numeric value throws
			// NumberFormatException.
			mTime = Integer.valueOf(kaoshi_time) * 60 * 1000;
			
			if(!laiyuanbool){
				// The old-source path updates the per-exam rule cache instead of the shared list
				// file.
				if(laiyuanboolold){
					JSONObject	uiDataObject = null;
					try {
						uiDataObject = new JSONObject(Utils.getContentFromCacheFile(mExamId + "ExamRule.json",
								this.getApplicationContext()));
						uiDataObject.put("kaoguo", "1");
						uiDataObject.put("wancheng", "1");
						if(data.getBooleanExtra("isPass", false)){//通过
							uiDataObject.put("get_score", jige_xuefen);
						}
						uiDataObject.put("get_fen", mTotleScore+"");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (uiDataObject != null) {
						String filesDirPath = getApplicationContext().getFilesDir().getAbsolutePath();
						saveText(uiDataObject.toString(), filesDirPath, mExamId + "ExamRule.json");
					}
				}else{
					try {
						jsonItem.put("kaoguo", "1");
						jsonItem.put("wancheng", "1");
						if(data.getBooleanExtra("isPass", false)){//通过
							jsonItem.put("get_score", jige_xuefen);
						}
						jsonItem.put("get_fen", mTotleScore+"");
						jsonArray.put(a, jsonItem);
						jsonObject.remove("detail");
						jsonObject.put("detail", jsonArray);
	
					} catch (JSONException e) {
						e.printStackTrace();
					}
					String filesDirPath = getApplicationContext().getFilesDir().getAbsolutePath();
					saveText(jsonObject.toString(), filesDirPath, b + "examlist.json");
				}
			}
			newpage=data.getIntExtra("com.solrenix.app.thinkchangeexamactivity.newpage", 1);
			mPosition = data.getIntExtra("com.solrenix.app.thinkchangeexamactivity.position", 0);
			mTotleScore = 0;
			mRightNum = 0;
			mWrongNum = 0;
			isBanBack = false;

			// Every slot in resultList up to mTestList.size() must already exist, or set() throws.
			for (int i = 0; i < mTestList.size(); i++) {
				resultList.set(i, "000000");
			}
			adapter.notifyDataSetChanged();
			mListView.getRefreshableView().smoothScrollToPosition(0);
		}
	}

	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mTestList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		if (timer != null) {
			timer.cancel();

		}
	}

	@Override
	protected void onDestroy() {
		cancelHandler(getDataHandler);
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Resumes from mTime, which is static and so shared by every instance of this activity.
		timer = new MyCountDownTimer(mTime, 1000);
		timer.start();
	}

	private class Daan {
		String xuanxiangid = "";
		String isright = "";
	}

	/**
	 * Overwrites any existing file. Failures are only printed, so callers cannot tell that a save
	 * did not happen.
	 */
	public static void saveText(String str, String path, String name) {
		String save_text = str;
		String filePath = path + "/" + name;
		Environment.getExternalStorageState().equals("mounted");
		File destDir = new File(path);
		if (!destDir.exists()) {
			destDir.mkdirs();
		}
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(new File(filePath));
			fos.write(new String(save_text).getBytes("UTF-8"));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.flush();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Close is tried separately, so it still runs when flush fails.
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void finish() {
		// Clears the static index and prefix so the next instance does not reuse them.
		if(!laiyuanbool){
			jsonObject = null;
			jsonItem = null;
			jsonArray = null;
			a = 0;
			b = 0;
		}
		super.finish();
	}

}
