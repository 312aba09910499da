package com.pellenia.tool;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pellenia.R;
import com.pellenia.callback.CommunityCallBack;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 通用方法类
 */
public class UtilsTool {

	public static final String URL_PREFIX_HTTP = "http";

	/**
	 * Static context that the image-URL cache methods resolve their file path against. It must be
	 * assigned before DoImageloaderCache, GetImageloaderCache or ClearImageloaderCache run,
	 * because getCacheFileName calls getFilesDir on it and a null context throws.
	 */
	public static Context applicationContext;

	//新闻图片储存路经
	public static final String THE_HEAD_IMGCOLLECTION = "IMGCOLLECTION.json";

	public Activity mActivity;

	// 初始化
	public UtilsTool(Activity mActivity) {
		this.mActivity = mActivity;
	}

	// 网络连接判断
	public static boolean isNetworkAvailable(Context context) {
		// Starts as offline. Any exception from the service lookup or the network query leaves it
		// false, so failures read as "no network".
		boolean connected = false;
		try {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();

			// test for connection
			if (info != null && info.isConnected() && info.isAvailable()) {
				connected = true;
			}
		} catch (Exception e) {
			e.printStackTrace();

		}
		return connected;
	}

	// wifi判定
	public static boolean isWifiConnected(Context context) {
		// A null context returns false instead of throwing. Only the Wi-Fi network is queried,
		// whichever network is currently active.
		if (context != null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mWiFiNetworkInfo = mConnectivityManager
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (mWiFiNetworkInfo != null) {
				// This reports an established connection.
				return mWiFiNetworkInfo.isConnected();
			}
		}
		return false;
	}

	// 移动网络判定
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

	// 网络判定
	public static int getConnectedType(Context context) {
		if (context != null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager
					.getActiveNetworkInfo();
			// Returns the ConnectivityManager type constant of the active network, such as
			// TYPE_WIFI or TYPE_MOBILE. It returns -1 for a null context, for no active network,
			// or for a network that is not available.
			if (mNetworkInfo != null && mNetworkInfo.isAvailable()) {
				return mNetworkInfo.getType();
			}
		}
		return -1;
	}

	/* Android文件操作 */

	// 保存到文件
	public static Boolean saveContentToFile(String content, String filename) {
		// Missing parent directories and the file itself are created first. FileOutputStream
		// without append truncates, so existing content is replaced. Any exception, including null
		// content or a path with no parent directory, is caught and reported as false.
		Boolean saved;
		try {
			File f = new File(filename);
			if (!f.exists()) {
				f.getParentFile().mkdirs();
				f.createNewFile();
			}
			FileOutputStream ofile = new FileOutputStream(f);
			try {
				ofile.write(content.getBytes());
			} finally {
				ofile.close();
			}
			saved = true;
		} catch (Exception e) {
			saved = false;
		}
		return saved;
	}

	public static Boolean saveStringToCacheFile(String content, String filename,
			Context mContext) {
		// The bare filename is resolved inside the app's internal files directory before writing.
		return saveContentToFile(content, getCacheFileName(filename,mContext));
	}

