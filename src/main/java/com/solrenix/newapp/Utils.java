/*
 * Static helpers for an Android app, grouped around a few shared stores: text and JSON files under
 * the app's files directory, the SharedPreferences groups "userid", "marksp" and
 * "ImagePageActivity", and a private directory for update packages. Cache-file helpers route names
 * through getCacheFileName and read back through getContentFromFile, so the user profile
 * (<userid>.json) and cached articles share one path scheme. getUserLevel reads that profile, and
 * getFinalUrl compares the result with an article's level. downloadHead(Context) fetches a JSON
 * reply, json() records its logo and splash addresses, and the two download methods compare each
 * address with the previously stored one before fetching. The remaining helpers build WebActivity
 * intents, format dates, sizes, points and levels, scale bitmaps and handle photo picking.
 */
package com.solrenix.newapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.pellenia.tool.Http;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

	/**
	 * Request path ending in a parameter; downloadHead(Context) appends the stored user id to it
	 * after a base address.
	 */
	public final static String CUSTOMER = "w.php?action=get_customer_pics&member_phone=";

	/**
	 * getFinalUrl compares these levels numerically, so their order matters: a user at or above an
	 * article's threshold passes. For example, level 6 can read pharmacist content but not content
	 * at level 7.
	 */
	public static final int LEVEL_INTERN = 0;
	public static final int LEVEL_NORMAL = 1;
	public static final int LEVEL_PHARMACIST = 6;
	public static final int LEVEL_LICENSED_PHARMACIST = 7;

	/**
	 * Filled on the first showSoftKeyboard call and reused for every later call, across
	 * activities.
	 */
	private static InputMethodManager imeManager = null;
	public Activity mActivity;

	/**
	 * getApkFileName joins these around a version name, e.g. "2.1" gives solrenix_2.1.apk.
	 */
	private final static String APK_NAME_HEAD = "solrenix_";
	private final static String APK_NAME_FOOT = ".apk";

	/**
	 * Name of the private app directory returned by getPublicFileName through Context.getDir.
	 */
	private static final String APK_DIR = "downloadAPK";

	/**
	 * getFinalPointString returns this for non-positive points, and
	 * changePointTextviewByDeltaPoint hides the view when it sees it.
	 */
	public static final String STRING_NO_POINT = "";

	public Utils(Activity mActivity) {
		this.mActivity = mActivity;
	}

	// 验证网络状态
	public static boolean isNetworkAvailable(Context context) {
		// 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
		try {
			// Any exception from the service lookup is caught below and reported as no network.
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm == null) {
				return false;
			} else {
				// 获取网络连接管理的对象
				NetworkInfo info = cm.getActiveNetworkInfo();
				// Both connected and available must hold, so a network that is available but still
				// connecting counts as offline.
				if (info != null && info.isConnected() && info.isAvailable()) {
					// 判断当前网络是否已经连接
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public static boolean isWifiConnected(Context context) {
		// A null context yields false rather than throwing; the mobile and type checks below
		// behave the same way.
		if (context != null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mWiFiNetworkInfo = mConnectivityManager
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (mWiFiNetworkInfo != null) {
				return mWiFiNetworkInfo.isConnected();
			}
		}
		return false;
	}

	public static boolean isMobileConnected(Context context) {
		if (context != null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mMobileNetworkInfo = mConnectivityManager
					.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if (mMobileNetworkInfo != null) {
				return mMobileNetworkInfo.isConnected();
			}
		}
		return false;
	}

	/**
	 * Returns one of the ConnectivityManager TYPE_ constants, such as TYPE_WIFI, or -1 when there
	 * is no context or no available active network; only isAvailable is checked here, not
	 * isConnected.
	 */
	public static int getConnectedType(Context context) {
		if (context != null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager
					.getActiveNetworkInfo();
			if (mNetworkInfo != null && mNetworkInfo.isAvailable()) {
				return mNetworkInfo.getType();
			}
		}
		return -1;
	}

	public static String getCacheFileName(String filename, Context mContext) {
		String cacheDir = mContext.getFilesDir().getAbsolutePath();

		// A leading slash is not doubled: "a.json" and "/a.json" both map to <filesDir>/a.json.
		return filename.startsWith("/") ? cacheDir + filename : cacheDir + "/"
				+ filename;
	}

	/* 保存文件 */
	public static Boolean saveContentToFile(String content, String filename) {
		// Any failure returns false, including a bare file name, where getParentFile gives null
		// and mkdirs throws.
		Boolean b = false;
		try {
			File f = new File(filename);
			// Missing parent directories are created first so createNewFile can succeed; an
			// existing file is overwritten, not appended to.
			if (!f.exists()) {
				f.getParentFile().mkdirs();
				f.createNewFile();
			}
			FileOutputStream ofile = new FileOutputStream(f);
			try {
				// Encodes with the default charset while getContentFromFile decodes as UTF-8; on
				// Android the default is UTF-8, so a round trip matches.
				ofile.write(content.getBytes());
			} finally {
				ofile.close();
			}
			b = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return b;
	}

	/**
	 * Same result rules as saveContentToFile, with filename resolved under the files directory.
	 */
	public static Boolean saveStringToCacheFile(String content, String filename,
			Context mContext) {
		return saveContentToFile(content, getCacheFileName(filename, mContext));
	}

	/* 读取文件 */
	public static String getContentFromFile(String filename) {
		// Stays at its initial value when the file is missing or unreadable, so callers cannot
		// tell a missing file from an empty one.
		String res = "";
		try {
			FileInputStream fin = new FileInputStream(filename);
			try {
				ByteArrayOutputStream bout = new ByteArrayOutputStream();
				byte[] buffer = new byte[8192];
				int n;
				// Reads in 8 KB chunks until end of stream, so the whole file is collected before
				// it is decoded.
				while ((n = fin.read(buffer)) != -1) {
					bout.write(buffer, 0, n);
				}
				res = EncodingUtils.getString(bout.toByteArray(), "UTF-8");
			} finally {
				fin.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

	public static String getContentFromCacheFile(String filename,
			Context mContext) {
		return getContentFromFile(getCacheFileName(filename, mContext));
	}

	/* 保存jSONObject或jsonArray到文件 */
	public static Boolean savejSONToCacheFile(Object JSON, String filename,
			Context mContext) {
		String content;
		try {
			// A wrong type throws ClassCastException and falls through to the JSONArray attempt.
			// Null passes both casts but fails on toString, so null and any other type return
			// false without writing anything.
			JSONObject obj = (JSONObject) JSON;
			content = obj.toString();
		} catch (Exception e) {
			try {
				JSONArray arr = (JSONArray) JSON;
				content = arr.toString();
			} catch (Exception e2) {
				return false;
			}
		}
		return saveContentToFile(content, getCacheFileName(filename, mContext));
	}

	public static JSONObject getJSONObjectFromFile(String filename) {
		JSONObject object = null;
		try {
			// For a missing file getContentFromFile returns its default text, which JSONObject
			// rejects, so the result is null rather than an exception; callers must check for
			// null.
			object = new JSONObject(getContentFromFile(filename));
		} catch (Exception e) {
		}
		return object;
	}

	public static JSONObject getJSONObjectFromCacheFile(String filename,
			Context mContext) {
		return getJSONObjectFromFile(getCacheFileName(filename, mContext));
	}

	public static JSONArray getJSONArrayFromFile(String filename) {
		JSONArray array = null;
		try {
			// Same pattern expecting an array; a file that holds an object also gives null.
			array = new JSONArray(getContentFromFile(filename));
		} catch (Exception e) {
		}
		return array;
	}

	public static JSONArray getJSONArrayFromCacheFile(String filename,
			Context mContext) {
		return getJSONArrayFromFile(getCacheFileName(filename, mContext));
	}

	public static String getUserId(Context mContext) {
		String s = "";
		try {
			// Any failure, such as a null context, leaves the initial value in place.
			s = mContext.getSharedPreferences("userid", Context.MODE_PRIVATE)
					.getString("userid", "");
		} catch (Exception e) {
		}
		return s;
	}

	private static String getUserProfileName(Context mContext) {
		String userId = getUserId(mContext);
		// The profile lives at <filesDir>/<userid>.json; saveUserLevel rewrites it in place.
		return getCacheFileName(userId + ".json", mContext);
	}

	public static String getUserLevel(Context mContext) {
		// Stays "0" when the profile is missing or lacks member_level: a null object from
		// getJSONObjectFromFile throws inside the try, and the default survives.
		String s = "0";
		try {
			s = getJSONObjectFromFile(getUserProfileName(mContext)).getString(
					"member_level");
		} catch (Exception e) {
		}
		return s;
	}

	public static void saveUserLevel(String level, Context mContext) {
		try {
			// With no profile file json is null and put throws; the exception is swallowed, so
			// nothing is written.
			JSONObject json = getJSONObjectFromFile(getUserProfileName(mContext));
			json.put("member_level", level);
			saveContentToFile(json.toString(), getUserProfileName(mContext));
		} catch (Exception e) {
		}
	}

	public static void changePointTextviewByDeltaPoint(TextView pointTextView,
			int deltaPoints) {
		// Example: text "+10" with deltaPoints 3 gives 7 and shows "+7". With deltaPoints 10 the
		// result is 0, which becomes STRING_NO_POINT and hides the view.
		int point = getPointFromPointText(pointTextView.getText().toString())
				- deltaPoints;
		String newPoint = getFinalPointString(point);
		pointTextView.setText(newPoint);
		if (newPoint.equals(Utils.STRING_NO_POINT)) {
			pointTextView.setVisibility(View.GONE);
		} else {
			pointTextView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Normalises point text, e.g. "7" becomes "+7" and "-2" becomes STRING_NO_POINT.
	 */
	public static String getFinalPointString(String pointString) {
		int point = getPointFromPointText(pointString);
		return getFinalPointString(point);
	}

	public static String getFinalPointString(int point) {

		// 5 gives "+5"; 0 or -3 give STRING_NO_POINT.
		return point > 0 ? "+" + point : Utils.STRING_NO_POINT;
	}

	public static int getPointFromPointText(String pointText) {
		int i = 0;
		try {
			// Strips one leading plus sign, so "+12" and "12" both give 12; unparsable or null
			// text gives 0.
			i = Integer
					.valueOf(pointText.startsWith("+") ? pointText.substring(1)
							: pointText);
		} catch (Exception e) {
		}
		return i;
	}

	/**
	 * Returns the article's url, or an in-app confirm address when the user's stored level is
	 * below the article's content_level.
	 */
	public static String getFinalUrl(JSONObject articleJSON, Context mContext) {
		String url = "";
		try {
			// Without a url key the initial value is kept, though the level checks below may still
			// replace it.
			if (articleJSON.has("url")) {
				url = articleJSON.getString("url");
			}

			int articleLevel = 0;
			if (articleJSON.has("content_level")) {
				String contentLevel = articleJSON.getString("content_level");
				// A non-numeric content_level throws; the catch then returns whatever url was
				// already read and skips the level checks.
				articleLevel = Integer.valueOf(contentLevel);
			}
			// getUserLevel falls back to "0" when no profile is stored, so such a user ranks below
			// LEVEL_NORMAL.
			int userLevel = Integer.valueOf(getUserLevel(mContext));

			// Checked from the highest level down, so the strictest unmet requirement wins.
			// Article 7 with user 1 gives the lpharmacist address; article 6 with user 1 gives
			// pharmacist; article 1 with user 0 gives userlevel; article 6 with user 6 keeps the
			// original url.
			if (articleLevel >= Utils.LEVEL_LICENSED_PHARMACIST
					&& userLevel < Utils.LEVEL_LICENSED_PHARMACIST) {
				url = "solrenix://lpharmacist/confirm";
			} else if (articleLevel >= Utils.LEVEL_PHARMACIST
					&& userLevel < Utils.LEVEL_PHARMACIST) {
				url = "solrenix://pharmacist/confirm";
			} else if (articleLevel >= Utils.LEVEL_NORMAL
					&& userLevel < Utils.LEVEL_NORMAL) {
				url = "solrenix://userlevel";
			}
		} catch (Exception e) {
		}
		return url;
	}

	public static boolean isJSON(String content) {
		try {
			// A successful object parse returns true at once; only a failure falls through to the
			// array parse.
			new JSONObject(content);
		} catch (JSONException ex) {
			try {
				new JSONArray(content);
			} catch (JSONException ex1) {
				return false;
			}
		}
		return true;
	}

	public static void removeJSONArrayItem(int index, JSONArray json)
			throws Exception {

		if (index >= 0) {
			// Expects JSONArray to declare a List field named values and removes the item from it
			// in place. NoSuchFieldException propagates if that field is absent, while negative or
			// too-large indexes are ignored without error.
			Field valuesField = JSONArray.class.getDeclaredField("values");
			valuesField.setAccessible(true);
			List<Object> values = (List<Object>) valuesField.get(json);
			if (index < values.size()) {
				values.remove(index);
			}
		}
	}

	public static void showToast(String msg, Context mContext) {
		Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
	}

	public static Boolean hasUserInstruction3Shown(Context mContext) {
		// Reads the flag guidesp3 from the marksp preferences; it stays false until
		// setUsesrInstruction3Shown has run.
		SharedPreferences marksp = mContext.getSharedPreferences("marksp",
				Context.MODE_PRIVATE);
		return marksp.getBoolean("guidesp3", false);
	}

	public static void setUsesrInstruction3Shown(Context mContext) {
		SharedPreferences userInfo = mContext.getSharedPreferences("marksp",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsPrivateEditor = userInfo.edit();
		prefsPrivateEditor.putBoolean("guidesp3", true);
		// commit writes synchronously, so a later hasUserInstruction3Shown call already sees true.
		prefsPrivateEditor.commit();
	}

	/* 更新articleJSON中detail第index项的point */
	public static void updatePointOfArticleInJSON(int newPoint,
			JSONObject articleJSON, int index) {
		try {
			// Expects a detail array. A missing key, an out-of-range index or a null articleJSON
			// is caught and printed, leaving the object unchanged.
			JSONArray list = articleJSON.getJSONArray("detail");
			// The point is stored as a string, e.g. 15 becomes "15"; the put on the next line
			// stores the same array instance again.
			list.getJSONObject(index).put("point", Integer.toString(newPoint));
			articleJSON.put("detail", list);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void updateFractionOfArticleInJSON(JSONObject articleJSON,
			int index) {
		try {
			JSONArray list = articleJSON.getJSONArray("detail");
			// fraction is stored as the string "1", not as a number.
			list.getJSONObject(index).put("fraction", "1");
			articleJSON.put("detail", list);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void updatePointOfArticleInCachedFile(int newPoint,
			String filename, int index, Context mContext) {
		// If the cache file is missing or not an object, json is null. The update call then
		// catches its own error and savejSONToCacheFile returns false, so the file is left as it
		// was.
		JSONObject json = getJSONObjectFromCacheFile(filename, mContext);
		updatePointOfArticleInJSON(newPoint, json, index);
		savejSONToCacheFile(json, filename, mContext);
	}

	public static void updateFractionOfArticleInCachedFile(String filename,
			int index, Context mContext) {
		JSONObject json = getJSONObjectFromCacheFile(filename, mContext);
		updateFractionOfArticleInJSON(json, index);
		savejSONToCacheFile(json, filename, mContext);
	}

	/* 获取版本号versionCode */
	public static int getVersionCode(Context context) {
		// Stays 0 when the package lookup fails.
		int i = 0;
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			i = pi.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return i;
	}

	/* 获取版本号versionNamewithoutDot */
	public static String getVersion(Context context) {
		String s;
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			// Dots are removed, e.g. "1.2.3" becomes "123". If the lookup fails, the versionName
			// string resource is returned as it is.
			s = pi.versionName.replace(".", "");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			s = context.getString(R.string.versionName);
		}
		return s;
	}

	public static Bitmap getimage(String srcPath, float sideLength) {
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		/* 开始读入图片，此时把options.inJustDecodeBounds 设回true了 */
		newOpts.inJustDecodeBounds = true;
		// This first pass only fills outWidth and outHeight; no pixels are decoded.
		BitmapFactory.decodeFile(srcPath, newOpts);
		/* 此时返回bm为空 */
		newOpts.inJustDecodeBounds = false;
		int w = newOpts.outWidth;
		int h = newOpts.outHeight;
		/* 高和宽的上限都为sideLength */
		float hh = sideLength;
		float ww = sideLength;
		/* 缩放比。 由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可 */
		int sampleSize = 1;// sampleSize=1表示不缩放
		// Scales by the longer side: a 4000x3000 image with sideLength 800 gives 4000/800 = 5,
		// while a 600x400 image stays at 1. The decoder may round the sample size down to a power
		// of two, so the result can exceed sideLength.
		if (w >= h && w > ww) {// 如果宽度大的话根据宽度固定大小缩放
			sampleSize = (int) (newOpts.outWidth / ww);
		} else if (w < h && h > hh) {// 如果高度高的话根据高度固定大小缩放
			sampleSize = (int) (newOpts.outHeight / hh);
		}
		// Guards against a zero or negative ratio, which a negative sideLength would produce.
		if (sampleSize <= 0)
			sampleSize = 1;
		newOpts.inSampleSize = sampleSize;// 设置缩放比例
		// Null lets the decoder choose the pixel format.
		newOpts.inPreferredConfig = null;
		Bitmap bitmap1;
		/* 重新读入图片，注意这次要把options.inJustDecodeBounds 设为 false */
		try {
			bitmap1 = BitmapFactory.decodeFile(srcPath, newOpts);
		} catch (OutOfMemoryError e) {
			// Retries up to twice after OutOfMemoryError, each time with a sample size one larger;
			// a third failure propagates to the caller. A missing or undecodable file returns
			// null.
			try {
				newOpts.inSampleSize++;
				bitmap1 = BitmapFactory.decodeFile(srcPath, newOpts);
			} catch (OutOfMemoryError e2) {
				newOpts.inSampleSize++;
				bitmap1 = BitmapFactory.decodeFile(srcPath, newOpts);
			}
		}
		return bitmap1;
	}

	public static String getDateString(String dateString) {
		// Input must match yyyy-MM-dd HH:mm:ss; text that fails to parse is returned unchanged.
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
				Locale.CHINA);
		try {
			Date date = df.parse(dateString);

			Date now = new Date(System.currentTimeMillis());
			DateFormat dfHms = new SimpleDateFormat("HH:mm:ss", Locale.CHINA);
			long diff = now.getTime() - date.getTime();
			// Current hour of day (0 to 23), taken from the first two characters of HH:mm:ss. It
			// widens the yesterday and day-before windows so they reach back to calendar midnight.
			String xString = dfHms.format(now).substring(0, 2);
			int hour = Integer.valueOf(xString);
			// With now at 09:00: 8 s ago gives 刚刚, and 90 s gives 2分钟前 (1.5 rounds to 2). 13 h
			// gives 13小时前. A post from yesterday at 08:00 is 25 h ago, under 24+9 h, giving 昨天
			// 08:00:00. One from 23:00 two days ago is 34 h ago, under 48+9 h, giving 前天 23:00:00.
			// Older input is kept, and future times count as 刚刚.
			if (diff <= 10000) {
				dateString = "刚刚";
			} else if (diff < 60000) {
				dateString = Math.round(diff / 1000f) + "秒前";
			} else if (diff < 3600000) {
				dateString = Math.round(diff / 1000f / 60) + "分钟前";
			} else if (diff < 86400000) {
				dateString = Math.round(diff / 1000f / 60 / 60) + "小时前";
			} else if (diff < 86400000 + hour * 60 * 60 * 1000) {
				dateString = "昨天 " + dfHms.format(date);
			} else if (diff < 172800000 + hour * 60 * 60 * 1000) {
				dateString = "前天 " + dfHms.format(date);
			}
		} catch (ParseException e) {
		}
		return dateString;
	}

	public static void showSoftKeyboard(Activity activity, EditText editText) {
		// Focus is requested first so the forced toggle targets this field.
		editText.requestFocus();
		if (imeManager == null) {
			imeManager = (InputMethodManager) activity.getBaseContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
		}
		// toggleSoftInput flips the current state, so calling this while the keyboard is already
		// showing hides it.
		imeManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
	}

	/**
	 * Builds the intent with getNewIntent and starts it without expecting a result.
	 */
	public static void openUrl(Activity activity, String mUrl_ID,
			String mTitle, int mCollectMark, String mMust, String mYXTitle,
			String mYXImage) {
		Intent it = getNewIntent(activity, mUrl_ID, mTitle, mCollectMark,
				mMust, mYXTitle, mYXImage);
		activity.startActivity(it);
	}

	public static void openOtherAppUrl(Activity activity, String mUrl_ID,
			String mTitle, int mCollectMark, String mMust, String mYXTitle,
			String mYXImage, String mAppPackageName) {
		Intent it = getNewAppIntent(activity, mUrl_ID, mTitle, mCollectMark,
				mMust, mYXTitle, mYXImage, mAppPackageName);
		activity.startActivity(it);
	}

	/**
	 * Adds the otherAppkey extra on top of the same six extras that getNewIntent sets, built
	 * inline rather than by calling it.
	 */
	private static Intent getNewAppIntent(Activity activity, String mUrl_ID,
			String mTitle, int mCollectMark, String mMust, String mYXTitle,
			String mYXImage, String mAppPackageName) {
		Intent it = new Intent(activity, WebActivity.class);
		it.putExtra("com.solrenix.app.webactivity.urlid", mUrl_ID);
		it.putExtra("com.solrenix.app.webactivity.titleid", mTitle);
		it.putExtra("com.solrenix.app.webactivity.collect", mCollectMark);
		it.putExtra("com.solrenix.app.webactivity.yxtitleid", mYXTitle);
		it.putExtra("com.solrenix.app.webactivity.yximageid", mYXImage);
		it.putExtra("com.solrenix.app.webactivity.mustid", mMust);
		it.putExtra("com.solrenix.app.webactivity.otherAppkey", mAppPackageName);
		return it;
	}

	public static void openUrlScan(Activity activity, String mUrl_ID,
			String mTitle, int mCollectMark, String mMust, String mYXTitle,
			String mYXImage, String scanCode, int pointScan, int drugidScan,
			int drugPointScan, String data) {
		Intent it = getNewIntentScan(activity, mUrl_ID, mTitle, mCollectMark,
				mMust, mYXTitle, mYXImage, scanCode, pointScan, drugidScan,
				drugPointScan, data);
		// Uses request code 0, the same as openUrlResult, so onActivityResult cannot tell these
		// launches apart by code.
		activity.startActivityForResult(it, 0);
	}

	private static Intent getNewIntentScan(Activity activity, String mUrl_ID,
			String mTitle, int mCollectMark, String mMust, String mYXTitle,
			String mYXImage, String scanCode, int pointScan, int drugidScan,
			int drugPointScan, String data) {
		// Extends the six base extras with the scan code, the point and drug id ints, and a data
		// string.
		Intent it = new Intent(activity, WebActivity.class);
		it.putExtra("com.solrenix.app.webactivity.urlid", mUrl_ID);
		it.putExtra("com.solrenix.app.webactivity.titleid", mTitle);
		it.putExtra("com.solrenix.app.webactivity.collect", mCollectMark);
		it.putExtra("com.solrenix.app.webactivity.yxtitleid", mYXTitle);
		it.putExtra("com.solrenix.app.webactivity.yximageid", mYXImage);
		it.putExtra("com.solrenix.app.webactivity.mustid", mMust);
		it.putExtra("com.solrenix.app.webactivity.scan", scanCode);
		it.putExtra("com.solrenix.app.webactivity.point", pointScan);
		it.putExtra("com.solrenix.app.webactivity.drugid", drugidScan);
		it.putExtra("com.solrenix.app.webactivity.drugpoint", drugPointScan);
		it.putExtra("com.solrenix.app.webactivity.data", data);
		return it;
	}

	public static void openUrlResult(Activity activity, String mUrl_ID,
			String mTitle, int mCollectMark, String mMust, String mYXTitle,
			String mYXImage) {
		Intent it = getNewIntent(activity, mUrl_ID, mTitle, mCollectMark,
				mMust, mYXTitle, mYXImage);
		activity.startActivityForResult(it, 0);
	}

	/**
	 * Starting through the fragment routes the result to the fragment's onActivityResult;
	 * getActivity must be non-null, so call this only while the fragment is attached.
	 */
	public static void openUrlResult(Fragment fragment, String mUrl_ID,
			String mTitle, int mCollectMark, String mMust, String mYXTitle,
			String mYXImage) {
		Activity activity = fragment.getActivity();
		Intent it = getNewIntent(activity, mUrl_ID, mTitle, mCollectMark,
				mMust, mYXTitle, mYXImage);
		fragment.startActivityForResult(it, 0);
	}

	/**
	 * Shared by openUrl and both openUrlResult overloads; mCollectMark is put as an int extra and
	 * the rest as strings.
	 */
	private static Intent getNewIntent(Activity activity, String mUrl_ID,
			String mTitle, int mCollectMark, String mMust, String mYXTitle,
			String mYXImage) {
		Intent it = new Intent(activity, WebActivity.class);
		it.putExtra("com.solrenix.app.webactivity.urlid", mUrl_ID);
		it.putExtra("com.solrenix.app.webactivity.titleid", mTitle);
		it.putExtra("com.solrenix.app.webactivity.collect", mCollectMark);
		it.putExtra("com.solrenix.app.webactivity.yxtitleid", mYXTitle);
		it.putExtra("com.solrenix.app.webactivity.yximageid", mYXImage);
		it.putExtra("com.solrenix.app.webactivity.mustid", mMust);
		return it;
	}

	/**
	 * Downloads url to the external storage root as <timestamp>.jpg using the pattern
	 * yyyy_MM_dd_HH_mm_ss, so calls in different seconds write different files. The handle goes
	 * into handler2, and the callbacks take no action.
	 */
	@SuppressLint("SimpleDateFormat")
	public static void downloadHead(String url, final Activity mActivity) {

		/* 下载地址 */
		String downloadUrl = url;
		Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		/* 本地存放地址 */
		String path = Environment.getExternalStorageDirectory().getPath();
		SimpleDateFormat timeStampFormat = new SimpleDateFormat(
				"yyyy_MM_dd_HH_mm_ss");
		String filename = timeStampFormat.format(new Date());
		handler2 = Http.doDownloading(downloadUrl, path + "/" + filename
				+ ".jpg", mActivity, new RequestCallBack<File>() {
			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
				File result = responseInfo.result;

			}

			@Override
			public void onStart() {
			}

			@Override
			public void onFailure(HttpException error, String msg) {
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}
		});
	}

	/**
	 * Each field keeps the handle of the latest request of one kind and is replaced on the next
	 * call: handler for the profile GET, handler1 for the logo, handler2 for downloadHead(url,
	 * activity), handler3 for the splash.
	 */
	private static HttpHandler handler;
	private static HttpHandler handler1;
	private static HttpHandler handler2;
	private static HttpHandler handler3;
	/**
	 * Shared static state set from each parsed reply in json().
	 */
	public static String logo_url;
	private static String splash_url;

	public static int dip2px(float dpValue, Context mContext) {
		final float scale = mContext.getResources().getDisplayMetrics().density;
		// Adding 0.5 makes the cast round to nearest: 10 dp at density 1.5 gives 15.5, truncated
		// to 15; at density 2.75 it gives 28.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * Requests the logo and splash addresses for the stored user id and passes the reply text to
	 * json(); a failed request does nothing, so the stored addresses stay as they were.
	 */
	public static void downloadHead(final Context mContext) {

		SharedPreferences preref = mContext.getSharedPreferences("userid",
				Context.MODE_PRIVATE);
		final String userid = preref.getString("userid", "");
		// The user id from the userid preferences fills the CUSTOMER parameter.
		String url = "https://api.pharmacy-app.example/wap/" + CUSTOMER + userid;

		handler = Http.doGet(url, null, null, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String response = responseInfo.result;
				json(response, mContext);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
			}
		});

	}

	/**
	 * Both keys are required: a reply missing either throws JSONException, and nothing is stored
	 * or downloaded. If only splash_url is missing, the static logo_url has already been
	 * overwritten.
	 */
	public static void json(String v, Context mContext) {
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(v);
			logo_url = jsonObject.getString("logo_url");
			splash_url = jsonObject.getString("splash_url");
			// The download methods run before the commit below, so each compares its address with
			// the value from the previous reply and skips the download when it is unchanged.
			if (!TextUtils.isEmpty(logo_url)) {
				downLoadlogo_url(logo_url, mContext);
			}
			if (!TextUtils.isEmpty(splash_url)) {
				downLoadSPLASH(splash_url, mContext);
			}
			// New addresses are committed here; if a download later fails, its onFailure removes
			// the key so the next reply counts as new and the download is retried.
			SharedPreferences mySharedPreferences = mContext
					.getSharedPreferences("ImagePageActivity",
							Activity.MODE_PRIVATE);
			SharedPreferences.Editor editor = mySharedPreferences.edit();
			editor.putString("splash_url", splash_url);
			editor.putString("logo_url", logo_url);
			editor.commit();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static void downLoadlogo_url(final String logo_url,
			final Context mContext) {

		String path = mContext.getApplicationContext().getFilesDir()
				.getAbsolutePath();
		SharedPreferences mySharedPreferences = mContext
				.getSharedPreferences("ImagePageActivity", Activity.MODE_PRIVATE);
		String URllogo_url = mySharedPreferences.getString("logo_url", "");
		// The file name is the address itself plus .jpg, so slashes in the address become nested
		// paths; isInsideDir rejects a target whose resolved path leaves the files directory.
		String target = path + "/" + logo_url + ".jpg";
		// The download is skipped when the stored logo_url already equals this address.
		if (!URllogo_url.equals(logo_url) && isInsideDir(path, target)) {
			handler1 = Http.doDownloading(logo_url, target, null,
					new RequestCallBack<File>() {
				@Override
				public void onSuccess(ResponseInfo<File> responseInfo) {

					SharedPreferences mySharedPreferences = mContext
							.getSharedPreferences("ImagePageActivity",
									Activity.MODE_PRIVATE);
					SharedPreferences.Editor editor = mySharedPreferences
							.edit();
					// On success the address is stored again, marking this logo as present for the
					// next comparison.
					editor.putString("logo_url", logo_url);
					editor.commit();
				}

				@Override
				public void onStart() {
				}

				@Override
				public void onLoading(long total, long current,
						boolean isUploading) {
				}

				@Override
				public void onFailure(HttpException error, String msg) {

					// Removing the key makes the next comparison differ, so the logo is fetched
					// again on the next reply.
					mContext.getSharedPreferences("ImagePageActivity",
							Activity.MODE_PRIVATE).edit().remove("logo_url")
							.commit();
				}
			});
		}
	}

	/**
	 * Mirrors downLoadlogo_url for the splash image, comparing against the stored splash_url and
	 * keeping its handle in handler3.
	 */
	public static void downLoadSPLASH(final String splash_url,
			final Context mContext) {
		String path = mContext.getApplicationContext().getFilesDir()
				.getAbsolutePath();
		SharedPreferences mySharedPreferences = mContext
				.getSharedPreferences("ImagePageActivity", Activity.MODE_PRIVATE);
		@SuppressWarnings("unused")
		String URllogo_url = mySharedPreferences.getString("logo_url", "");
		String URlsplash_url = mySharedPreferences.getString("splash_url", "");
		String target = path + "/" + splash_url + ".jpg";

		// Same two guards as the logo download: the address must have changed, and the target must
		// resolve inside the files directory.
		if (!URlsplash_url.equals(splash_url) && isInsideDir(path, target)) {

			handler3 = Http.doDownloading(splash_url, target, null,
					new RequestCallBack<File>() {

				@Override
				public void onSuccess(ResponseInfo<File> responseInfo) {

					SharedPreferences mySharedPreferences = mContext
							.getSharedPreferences("ImagePageActivity",
									Activity.MODE_PRIVATE);
					SharedPreferences.Editor editor = mySharedPreferences
							.edit();
					editor.putString("splash_url", splash_url);
					editor.commit();
				}

				@Override
				public void onStart() {
				}

				@Override
				public void onLoading(long total, long current,
						boolean isUploading) {
				}

				@Override
				public void onFailure(HttpException error, String msg) {

					// Removing splash_url forces a retry on the next reply.
					mContext.getSharedPreferences("ImagePageActivity",
							Activity.MODE_PRIVATE).edit().remove("splash_url")
							.commit();
				}
			});
		}
	}

	/**
	 * Both paths are made canonical, resolving .. segments and symbolic links, before the prefix
	 * check. The separator suffix means the directory itself, or a sibling such as files2 beside
	 * files, does not count as inside. An IOException during resolution counts as outside.
	 */
	private static boolean isInsideDir(String dir, String target) {
		try {
			String base = new File(dir).getCanonicalPath();
			String resolved = new File(target).getCanonicalPath();
			return resolved.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/* APK下载目录 */
	public static File getPublicFileName(Context mContext) {
		// getDir creates the private directory when it is absent, so the same File is returned on
		// every call.
		File cacheDir = mContext.getDir(APK_DIR, Context.MODE_PRIVATE);
		return cacheDir;
	}

	public static String getApkFileName(String versionName) {
		return APK_NAME_HEAD + versionName + APK_NAME_FOOT;
	}

	/* 根据ApkFileName获取本地APK文件大小 */
	public static long getApkFileLocalSize(String fileApkName,
			Context mContext) {
		long fileSize = 0;

		File f = getPublicFileName(mContext);
		if (!f.exists()) {
			f.mkdirs();
		}

		// A missing APK file is created empty, so the size reported for it is then 0.
		File file = new File(f.getPath() + "/" + fileApkName);
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		try {
			fileSize = getFileSize(file);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return fileSize;
	}

	/* 验证最新APK文件是否已经下载到本地,如果已经下载返回true；否则返回false */
	public static boolean isLatestVersionFullyDownloaded(
			String latestVersionName, long apkSize, Context mContext) {
		boolean isDownload = false;

		// Returns true only when a file named getApkFileName(latestVersionName) exists here and
		// its size equals apkSize, so a partial download of that name gives false. A missing
		// directory is created, and false is returned.
		File f = getPublicFileName(mContext);
		if (!f.exists()) {
			f.mkdirs();
		} else {
			File[] subFile = f.listFiles();
			for (int iFileLength = 0; iFileLength < subFile.length; iFileLength++) {
				// 判断是否为文件
				if (subFile[iFileLength].isFile()) {
					String filename = subFile[iFileLength].getName();
					// The first file with the matching name decides the result immediately; files
					// with other names are skipped.
					if (filename.equals(getApkFileName(latestVersionName))) {
						try {
							isDownload = (getFileSize(subFile[iFileLength]) == apkSize) ? true
									: false;

						} catch (Exception e) {
							e.printStackTrace();
						}
						return isDownload;
					} else {
						isDownload = false;
					}
				}

				if (iFileLength == (subFile.length - 1)) {
					isDownload = false;
				}
			}
		}

		return isDownload;
	}

	// 取得文件大小
	private static long getFileSize(File file) throws Exception {
		// Size comes from available() on a freshly opened stream; a missing file is created empty,
		// logged, and 0 is returned.
		long size = 0;
		if (file.exists()) {
			FileInputStream fis = new FileInputStream(file);
			size = fis.available();
			fis.close();
		} else {
			file.createNewFile();
			Log.e("获取文件大小", "文件不存在!");
		}
		return size;
	}

	public static String FormetFileSize(long fileS) {// 转换文件大小
		// The pattern #.00 always prints two decimals and drops a leading zero: 500 gives 500.00B,
		// 1536 gives 1.50K and 0 gives .00B. Each unit is 1024 times the one before.
		DecimalFormat df = new DecimalFormat("#.00");
		String fileSizeString = "";
		if (fileS < 1024) {
			fileSizeString = df.format((double) fileS) + "B";
		} else if (fileS < 1048576) {
			fileSizeString = df.format((double) fileS / 1024) + "K";
		} else if (fileS < 1073741824) {
			fileSizeString = df.format((double) fileS / 1048576) + "M";
		} else {
			fileSizeString = df.format((double) fileS / 1073741824) + "G";
		}
		return fileSizeString;
	}

	// ===========================以下是男女判断的处理
	private static final String GENDER_MAN = "男";
	private static final String GENDER_WOMAN = "女";
	private static final String GENDER_SECRECY = "保密";

	/**
	 * "1" maps to 男, "2" to 女, and "0" or any other value to 保密; a null argument throws
	 * NullPointerException.
	 */
	public static String GetJudgeGender(String age) {
		return age.equals("0") ? GENDER_SECRECY : (age.equals("1") ? GENDER_MAN
				: (age.equals("2") ? GENDER_WOMAN : GENDER_SECRECY));
	}

	public static void SetRefreshing(
			final PullToRefreshListView pullToRefreshListView) {
		// The pre-draw listener waits until the header has a nonzero height, meaning it has been
		// laid out, then removes itself so this happens once. setRefreshing(true) is posted 500 ms
		// later on the current thread's looper; returning true lets every frame draw.
		pullToRefreshListView.getHeaderLayout().getViewTreeObserver()
				.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
					@Override
					public boolean onPreDraw() {
						int width = pullToRefreshListView.getHeaderLayout()
								.getHeight();
						if (width > 0) {
							final Handler handler = new Handler();
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									pullToRefreshListView.setRefreshing(true);
									handler.removeCallbacksAndMessages(null);
								}
							}, 500);

							pullToRefreshListView.getHeaderLayout()
									.getViewTreeObserver()
									.removeOnPreDrawListener(this);
						}
						return true;
					}
				});
	}

	/**
	 * Going from level L to L+1 costs more than L x 10000 points, and the remainder after the last
	 * full step is returned. For v = 35000: minus 10000 leaves 25000 at level 2, minus 20000
	 * leaves 5000 at level 3, and 5000 is not above 30000, so 5000 is returned. The condition exp
	 * < level always holds because exp stays level - 1.
	 */
	public static int GetCalculateExp(int v) {
		int level = 1;
		int exp = 0;
		int newExp = v;
		while (exp < level && newExp - (exp + 1) * 10000 > 0) {
			newExp = newExp - (exp + 1) * 10000;
			level += 1;
			exp += 1;
		}
		return newExp;
	}

	/**
	 * Runs the same loop as GetCalculateExp but returns the level: 35000 gives 3, 10000 gives 1
	 * because the check is strictly greater, 10001 gives 2, and zero or negative input gives 1.
	 */
	public static int GetCalculateLevel(int v) {
		int level = 1;
		int exp = 0;
		int newExp = v;
		while (exp < level && newExp - (exp + 1) * 10000 > 0) {
			newExp = newExp - (exp + 1) * 10000;
			level += 1;
			exp += 1;
		}
		return level;
	}

	/**
	 * 拍照（存到photo）或从相册选一张图片，结果回到activity的onActivityResult
	 */
	public static void choosePhoto(final Activity activity, final File photo, final int cameraCode, final int galleryCode) {
		new AlertDialog.Builder(activity).setItems(new String[] { "拍照", "从相册选择" },
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Index 0 is the camera option. The capture app writes the image to photo,
						// so the caller should read that file rather than rely on data in the
						// result intent.
						if (which == 0) {
							Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							it.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
							activity.startActivityForResult(it, cameraCode);
						} else {
							// Any other index opens a picker for image content; copyToFile can
							// turn the returned content address into a file.
							Intent it = new Intent(Intent.ACTION_GET_CONTENT);
							it.setType("image/*");
							activity.startActivityForResult(it, galleryCode);
						}
					}
				}).show();
	}

	/**
	 * 相册返回的是 content 地址，复制成文件
	 */
	public static boolean copyToFile(Context context, Uri uri, File to) {
		if (uri == null) {
			return false;
		}
		InputStream in = null;
		OutputStream out = null;
		try {
			in = context.getContentResolver().openInputStream(uri);
			out = new FileOutputStream(to);
			byte[] buf = new byte[8192];
			int n;
			// Copies in 8 KB chunks until read returns a non-positive count.
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			// Both streams are closed here on success and again in finally, which also covers the
			// failure paths; any exception returns false and may leave a partly written file at
			// to.
			in.close();
			out.close();
			return true;
		} catch (Exception e) {
			return false;
		} finally {
			try {
				if (in != null) in.close();
			} catch (IOException e) {
			}
			try {
				if (out != null) out.close();
			} catch (IOException e) {
			}
		}
	}
}
