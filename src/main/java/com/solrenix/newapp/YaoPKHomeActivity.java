/*
 * Runs matchmaking for a two-player PK round. It loads and caches the user's PK profile and then
 * connects the shared MyWebSocket, whose messages arrive on mSocketHandler. On CONNECT the client
 * id is posted to join; on BEGIN the match info is fetched, and the opponent, the questions and
 * the user's own profile are packed into extras for PKActivity. The steps run in a fixed order:
 * profile request, socket, join, fetch. Once mStarted is set or the activity is finishing, socket
 * messages are ignored, and leaving before a match starts closes the socket.
 */
package com.solrenix.newapp;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pellenia.NetworkActivity;
import com.pellenia.tool.Http;
import com.pellenia.tool.UtilsTool;

import org.json.JSONObject;

/**
 * 药PK 匹配页：连上 MyWebSocket，拿到 client_id 后报名匹配，服务器推送 begin 后取对手和题目，进入 PKActivity
 */
public class YaoPKHomeActivity extends NetworkActivity {

	public static final String QUESTIONONE_ID = "com.solrenix.newapp.yaopkhomeactivity.QUESTIONONE_ID";
	public static final String QUESTIONTWO_ID = "com.solrenix.newapp.yaopkhomeactivity.QUESTIONTWO_ID";
	public static final String ISMYHEADIMG = "com.solrenix.newapp.yaopkhomeactivity.ISMYHEADIMG";
	public static final String ISMYNAME = "com.solrenix.newapp.yaopkhomeactivity.ISMYNAME";
	public static final String ISMYLEVEL = "com.solrenix.newapp.yaopkhomeactivity.ISMYLEVEL";
	public static final String ISMYADDRS = "com.solrenix.newapp.yaopkhomeactivity.ISMYADDRS";
	public static final String ISOTHERHEADIMG = "com.solrenix.newapp.yaopkhomeactivity.ISOTHERHEADIMG";
	public static final String ISOTHERNAME = "com.solrenix.newapp.yaopkhomeactivity.ISOTHERNAME";
	public static final String ISOTHERLEVEL = "com.solrenix.newapp.yaopkhomeactivity.ISOTHERLEVEL";
	public static final String ISOTHERADDRS = "com.solrenix.newapp.yaopkhomeactivity.ISOTHERADDRS";
	public static final String TARGET_ID = "com.solrenix.newapp.yaopkhomeactivity.TARGET_ID";
	public static final String ISMEMBERID = "com.solrenix.newapp.yaopkhomeactivity.ISMEMBERID";
	public static final String ISPKID = "com.solrenix.newapp.yaopkhomeactivity.ISPKID";
	public static final String ISTITLEDETAILS = "com.solrenix.newapp.yaopkhomeactivity.ISTITLEDETAILS";
	public static final String ISTESTDETAILS = "com.solrenix.newapp.yaopkhomeactivity.ISTESTDETAILS";
	// PKActivity 读取的自己的总经验
	private static final String ISONEDENGJISHU = "com.solrenix.newapp.yaopkendactivity.ISONEDENGJISHU";
	/**
	 * Base URL; each request here appends an action name and its query or body.
	 */
	public static final String PKURL = "http://api.pkgame.example/wap/pk.php?action=";

	/**
	 * Both question ids stay "0" when the intent leaves them out or passes an empty string.
	 */
	private String mQuestionId = "0";
	private String mQuestionTwoId = "0";
	private String mUserName = "";
	private String mVersion = "";
	/**
	 * Filled from the CONNECT message; it identifies this socket to the server in both join and
	 * getPkinfo.
	 */
	private String mClientId = "";
	/**
	 * Profile fields are kept as strings. The object starts empty, so optString reads return empty
	 * text until a profile is loaded.
	 */
	private JSONObject mMyInfo = new JSONObject();
	private MyWebSocket mSocket;
	/**
	 * Set just before PKActivity starts. It stops later socket messages from being handled and
	 * keeps onDestroy from closing the socket.
	 */
	private boolean mStarted = false;
	private TextView mStateText;
	private YaoPkHomeDialog mDialog;

