/*
 * Sends API requests and downloads through one shared client, checking each response body for a
 * server status before passing it to the caller's callback. Relative paths get a fixed base
 * address, and the member phone and app version are added as body or query parameters. Each
 * handler is added to the activity's httpHandlers list when the activity is one of three network
 * activity types. LoginUtil posts the credentials, saves the user's profile and preferences, then
 * runs a chain of cache downloads, each started by the previous one's success; the last one calls
 * the caller's onSuccess, and any failure ends the chain at the caller's onFailure.
 */
package com.pellenia.tool;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;
import com.umeng.comm.core.CommunitySDK;
import com.umeng.comm.core.beans.CommUser;
import com.umeng.comm.core.impl.CommunityFactory;
import com.umeng.comm.core.login.LoginListener;
import com.pellenia.NetworkActionBarActivity;
import com.pellenia.NetworkActivity;
import com.pellenia.NetworkFragmentActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends HttpUtils so the instance methods can call the inherited send and download.
 */
public class Http extends HttpUtils {

	/**
	 * The status string that means success; it is compared with the value getErrorOfReponseString
	 * extracts from a body.
	 */
	public static final String RESULT_SUCCESS = "1";

	private static final String PARAM_VERSION = "version";  //$NON-NLS-1$
	private static final String PARAM_MEMBER_PHONE = "member_phone"; //$NON-NLS-1$
	public static final String URL_PREFIX_HTTP = "http"; //$NON-NLS-1$
	/**
	 * The raw body is written to the target path plus this suffix, and is copied to the real
	 * target only when its status is success.
	 */
	public static final String DOWNLOAD_SUFFIX = "_download";

	/**
	 * Replaces the message on every transport failure, and is the status given to any non-JSON
	 * body other than "1".
	 */
	private static final String MSG_NETWORK_ERROR = "网络错误";

	private static Http http = null;

	/**
	 * Lazily creates the single instance; synchronized so that concurrent first calls still create
	 * only one.
	 */
	public synchronized static Http getInstance() {
		if (http == null) {
			http = new Http();
		}
		return http;
	}

	/**
	 * The callback gets the downloaded file's text as a String result, not the File.
	 */
	public static HttpHandler<File> doApiDownloading(String url, final String target, Activity activity, RequestCallBack<String> callBack) {
		return Http.getInstance().apiDownload(url, target, activity, callBack);
	}



	/**
	 * Unlike doApiDownloading, the downloaded body is not checked for a status here.
	 */
	public static HttpHandler<File> doDownloading(String url, String target, Activity activity, RequestCallBack<File> callBack) {
		HttpHandler<File> handler = Http.getInstance().download(url, target, callBack);
		addHandlerToActivity(handler, activity);
		return handler;
	}

	/**
	 * This overload always adds both the member phone and the version.
	 */
	public static HttpHandler<String> doPost(String url, RequestParams params, Activity activity, RequestCallBack<String> callBack) {
		return Http.doRequest(HttpRequest.HttpMethod.POST, url, params, true, true, activity, callBack);
	}

	public static HttpHandler<String> doPost(String url, RequestParams params, Boolean isAddMemberPhone, Boolean isAddVersion, Activity activity, RequestCallBack<String> callBack) {
		return Http.doRequest(HttpRequest.HttpMethod.POST, url, params, isAddMemberPhone, isAddVersion, activity, callBack);
	}

	public static HttpHandler<String> doGet(String url, RequestParams params, Activity activity, RequestCallBack<String> callBack) {
		return Http.doRequest(HttpRequest.HttpMethod.GET, url, params, true, true, activity, callBack);
	}

	public static HttpHandler<String> doGet(String url, RequestParams params, Boolean isAddMemberPhone, Boolean isAddVersion, Activity activity, RequestCallBack<String> callBack) {
		return Http.doRequest(HttpRequest.HttpMethod.GET, url, params, isAddMemberPhone, isAddVersion, activity, callBack);
	}