	// 读取文件内容
	public static String getContentFromFile(String filename) {
		// An empty string is returned when the file is missing or unreadable, and callers treat
		// empty content as "nothing stored". The whole file is read into one buffer sized by
		// available() and decoded as UTF-8.
		String res = "";
		try {
			FileInputStream fin = new FileInputStream(filename);
			try {
				int length = fin.available();
				byte[] buffer = new byte[length];
				fin.read(buffer);
				res = EncodingUtils.getString(buffer, "UTF-8");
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
		return getContentFromFile(getCacheFileName(filename,mContext));
	}

	/**
	 * The filename is resolved against getFilesDir(), not a cache directory. A leading slash is
	 * not doubled: both "a.json" and "/a.json" become "<filesDir>/a.json".
	 */
	public static String getCacheFileName(String filename, Context mContext) {
		String cacheDir = mContext.getFilesDir().getAbsolutePath();
		return filename.startsWith("/") ? (cacheDir + filename) : (cacheDir
				+ "/" + filename);
	}

	// 保存JSON到缓存文件
	public static Boolean savejSONToCacheFile(Object JSON, String filename,
			Context mContext) {
		// The object is first cast to JSONObject and, if that cast fails, to JSONArray. Any other
		// type returns false without writing. A null argument also returns false, because toString
		// on the null cast throws and is caught.
		String content;
		try {
			JSONObject obj = (JSONObject) JSON;
			content = obj.toString();
		} catch (Exception e) {
			try {
				JSONArray arr = (JSONArray) JSON;
				content = arr.toString();
			} catch (Exception e1) {
				return false;
			}
		}
		return saveContentToFile(content, getCacheFileName(filename,mContext));
	}

	public static JSONObject getJSONObjectFromFile(String filename) {
		// Returns null when the file is missing, since its empty content fails to parse, and also
		// when the content is not a JSON object. Callers must null-check.
		JSONObject object = null;
		try {
			object = new JSONObject(getContentFromFile(filename));
		} catch (Exception e) {
		}
		return object;
	}

	public static JSONObject getJSONObjectFromCacheFile(String filename,
			Context mContext) {
		return getJSONObjectFromFile(getCacheFileName(filename,mContext));
	}

	// 获取JSON数组
	public static JSONArray getJSONArrayFromFile(String filename) {
		// Same contract as the object variant: null for a missing file or for content that is not
		// a JSON array.
		JSONArray array = null;
		try {
			array = new JSONArray(getContentFromFile(filename));
		} catch (Exception e) {
		}
		return array;
	}

	public static JSONArray getJSONArrayFromCacheFile(String filename,
			Context mContext) {
		return getJSONArrayFromFile(getCacheFileName(filename,mContext));
	}

	// 积分textview修改
	public static void changePointTextviewByDeltaPoint(TextView pointTextView,
			int deltaPoints) {
		// The displayed text is parsed, the delta is subtracted, and the result is formatted
		// again. Example: "+10" with delta 3 gives 7, shown as "+7"; with delta 10 it gives 0,
		// which becomes the empty string and hides the view.
		int point = getPointFromPointText(pointTextView.getText().toString())
				- deltaPoints;
		String newPoint = getFinalPointString(point);
		pointTextView.setText(newPoint);
		if (newPoint.equals(STRING_NO_POINT))
			pointTextView.setVisibility(View.GONE);
		else
			pointTextView.setVisibility(View.VISIBLE);
	}

	/**
	 * Empty text stands for "no points". changePointTextviewByDeltaPoint compares against it to
	 * decide whether to hide the view.
	 */
	public static final String STRING_NO_POINT = "";

	public static String getFinalPointString(String pointString) {
		int point = getPointFromPointText(pointString);
		return getFinalPointString(point);
	}

	public static String getFinalPointString(int point) {
		// Only positive values are shown, with a plus sign: 5 becomes "+5", while 0 or -2 become
		// STRING_NO_POINT.
		return point > 0 ? ("+" + point) : STRING_NO_POINT;
	}

	public static int getPointFromPointText(String pointText) {
		// One leading plus sign is stripped before parsing. Null, empty or non-numeric text yields
		// 0 because every exception is caught.
		int i = 0;
		try {
			i = Integer.valueOf(pointText.startsWith("+") ? pointText
					.substring(1) : pointText);
		} catch (Exception e) {
		}
		return i;
	}

	/**
	 * Content counts as JSON if it parses either as an object or, failing that, as an array.
	 */
	public static boolean isJSON(String content) {
		try {
			@SuppressWarnings("unused")
			JSONObject object = new JSONObject(content);
		} catch (JSONException ex) {
			try {
				@SuppressWarnings("unused")
				JSONArray array = new JSONArray(content);
			} catch (JSONException ex1) {
				return false;
			}
		}
		return true;
	}

	// JSONArray删除item
	public static void removeJSONArrayItem(int index, JSONArray json)
			throws Exception {
		// Uses reflection to reach the "values" list inside JSONArray and removes the element in
		// place. This depends on that field existing, and any reflection failure is thrown to the
		// caller. A negative or out-of-range index leaves the array unchanged.
		if (index >= 0) {
			Field valuesField = JSONArray.class.getDeclaredField("values");
			valuesField.setAccessible(true);
			@SuppressWarnings("unchecked")
			List<Object> values = (List<Object>) valuesField.get(json);
			if (index < values.size()) {
				values.remove(index);
			}
		}
	}

	// 通用toast
	public static void showToast(String msg, Context mContext) {
		Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
	}

	// 是否完成用户引导使用三
	public static Boolean hasUserInstruction3Shown(Context mContext) {
		// The flag is kept in the "marksp" preferences under "guidesp3" and reads false until
		// setUsesrInstruction3Shown stores true.
		SharedPreferences userInfo = mContext.getSharedPreferences("marksp",
				Context.MODE_PRIVATE);

		return userInfo.getBoolean("guidesp3", false);
	}

	// 引导使用三完成标记
	public static void setUsesrInstruction3Shown(Context mContext) {
		SharedPreferences userInfo = mContext.getSharedPreferences("marksp",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsPrivateEditor = userInfo.edit();

		prefsPrivateEditor.putBoolean("guidesp3", true);
		// commit() writes synchronously, so the flag is persisted before this method returns.
		prefsPrivateEditor.commit();
	}

	// JSON文章内积分修改
	public static void updatePointOfArticleInJSON(int newPoint,
			JSONObject articleJSON, int index) {
		// The point is stored as a string under "point" in element index of the "detail" array. A
		// missing key, a bad index or a null articleJSON throws, is caught, and leaves the JSON as
		// it was.
		try {
			JSONArray list = articleJSON.getJSONArray("detail");
			list.getJSONObject(index).put("point", Integer.toString(newPoint));
			// Puts back the same array instance that was edited in place.
			articleJSON.put("detail", list);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 文件中积分修改
	public static void updatePointOfArticleInCachedFile(int newPoint,
			String filename, int index, Context mContext) {
		// Read-modify-write of a cached article file. If the file is missing, json is null: the
		// update catches the resulting exception and savejSONToCacheFile returns false, so nothing
		// is written.
		JSONObject json = getJSONObjectFromCacheFile(filename,mContext);
		updatePointOfArticleInJSON(newPoint, json, index);
		savejSONToCacheFile(json, filename,mContext);
	}

	// 获取版本号
	public static int getVersionCode(Context context) {
		// Returns 0 when the package lookup fails.
		int version = 0;
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			version = pi.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}
	// 获取版本名称
	public static String getVersion(Context context) {
		String s;
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			// Dots are removed from the version name, so "2.3.1" becomes "231". If the lookup
			// fails, the string resource is used instead.
			s = pi.versionName.replace(".", "");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			s = context.getString(R.string.versionName);
		}
		return s;
	}
	/*根据path获取图片并进行压缩
	 * @params :
	 *      srcPath:图片存储在当前app中的路径
	 *      sideLength:指定一个最长边，来和当前路径上的图片进行比较
	 */
	public static Bitmap getimage(String srcPath, float sideLength) {
		// Decodes in two passes. The first pass, with inJustDecodeBounds set, reads only the
		// dimensions; the second decodes pixels at a sample size taken from the longer side.
		// Returns null if the file cannot be decoded.
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		// 开始读入图片，此时把options.inJustDecodeBounds 设回true了
		newOpts.inJustDecodeBounds = true;
		Bitmap bitmap = BitmapFactory.decodeFile(srcPath, newOpts);// 此时返回bm为空

		newOpts.inJustDecodeBounds = false;
		int w = newOpts.outWidth;
		int h = newOpts.outHeight;
		float hh = sideLength;
		float ww = sideLength;
		int sampleSize = 1;
		if (w >= h && w > ww) {//如果宽度大的话根据宽度固定大小缩放
			// The truncated ratio is the sample size. Example: a 3000x2000 image with sideLength
			// 800 gives 3000/800 = 3.75, so 3.
			sampleSize = (int) (newOpts.outWidth / ww);
		} else if (w < h && h > hh) {//如果高度高的话根据高度固定大小缩放
			sampleSize = (int) (newOpts.outHeight / hh);
		}
		// Keeps the sample size at least 1, for example when sideLength is negative and the ratio
		// comes out non-positive.
		if (sampleSize <= 0)
			sampleSize = 1;
		newOpts.inSampleSize = sampleSize;// 设置缩放比例
		// A null config lets the decoder choose the pixel format.
		newOpts.inPreferredConfig = null;
		// 开始压缩图片，注意此时已经把options.inJustDecodeBounds 设回false了
		try {
			bitmap = BitmapFactory.decodeFile(srcPath, newOpts);
		} catch (OutOfMemoryError e1) {
			try {
				newOpts.inSampleSize=newOpts.inSampleSize+1;
				bitmap = BitmapFactory.decodeFile(srcPath, newOpts);
			} catch (OutOfMemoryError e2) {
				newOpts.inSampleSize=newOpts.inSampleSize+1;
				bitmap = BitmapFactory.decodeFile(srcPath, newOpts);
			}
		}
		return bitmap;
	}
	 //把服务器时间（yyyy-MM-dd HH:mm:ss）字符串，变为xxx之前。
	   public static String getDateString(String dateString){   
	       // Both formatters use the device's default time zone. If parsing fails, the input
	       // string is returned unchanged.
	       DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.CHINA);   
	       Date date;
		try {
			date = df.parse(dateString);
		
	       //真实的当前时间
	       Date now = new Date(System.currentTimeMillis());
	       SimpleDateFormat dfHms = new SimpleDateFormat("HH:mm:ss",Locale.CHINA);  
	       long diff = now.getTime() - date.getTime();   
	       //当前小时数
	       String xString=dfHms.format(now).substring(0, 2);
	       // The current hour (0 to 23) widens the "yesterday" and "day before" windows, so that
	       // they reach back to midnight boundaries.
	       int hour=	Integer.valueOf(xString);

	       // Up to 10 seconds reads as "just now". A future timestamp gives a negative diff and
	       // also lands here.
	       if(diff <= 10*1000){   
	           dateString = "刚刚";   
	       }else if(diff < 60*1000){   
	           // Example: a diff of 42,600 ms is 42.6 seconds, which rounds to 43.
	           dateString = Math.round((((float)diff/1000))) + "秒前";   
	       }else if(diff < 60*60*1000){   
	           dateString = Math.round(((float)diff/1000/60)) + "分钟前";   
	       }else if(diff < 24*60*60*1000){   
	           dateString = Math.round(((float)diff/1000/60/60)) + "小时前";   
	       }else if(diff < 24*60*60*1000+hour*60*60*1000){   
	           dateString = "昨天 " + dfHms.format(date);   
	       }else if(diff < 2*24*60*60*1000+hour*60*60*1000){   
	           dateString = "前天 " + dfHms.format(date);   
	       }   
		} catch (ParseException e) {
		
		}
		return dateString;   
	   }
	   //像素转化，实现部门控件大小转化适合不同像素手机
	   public static int dip2px( float dpValue,Context mContext) {
			   final float scale = mContext.getResources().getDisplayMetrics().density;
			   // Adding 0.5 before truncation rounds positive results to the nearest pixel.
			   // Example: 10dp at density 2.75 gives 27.5 + 0.5 = 28.
			   return (int) (dpValue * scale + 0.5f);
			  }
	   //获取用户id
	   public static String getUserId(Context mContext){
		 	   String s ;
			  try {
			   SharedPreferences useridfrom = mContext.getSharedPreferences(
				    "userid", Context.MODE_PRIVATE);
					 // An empty id is returned when none is stored, and getUserProfileName then
					 // resolves to a file named ".json".
					 s=useridfrom.getString("userid", ""); 
			  } 
			  catch(Exception e)
			  {s="";
			  }		 
			  return s;
	   }
	   //显示软键盘
	   private static InputMethodManager imeManager;
	   @SuppressLint("NewApi")
	   public static void showSoftKeyboard(Activity activity,EditText editText)
	     {

		 editText.requestFocus();
		     // The manager is created once from the first caller's base context and is reused by
		     // both keyboard methods.
		     if(imeManager == null)
		    	 imeManager = (InputMethodManager) activity.getBaseContext().getSystemService(Context.INPUT_METHOD_SERVICE);

		     // toggleSoftInput flips the keyboard state, so if the keyboard is already shown, this
		     // call hides it.
		     imeManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
		 }
		    /**在指定编辑框中显示键盘
		     * @param activity
		     * @param editText
		     *
		     */
	   @SuppressLint("NewApi")
	   public static void showDSoftKeyboard(Activity activity,EditText editText)
		     {

		    	 editText.requestFocus();
		    	 if(imeManager == null)
			    	 imeManager = (InputMethodManager) activity.getBaseContext().getSystemService(Context.INPUT_METHOD_SERVICE);

		    	 // showSoftInput targets this specific view, which is why focus is requested
		    	 // first.
		    	 imeManager.showSoftInput(editText, InputMethodManager.SHOW_FORCED);

		     }
	   /*用户等级
	    */
	   public static final int LEVEL_INTERN = 0; //实习药师
	   /**
	    * getFinalUrl compares these levels numerically, so their ordering decides which access
	    * gate applies.
	    */
	   public static final int LEVEL_NORMAL = 1; //普通用户
	   public static final int LEVEL_PHARMACIST = 6; //药师
	   public static final int LEVEL_LICENSED_PHARMACIST = 7; // 执业药师
	 
	   public static String getFinalUrl(JSONObject articleJSON,Context mContext) {
		   String url = "";
	    try {
	     // The article's own url is the fallback result. If a later step throws, whatever was read
	     // so far is returned.
	     if (articleJSON.has("url"))
	      url = articleJSON.getString("url");

	     int articleLevel = LEVEL_INTERN;
	     if (articleJSON.has("content_level")) {
	      String contentLevel = articleJSON.getString("content_level");
	      articleLevel = Integer.valueOf(contentLevel);
	     }
	     // The user level comes from the profile file, with "0" when it is absent.
	     int userLevel = Integer.valueOf(getUserLevel(mContext));
	     // Gates are checked from the highest level down. Article 7 with user 6 gets the
	     // licensed-pharmacist confirm link; article 6 with user 1 gets the pharmacist confirm
	     // link; article 1 with user 0 gets the user-level link; any other pair keeps the article
	     // url.
	     url = (articleLevel >= LEVEL_LICENSED_PHARMACIST &&
	       userLevel < LEVEL_LICENSED_PHARMACIST) ?
	       "solrenix://lpharmacist/confirm" : ((articleLevel >= LEVEL_PHARMACIST &&
	         userLevel < LEVEL_PHARMACIST) ? "solrenix://pharmacist/confirm" :
	         (articleLevel >= LEVEL_NORMAL &&
	           userLevel < LEVEL_NORMAL) ? "solrenix://userlevel" : url);
	    } catch (Exception e) {
	    	
	    }
	    return url;
	   }

	   // 格式化url为全路径
	   public static String getFinalPicUrl(String picurl) {
	    String url = picurl;
	    try {
	     // Relative paths get the fixed image host prepended; "https" addresses also pass the
	     // prefix check. A null input throws inside the try and is returned as null.
	     if (!url.startsWith("http")) {
	      url = "http://image.community.example/" + url;
	     }
	    } catch (Exception e) {
	    }

	    return url;

	   }

	   //从文件读取用户当前等级
	   public static String getUserLevel(Context mContext) {
	  		 String s ;
	  		  try {
	  		   JSONObject object = getJSONObjectFromFile(getUserProfileName(mContext));
	  		   // A missing profile file gives a null object. That exception, and a missing key,
	  		   // both fall back to "0", which getFinalUrl can parse.
	  		   s= object.getString("member_level");
	  		  } 
	  		  catch(Exception e)
	  		  {s="0";
	  		  }
	  		 
	  		 return s;
	   }

	   //储存用户等级
	   public static void saveUserLevel(String level,Context mContext) {
	    try {
	     // Only an existing profile is updated. When the file is missing, json is null and the
	     // exception is swallowed, so nothing is saved.
	     JSONObject json = getJSONObjectFromFile(getUserProfileName(mContext));
	     json.put("member_level", level);
	     saveContentToFile(json.toString(), getUserProfileName(mContext));
	    } catch (Exception e) {
	    	
	    }
	   }

	   //转换文件路径
	   private static String getUserProfileName(Context mContext) {
	    String userId = getUserId(mContext);
	    // Each user's profile lives in "<userId>.json" under the files directory.
	    return getCacheFileName(userId + ".json",mContext);
	   }
	   //招呼公共方法中回调
	   public static CommunityCallBack communityCallBack;
	    public static void openUrl(final Activity activity, final String mUrl_ID,
	            final String mTitle,final int mCollectMark,final String mMust,final String mYXTitle,final String mYXImage) {
	    	try {
	    		// While communityCallBack is null this does nothing, because the
	    		// NullPointerException is caught. A NullPointerException thrown inside the
	    		// callback is swallowed the same way.
	    		communityCallBack.openUrl(activity, mUrl_ID,mTitle,mCollectMark,mMust,mYXTitle,mYXImage);

			} catch (NullPointerException e) {
			}
	      }
	      public static void openUrlScan(final Activity activity, final String mUrl_ID,
	              final String mTitle,final int mCollectMark,final String mMust,final String mYXTitle,final String mYXImage,final String ScanCode,final int IntegralID,final int mDrugNumID,final int QCurrentIndex,final String DrugData) {
	      	try {
	      		// Forwards the scan variant, with its extra code and index arguments, to the
	      		// callback under the same null-tolerant rule.
	      		communityCallBack.openUrlScan(activity, mUrl_ID,mTitle,mCollectMark,mMust,mYXTitle,mYXImage,ScanCode,IntegralID,mDrugNumID,QCurrentIndex,DrugData);

	  		} catch (NullPointerException e) {
	  		}
	        }
	      public static void openUrlResult(final Activity activity, final String mUrl_ID,
		            final String mTitle,final int mCollectMark,final String mMust,final String mYXTitle,final String mYXImage) {
			    	try {
			    		// Activity overload of the result variant, with the same null-tolerant
			    		// forwarding.
			    		communityCallBack.openUrlResult(activity, mUrl_ID,mTitle,mCollectMark,mMust,mYXTitle,mYXImage);

					} catch (NullPointerException e) {
					}
			      }

		    public static void openUrlResult(final Fragment fragment, final String mUrl_ID,
		            final String mTitle,final int mCollectMark,final String mMust,final String mYXTitle,final String mYXImage) {
			    	try {
			    		// Fragment overload, so callers hosted in a support Fragment can use the
			    		// same callback.
			    		communityCallBack.openUrlResult(fragment, mUrl_ID,mTitle,mCollectMark,mMust,mYXTitle,mYXImage);

					} catch (NullPointerException e) {
					}
			      }
	     //判断是否是url
	      public static boolean JudgeUrl(final String utlString) {
	        // A plain prefix test, so "https" also counts. A null string throws here.
	        if (utlString.startsWith("http"))
	         return true;
	        else
	         return false;
	       }

	      // 记录存储urlImageloaderCache
	      public static void DoImageloaderCache(String imageUrl) {

			   // The cache file holds {"details":[urls]}. When the file is missing or empty, a new
			   // structure is written, with the URL unless it is the default avatar address; in
			   // that case an empty list is still saved.
			   if(TextUtils.isEmpty(getContentFromCacheFile(THE_HEAD_IMGCOLLECTION,applicationContext))){
				   JSONObject json = null;
				   try {
					json = new JSONObject("{\"details\":[]}");
				} catch (JSONException e) {
					e.printStackTrace();
				}

				try {
					JSONArray details = json.getJSONArray("details");

					   if(!imageUrl.startsWith("http://www.community.example/avatar/uploads/avatar.gif"))
					   {details.put(imageUrl);

					   }

				} catch (JSONException e) {
					e.printStackTrace();
				}

				saveContentToFile(json+"", getCacheFileName(THE_HEAD_IMGCOLLECTION,applicationContext));
			   }else{

				   JSONObject json = null;

				try {
					json = new JSONObject(
							getContentFromCacheFile(THE_HEAD_IMGCOLLECTION,applicationContext));
				} catch (JSONException e) {
					e.printStackTrace();
					// If the stored content does not parse, the method returns without touching
					// the file.
					return;
				}

					try {
						JSONArray details = json.getJSONArray("details");
						if(!imageUrl.startsWith("http://www.community.example/avatar/uploads/avatar.gif"))
						   {
						   //是否存在同样的url

						    for(int i=0;i<details.length();i++){
						    	//判断是否存在

								if(details.get(i).equals(imageUrl)){
								  // Returning on a duplicate skips the rewrite, which keeps each
								  // URL in the list once.
								  return;
								}

						        }

							details.put(imageUrl);

						   }

					} catch (JSONException e) {
						e.printStackTrace();
					}

					// json+"" serializes the updated object and overwrites the whole file.
					saveContentToFile(json+"", getCacheFileName(THE_HEAD_IMGCOLLECTION,applicationContext));

			   }
	       }
	      // 获取urlImageloaderCache
	      public static  List<String> GetImageloaderCache() {

			   // A new list is returned every time. It is empty when the file is missing, empty or
			   // unparseable.
			   List<String> imgList=new ArrayList<String>();

			   if(TextUtils.isEmpty(getContentFromCacheFile(THE_HEAD_IMGCOLLECTION,applicationContext))){
				   return imgList;
			   }else{
				   JSONObject object = null;
					try {
						object = new JSONObject(
								getContentFromCacheFile(THE_HEAD_IMGCOLLECTION,applicationContext));
					} catch (JSONException e) {
						e.printStackTrace();
						return imgList;
					}

					try {
						JSONArray details = object.getJSONArray("details");
						//添加头像url到数组
						 for(int i=0;i<details.length();i++){
							 imgList.add(details.getString(i));
						 }

					} catch (JSONException e) {
						e.printStackTrace();
					}
					return imgList;
			   }

	       }

	      public static void ClearImageloaderCache() {
	    	  // Writing empty content makes the emptiness checks in the other two methods treat
	    	  // the cache as absent, so the next record starts a new structure.
	    	  saveContentToFile("", getCacheFileName(THE_HEAD_IMGCOLLECTION,applicationContext));
	    	  }
}