	// 接收 MyWebSocket 的消息：connect、begin、error、断开
	private Handler mSocketHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Messages can still arrive after finish or after the round has started, so both cases
			// are dropped here.
			if (isFinishing() || mStarted) {
				return;
			}
			switch (msg.what) {
			case MyWebSocket.CONNECT:
				// CONNECT carries the client id as msg.obj, and join needs it.
				mClientId = (String) msg.obj;
				joinMatch();
				break;
			case MyWebSocket.BEGIN:
				mStateText.setText("匹配成功，正在出题…");
				getPkInfo();
				break;
			case MyWebSocket.ERROR:
				mStateText.setText((String) msg.obj);
				break;
			case MyWebSocket.CLOSE:
			case MyWebSocket.HOME_CLOSE:
				mStateText.setText("连接已断开");
				// The dialog is created once and shown again on any later disconnect.
				if (mDialog == null) {
					mDialog = new YaoPkHomeDialog(YaoPKHomeActivity.this, R.style.MyDialog);
				}
				mDialog.show();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_yaopk_home);
		if (!TextUtils.isEmpty(getIntent().getStringExtra(QUESTIONONE_ID))) {
			mQuestionId = getIntent().getStringExtra(QUESTIONONE_ID);
		}
		if (!TextUtils.isEmpty(getIntent().getStringExtra(QUESTIONTWO_ID))) {
			mQuestionTwoId = getIntent().getStringExtra(QUESTIONTWO_ID);
		}
		// The user id is sent as member_phone and the app version as version in the profile query.
		mUserName = Utils.getUserId(getApplicationContext());
		mVersion = Utils.getVersion(getApplicationContext());
		mStateText = (TextView) findViewById(R.id.pk_state_text);
		OnClickListener close = new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		};
		findViewById(R.id.arrowView).setOnClickListener(close);
		findViewById(R.id.pk_cancel_button).setOnClickListener(close);

		// 先显示上次保存的个人 PK 信息，再从服务器更新
		try {
			// The cache may be missing or malformed; any failure just skips the early display.
			mMyInfo = new JSONObject(Utils.getContentFromCacheFile("mUserNameYaoPK.json", getApplicationContext()));
			showMyInfo();
		} catch (Exception e) {
		}
		// loadMyInfo ends in connect on both success and failure, so the socket opens even when no
		// profile could be loaded.
		loadMyInfo();
	}

	private void showMyInfo() {
		((TextView) findViewById(R.id.my_name_text)).setText(mMyInfo.optString("name"));
		((TextView) findViewById(R.id.my_level_text)).setText(mMyInfo.optString("total_level") + "级");
		((TextView) findViewById(R.id.my_addr_text)).setText(mMyInfo.optString("city"));
		String photo = mMyInfo.optString("photo");
		if (!TextUtils.isEmpty(photo)) {
			DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
					.bitmapConfig(Bitmap.Config.RGB_565).build();
			ImageLoader.getInstance().displayImage(UtilsTool.getFinalPicUrl(photo),
					(ImageView) findViewById(R.id.my_head_image), options);
		}
	}

	/**
	 * 个人 PK 信息：name, city, photo, total_level, total_exp, level_detail, member_id，存为 mUserNameYaoPK.json；之后才连接报名
	 */
	private void loadMyInfo() {
		Http.doApiDownloading(PKURL + "getMemberinfo&version=" + mVersion + "&member_phone=" + mUserName,
				"yaopkmember.json", this, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject j = new JSONObject(responseInfo.result);
							JSONObject info = new JSONObject();
							// Only these keys are copied, each as a string. Missing keys stay
							// absent, so later optString reads give empty text.
							String[] keys = { "name", "city", "photo", "total_level", "total_exp", "level_detail", "member_id" };
							for (String key : keys) {
								if (j.has(key)) {
									info.put(key, j.getString(key));
								}
							}
							mMyInfo = info;
							// Saved so that the next visit can show the profile before the network
							// answers.
							Utils.saveStringToCacheFile(info.toString(), "mUserNameYaoPK.json", getApplicationContext());
							showMyInfo();
						} catch (Exception e) {
						}
						// Also reached after a parse error, so matching continues with whatever
						// profile is held.
						connect();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						connect();
					}
				});
	}

	private void connect() {
		// The handler is installed on the shared socket class before connecting, so the first
		// CONNECT message reaches this activity.
		MyWebSocket.mSocketHandler = mSocketHandler;
		// A shared instance is returned, so a repeat visit may reach a socket that is already
		// connected.
		mSocket = MyWebSocket.getInstance(UtilsTool.applicationContext);
		try {
			mSocket.connect();
		} catch (IllegalStateException e) {
			// 同一个连接只能 connect 一次
		}
	}

	// 握手成功后用 client_id 报名，服务器凑齐两人后推送 begin
	private void joinMatch() {
		mStateText.setText("正在匹配对手…");
		RequestParams params = new RequestParams();
		params.addBodyParameter("client_id", mClientId);
		// member_id is empty here if the profile never loaded.
		params.addBodyParameter("member_id", mMyInfo.optString("member_id"));
		params.addBodyParameter("question_id", mQuestionId);
		params.addBodyParameter("questiontwo_id", mQuestionTwoId);
		// The success body is ignored; the round starts only when the socket later delivers BEGIN.
		Http.doPost(PKURL + "join", params, this, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// A failure only shows the message, and the screen keeps waiting.
				mStateText.setText(msg);
			}
		});
	}

	/**
	 * 对局信息：{pk_id, target:{member_id, name, photo, total_level, city}, detail:[5 道题]}
	 */
	private void getPkInfo() {
		Http.doGet(PKURL + "getPkinfo&client_id=" + mClientId, null, this, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					// A missing target or pk_id throws into the catch and shows the failure text;
					// other missing fields become empty extras.
					JSONObject target = json.getJSONObject("target");
					Intent it = new Intent(YaoPKHomeActivity.this, PKActivity.class);
					it.putExtra(ISMYHEADIMG, picUrl(mMyInfo.optString("photo")));
					it.putExtra(ISMYNAME, mMyInfo.optString("name"));
					it.putExtra(ISMYLEVEL, mMyInfo.optString("total_level"));
					it.putExtra(ISMYADDRS, mMyInfo.optString("city"));
					it.putExtra(ISOTHERHEADIMG, picUrl(target.optString("photo")));
					it.putExtra(ISOTHERNAME, target.optString("name"));
					it.putExtra(ISOTHERLEVEL, target.optString("total_level"));
					it.putExtra(ISOTHERADDRS, target.optString("city"));
					it.putExtra(TARGET_ID, target.optString("member_id"));
					it.putExtra(ISMEMBERID, mMyInfo.optString("member_id"));
					it.putExtra(ISPKID, json.getString("pk_id"));
					it.putExtra(QUESTIONONE_ID, mQuestionId);
					it.putExtra(QUESTIONTWO_ID, mQuestionTwoId);
					it.putExtra(ISTITLEDETAILS, mMyInfo.toString());
					// The whole raw response is forwarded, including the question detail, for
					// PKActivity to read.
					it.putExtra(ISTESTDETAILS, responseInfo.result);
					// Falls back to "0" when the profile has no total_exp.
					it.putExtra(ISONEDENGJISHU, mMyInfo.optString("total_exp", "0"));
					// Set before startActivity and finish, so the onDestroy that follows leaves
					// the socket open.
					mStarted = true;
					startActivity(it);
					finish();
				} catch (Exception e) {
					mStateText.setText("出题失败");
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				mStateText.setText(msg);
			}
		});
	}

	private static String picUrl(String photo) {
		// An empty photo stays empty instead of being turned into a URL.
		return TextUtils.isEmpty(photo) ? "" : UtilsTool.getFinalPicUrl(photo);
	}

	@Override
	protected void onDestroy() {
		// 没进入对局就离开时断开连接，服务器随之取消匹配
		if (!mStarted && mSocket != null) {
			mSocket.close();
		}
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
		// Drops any socket messages still queued, so none reach this destroyed screen.
		mSocketHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