	/**
	 * Shared by every doGet and doPost: it normalises the URL, adds the extras, sends, and turns a
	 * body with a non-success status into a failure.
	 */
	private static HttpHandler<String> doRequest(HttpRequest.HttpMethod method, String url,
			RequestParams params, Boolean isAddMemberPhone, Boolean isAddVersion, Activity activity,
			final RequestCallBack<String> callback) {
		// Any URL starting with "http" (https included) is kept as is; a path such as
		// "wap/login.php?action=login" gets the base prefixed.
		if (!url.startsWith("http://api.community.example/") && !url.startsWith(URL_PREFIX_HTTP)) {
			url = "http://api.community.example/" + url;
		}
		if (params == null) {
			params = new RequestParams();
		}
		// The Boolean flags are unboxed here, so they must not be null.
		if (isAddMemberPhone) {
			params.addBodyParameter(PARAM_MEMBER_PHONE, UtilsTool.getUserId(UtilsTool.applicationContext));
		}
		if (isAddVersion) {
			params.addBodyParameter(PARAM_VERSION, UtilsTool.getVersion(UtilsTool.applicationContext));
		}
		HttpHandler<String> handler = Http.getInstance().send(method, url, params, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				if (callback != null) {
					callback.onStart();
				}
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				if (callback != null) {
					callback.onLoading(total, current, isUploading);
				}
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// A body such as {"state":"2"} yields "2", which reaches the caller as the msg of
				// onFailure with a new HttpException; only "1" reaches onSuccess.
				String error = getErrorOfReponseString(responseInfo.result);
				if (error.equals(Http.RESULT_SUCCESS)) {
					if (callback != null) {
						callback.onSuccess(responseInfo);
					}
				} else if (callback != null) {
					callback.onFailure(new HttpException(), error);
				}


			}

			// The library's message is replaced by the fixed network-error text, but the original
			// exception is passed on.
			@Override
			public void onFailure(HttpException error, String msg) {
				if (callback != null) {
					callback.onFailure(error, MSG_NETWORK_ERROR);
				}
			}
		});
		addHandlerToActivity(handler, activity);
		return handler;
	}

	/**
	 * Downloads an API response into a .json cache file and hands its text to callBack, which must
	 * not be null because every event calls it directly.
	 */
	@SuppressLint("DefaultLocale")
	public HttpHandler<File> apiDownload(String url, String target, Activity activity, final RequestCallBack<String> callBack) {
		if (!url.startsWith("http://api.community.example/") && !url.startsWith(URL_PREFIX_HTTP)) {
			url = "http://api.community.example/" + url;
		}

		// 追加 member_phone 和 version 参数
		url = getUrlWithExtras(url);

		// The check ignores case: "icon" becomes "icon.json", while "ICON.JSON" is left unchanged.
		if (!target.toLowerCase().endsWith(".json")) {
			target += ".json";
		}

		// Targets outside the app's files directory are mapped through getCacheFileName; full
		// paths already inside it are kept.
		if (!target.startsWith(UtilsTool.applicationContext.getFilesDir().getAbsolutePath())) {
			target = UtilsTool.getCacheFileName(target, UtilsTool.applicationContext);
		}

		final String targetString = target;
		HttpHandler<File> handler = super.download(url, target + Http.DOWNLOAD_SUFFIX, false, true, new RequestCallBack<File>() {

			@Override
			public void onStart() {
				callBack.onStart();
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				callBack.onLoading(total, current, isUploading);
			}

			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
				File f = responseInfo.result;
				// The body is read back from the suffixed temporary file before it is classified.
				String content = UtilsTool.getContentFromFile(f.getAbsolutePath());
				String error = getErrorOfReponseString(content);
				if (error.equals(Http.RESULT_SUCCESS)) {
					// The real target is written only on success, so a failed response leaves any
					// earlier cached copy untouched.
					UtilsTool.saveContentToFile(content, targetString);

					responseInfo.result = new File(targetString);
					// The caller gets a new String response that carries the file content and the
					// cache flag.
					ResponseInfo<String> responseInfo2 = new ResponseInfo<String>(null, content, responseInfo.resultFormCache);

					callBack.onSuccess(responseInfo2);
				} else {
					callBack.onFailure(new HttpException(), error);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				callBack.onFailure(error, MSG_NETWORK_ERROR);
			}
		});

		addHandlerToActivity(handler, activity);

		return handler;
	}

	@Override
	public HttpHandler<File> download(String url, String target, RequestCallBack<File> callback) {
		if (!url.startsWith(URL_PREFIX_HTTP)) {
			url += Http.URL_PREFIX_HTTP;
		}
		return super.download(url, target, false, true, callback);
	}

	/**
	 * For example, "wap/w.php?action=indexfirst" becomes
	 * "...?action=indexfirst&member_phone=<id>&version=<v>", with the values inserted unencoded.
	 */
	public static String getUrlWithExtras(String url) {
		url = getUrlWithParam(PARAM_MEMBER_PHONE, UtilsTool.getUserId(UtilsTool.applicationContext), url);
		url = getUrlWithParam(PARAM_VERSION, UtilsTool.getVersion(UtilsTool.applicationContext), url);
		return url;
	}

	private static String getUrlWithParam(String paramName, String paramValue, String url) {
		// This is a plain substring test, so a URL that already holds "member_phone=" (as the
		// channel-list step builds) does not get it a second time.
		if (!url.contains(paramName + "=")) { //$NON-NLS-1$
			if (url.contains("?")) { //$NON-NLS-1$
				url = String.format("%1$s&%2$s=%3$s", url, paramName, paramValue); //$NON-NLS-1$
			} else {
				url = String.format("%1$s?%2$s=%3$s", url, paramName, paramValue); //$NON-NLS-1$
			}
		}
		return url;
	}

	/**
	 * For JSON, the status is the string value of the first key found among result, state and
	 * status; JSON with none of them, or a parse error, counts as success "1". For example,
	 * {"status":"3"} gives "3" and {"data":[]} gives "1". A non-JSON body counts as success only
	 * if it is exactly "1".
	 */
	private static String getErrorOfReponseString(String response) {
		String error = RESULT_SUCCESS;
		String errorStr = MSG_NETWORK_ERROR;
		if (UtilsTool.isJSON(response)) {
			error = RESULT_SUCCESS;
			try {
				JSONObject json = new JSONObject(response);
				if(json.has("result")) {
					error = json.getString("result");
				} else if(json.has("state")) {
					error = json.getString("state");
				} else if(json.has("status")) {
					error = json.getString("status");
				}
			} catch (JSONException e) {
			}
		} else if (response.equals(RESULT_SUCCESS)) {
			error = RESULT_SUCCESS;
		} else {
			error = errorStr;
		}
		return error;
	}

	/**
	 * The handler is not tracked when the activity is null or of any other type, because
	 * instanceof is false in both cases.
	 */
	private static void addHandlerToActivity(HttpHandler<?> httpHandler, Activity activity) {
		if (activity instanceof NetworkActivity) {
			NetworkActivity a = (NetworkActivity) activity;
			a.httpHandlers.add(httpHandler);
		} else if (activity instanceof NetworkFragmentActivity) {
			NetworkFragmentActivity a = (NetworkFragmentActivity) activity;
			a.httpHandlers.add(httpHandler);
		} else if (activity instanceof NetworkActionBarActivity) {
			NetworkActionBarActivity a = (NetworkActionBarActivity) activity;
			a.httpHandlers.add(httpHandler);
		}
	}


	/**
	 * Holds one login's state across the chained callbacks; calling doLogin again overwrites the
	 * fields that the running chain reads.
	 */
	public static class LoginUtil {

		// 登录成功后依次下载会员信息、活动、通知、图标、频道列表和首页文章
		public void doLogin(String phone, String password, Activity activity, final RequestCallBack<String> callBack) {
			// Stored in fields because the later download steps and cancel read them after this
			// method returns.
			this.mMemberPhone = phone;
			this.mPassword = password;
			this.mCallBack = callBack;
			this.mActivity = activity;

			RequestParams params = new RequestParams();
			params.addBodyParameter("member_mail", phone);  //$NON-NLS-1$
			params.addBodyParameter("member_password", password);  //$NON-NLS-1$
			// This onSuccess runs only when doPost found a success status, which it looks for in
			// "result" before "state".
			mPostHandler = Http.doPost("wap/login.php?action=login", params, mActivity, //$NON-NLS-1$
					new RequestCallBack<String>() {

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
							String content = responseInfo.result;
							try {
								JSONObject object = new JSONObject(content);
								// getString throws JSONException when a key is missing; the catch
								// then skips the profile save and the SDK login, but the chain
								// below still runs.
								if (object.getString("state").equals("1")) {  //$NON-NLS-1$
									//把usename和touxiang写入一个文件
									String username = "{\"name\":\"" + object.getString("nickname") + "\",\"photo\":\""+ object.getString("avatar") + "\"}";
									// Saves the nickname and avatar as a small JSON object in the
									// mUserName.json cache file.
									UtilsTool.saveContentToFile(username + "",
											UtilsTool.getCacheFileName("mUserName.json", UtilsTool.applicationContext));
									LoginData(object.getString("nickname"), object.getString("avatar"));
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}

							// Runs whether or not the inner state check passed, so the preferences
							// are saved and the downloads start in either case.
							saveUserInfoToSharedPreferences();
							startMemberInfoDownload();
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					// Status codes 2 and 3 are logged as a failed-login analytics event and
					// replaced by the wrong-password and not-registered messages; any other msg,
					// the network-error text included, passes through unchanged.
					if (msg.equals("2")) {  //$NON-NLS-1$
						MobclickAgent.onEvent(mActivity, "LoginInfo", "0");
						msg = "密码错误";  //$NON-NLS-1$
					} else if (msg.equals("3")) {  //$NON-NLS-1$
						MobclickAgent.onEvent(mActivity, "LoginInfo", "0");
						msg = "用户没有注册";  //$NON-NLS-1$
					}
					mCallBack.onFailure(error, msg);
				}
			});
		}

		/**
		 * Creates the directory, then writes the text as UTF-8 bytes; each exception is printed
		 * and swallowed, and the stream is flushed and closed in finally.
		 */
		private void saveText(String jsonStringWithUTF8, String filepath,
				String filename) {
			String filePath = filepath + "/" + filename;
			FileOutputStream fileOutputStream = null;

			File sddir = new File(filepath);
			sddir.mkdirs();
			try {
				fileOutputStream = new FileOutputStream(new File(filePath));
				byte[] jsonByte = new String(jsonStringWithUTF8)
						.getBytes("UTF-8");
				fileOutputStream.write(jsonByte);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (fileOutputStream != null) {
					try {
						fileOutputStream.flush();
					} catch (IOException e) {
						e.printStackTrace();
					}
					try {
						fileOutputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}

		// 利用登录信息调用sdk登录
		final void LoginData(String mNackName, String mAvatar) {
			// The name falls back to the phone when the nickname is empty or the text "null", and
			// the icon falls back to a fixed default avatar; the id and customField are always the
			// phone. The listener does nothing, so the result of this SDK login never reaches
			// mCallBack.
			CommunitySDK commSdk = CommunityFactory
					.getCommSDK(UtilsTool.applicationContext);
			CommUser selfAccount = new CommUser();
			if (mNackName.equals("") || TextUtils.isEmpty(mNackName)
					|| mNackName.equals("null")) {
				selfAccount.name = mMemberPhone;
			} else {
				selfAccount.name = mNackName;
			}

			selfAccount.id = mMemberPhone;
			if (mAvatar.equals("") || TextUtils.isEmpty(mAvatar)
					|| mAvatar.equals("null")) {
				selfAccount.iconUrl = "http://www.community.example//avatar/uploads/avatar.gif";
			} else {
				selfAccount.iconUrl = mAvatar;
			}

			selfAccount.customField = mMemberPhone;

			commSdk.loginToUmengServerBySelfAccount(
					UtilsTool.applicationContext, selfAccount,
					new LoginListener() {
						@Override
						public void onStart() {
							// 登录到友盟服务器开始
						}

						@Override
						public void onComplete(int stCode, CommUser userInfo) {
							// 友盟服务端登录返回
						}
					});

		}

		//For the future canceling
		public HttpHandler<String> mPostHandler;
		/**
		 * Each chain step overwrites this handler, so it always holds only the step now running.
		 */
		public HttpHandler<File> mApiHandler;

		Activity mActivity;
		RequestCallBack<String> mCallBack;
		private String mMemberPhone;
		private String mPassword;

		/**
		 * Stops the login post and the current download step; steps that have already finished are
		 * not undone.
		 */
		public void cancel() {
			if (mPostHandler != null) {
				mPostHandler.cancel();
			}

			if (mApiHandler != null) {
				mApiHandler.cancel();
			}
		}

		/**
		 * First link of the chain: member info, activity, notification, icon, channel list,
		 * first-page articles, then the caller's onSuccess. Each step writes its own cache file,
		 * the first one named after the phone.
		 */
		final void startMemberInfoDownload() {
			mApiHandler = Http.doApiDownloading("wap/w.php?action=get_memberinfo", 
					mMemberPhone + ".json", mActivity, new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							startActivityInfoDownload();
						}

						@Override
						public void onFailure(HttpException error, String errorMsg) {
							mCallBack.onFailure(error, errorMsg);
						}
					});
		}

		final void startActivityInfoDownload() {
			mApiHandler = Http.doApiDownloading("wap/w.php?action=indexfirst", 
					"activity.json", mActivity, new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							startNotificationDownload();
						}

						@Override
						public void onFailure(HttpException error, String errorMsg) {
							mCallBack.onFailure(error, errorMsg);
						}
					});
		}

		final void startNotificationDownload() {
			mApiHandler = Http.doApiDownloading("wap/w.php?action=indexsecond", "notification.json", 
					mActivity, new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							startButtonIconDownload();
						}

						@Override
						public void onFailure(HttpException error, String errorMsg) {
							mCallBack.onFailure(error, errorMsg);
						}
					});
		}

		final void startButtonIconDownload() {
			mApiHandler = Http.doApiDownloading("wap/w.php?action=dingbu", "icon.json", 
					mActivity, new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							// 获取我的频道列表
							startDiseaseChannelDownload2();
						}

						@Override
						public void onFailure(HttpException error, String errorMsg) {
							mCallBack.onFailure(error, errorMsg);
						}
					});
		}

		/**
		 * Last step: its response, the article list text, is what the caller's onSuccess receives.
		 */
		final void startFirstPageArticlesDownload() {
			mApiHandler = Http.doApiDownloading("wap/w.php?action=xueyaonew&last_content_time=0", "mainlistdownload1.json", 
					mActivity, new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							mCallBack.onSuccess(responseInfo);
						}

						@Override
						public void onFailure(HttpException error, String errorMsg) {
							mCallBack.onFailure(error, errorMsg);
						}
					});
		}

		/**
		 * Leads on to startBrandChannelDownload, whose success ends with the caller's onSuccess.
		 */
		private void startDiseaseChannelDownload() {
			mApiHandler = Http.doApiDownloading("wap/w.php?action=actlistsecond&cat=134", "disease.json", 
					mActivity, new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							startBrandChannelDownload();
						}

						@Override
						public void onFailure(HttpException error, String errorMsg) {
							mCallBack.onFailure(error, errorMsg);
						}
					});
		}


		final void startDiseaseChannelDownload2() {
			// member_phone is already in this URL, so getUrlWithExtras adds only the version.
			mApiHandler = Http.doApiDownloading("wap/w.php?action=pindaolist&member_phone=" + mMemberPhone,
					"diseasedownload.json", mActivity, new RequestCallBack<String>() {

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					startFirstPageArticlesDownload();
				}

				@Override
				public void onFailure(HttpException error, String errorMsg) {
					mCallBack.onFailure(error, errorMsg);
				}
			});
		}


		final void startBrandChannelDownload() {
			mApiHandler = Http.doApiDownloading("wap/w.php?action=actlistsecond&cat=187", "brand.json", 
					mActivity, new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							mCallBack.onSuccess(responseInfo);
						}

						@Override
						public void onFailure(HttpException error, String errorMsg) {
							mCallBack.onFailure(error, errorMsg);
						}
					});
		}

		/**
		 * Logs a successful-login analytics event, then stores the phone, the password and three
		 * fixed "1" flags in the private "userid" preferences; commit writes them synchronously.
		 */
		final void saveUserInfoToSharedPreferences() {
			MobclickAgent.onEvent(mActivity, "LoginInfo","1");
			SharedPreferences settings = UtilsTool.applicationContext.getSharedPreferences("userid", Activity.MODE_PRIVATE);  //$NON-NLS-1$
			SharedPreferences.Editor prefsPrivateEditor = settings.edit();
			prefsPrivateEditor.putString("userid", mMemberPhone);  //$NON-NLS-1$
			prefsPrivateEditor.putString("member_id", "1");  //$NON-NLS-1$  //$NON-NLS-2$
			prefsPrivateEditor.putString("userpwd", mPassword);  //$NON-NLS-1$
			prefsPrivateEditor.putString("ischeck", "1");  //$NON-NLS-1$  //$NON-NLS-2$
			prefsPrivateEditor.putString("first_enter_up", "1");  //$NON-NLS-1$  //$NON-NLS-2$
			prefsPrivateEditor.commit();
		}

	}

}
