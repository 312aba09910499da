/*
 * Sets up process-wide state when the app starts: a static reference to itself, the application
 * context for UtilsTool, and the image loader's default configuration, which has to be initialised
 * before any displayImage call. It also keeps the activities registered through addActivity so
 * exit can finish them all.
 */
package com.pellenia;

import android.app.Activity;
import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.pellenia.tool.UtilsTool;

import java.util.LinkedList;

/**
 * 应用入口：保存打开的Activity，设置全局Context，初始化图片加载
 */
public class MyApplication extends Application {

	private static MyApplication instance;
	private LinkedList<Activity> activityList = new LinkedList<Activity>();

	public static MyApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		UtilsTool.applicationContext = getApplicationContext();
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	public void finishActivity(Activity activity) {
		activityList.remove(activity);
	}

	// 关闭所有Activity
	public void exit() {
		for (Activity activity : new LinkedList<Activity>(activityList)) {
			activity.finish();
		}
		activityList.clear();
	}
}
