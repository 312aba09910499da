/*
 * Decides where a launch goes. With a stored user id and an "AppPackageName" extra, it requests a
 * page URL for that package, app key and page name and opens it for that app. With a non-empty
 * "url" extra it starts the main pager and opens that URL. Otherwise it only starts the main
 * pager. Every path ends in finish, which also hides the loading dialog.
 */
package com.solrenix.newapp;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.umeng.analytics.MobclickAgent;
import com.pellenia.LoadingDialog;
import com.pellenia.NetworkActivity;
import com.pellenia.tool.Http;

import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class OpenAppActivity extends NetworkActivity {
	private HttpHandler openAppHandler;
	private String get_page_url = "w.php?action=get_page_url";
	private String mUserName = "";
	private String AppPackageName;
	private String appKey;
	private String pageName;
	private String mUsername;
	private String mSolreNixUrl = "";
	/**
	 * Static, so it lasts for the whole process. It is cleared on the first launch of the main
	 * pager and never set back in this class.
	 */
	public static boolean MainStartopen = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_open_app);
		MobclickAgent.onEvent(getApplicationContext(), "startMain");
		SharedPreferences userinfo = getApplication()
				.getSharedPreferences("userid", Context.MODE_PRIVATE);
		TicketActivity.initializeDrugInfo();
		String userid = userinfo.getString("userid", "");
		mUserName = userid;
		Bundle bun = getIntent().getExtras();
		if (bun != null) {
			Set<String> keySet = bun.keySet();
			// Each pass reads the same "url" extra, so the result is just that extra when it is
			// non-empty.
			for (String s : keySet) {
				if (!TextUtils.isEmpty(bun.getString("url"))) {
					mSolreNixUrl = bun.getString("url");
				}
			}
		}
		// Without a stored user id, every intent extra is ignored and only the main pager is
		// started.
		if (!TextUtils.isEmpty(mUserName)) {
			Intent intent = getIntent();
			if (!TextUtils.isEmpty(intent.getStringExtra("AppPackageName"))) {
				AppPackageName = intent.getStringExtra("AppPackageName");
				appKey = intent.getStringExtra("appKey");
				pageName = intent.getStringExtra("pageName");
				openAppPage();
			} else if (!TextUtils.isEmpty(mSolreNixUrl)) {
				startMainActivity();
				Utils.openUrl(this, mSolreNixUrl, "", 0, "0", "", "");
				finish();
			} else {
				startMainActivity();
				finish();
			}
		} else {
			startMainActivity();
			finish();
		}
	}

	private void startMainActivity() {
		// The pager is started only when MainActivityPager does not report itself as started and
		// this class has not already started it.
		if (!MainActivityPager.MainStart && MainStartopen) {
			Intent it = new Intent(this, MainActivityPager.class);
			OpenAppActivity.MainStartopen = false;
			this.startActivity(it);
		}
	}

	public void openAppPage() {
		LoadingDialog.newInstance(OpenAppActivity.this).showWithDarkBackground(
				false);
		MobclickAgent.onEvent(getApplicationContext(), "openapp_appKey",
				appKey);
		MobclickAgent.onEvent(getApplicationContext(), "openapp_pageName",
				pageName);
		MobclickAgent.onEvent(getApplicationContext(), "openapp_appKeypageName",
				appKey + pageName);
		// The request passes the bundle id, app key and page name as query parameters. Either
		// callback finishes this activity.
		openAppHandler = Http.doApiDownloading("http://api.notice-service.example/wap/"
				+ get_page_url + "&bundle_id=" + AppPackageName + "&app_key="
				+ appKey + "&page_name=" + pageName, "get_page_url.json", this,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> info) {
						String vString = info.result;
						try {
							JSONObject jsonObject = new JSONObject(vString);
							// The value is not used, but getString throws when "state" is missing,
							// which sends the flow to the fallback below.
							jsonObject.getString("state");
							String urlString = jsonObject.getString("url");
							Utils.openOtherAppUrl(OpenAppActivity.this,
									urlString, "", 0, "0", "", "",
									AppPackageName);
							finish();
							LoadingDialog.hides();
						} catch (JSONException e) {
							e.printStackTrace();
							startMainActivity();
							finish();
							LoadingDialog.hides();
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						startMainActivity();
						finish();
						LoadingDialog.hides();
					}
				});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.open_app, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void finish() {
		LoadingDialog.hides();
		super.finish();
	}
}
