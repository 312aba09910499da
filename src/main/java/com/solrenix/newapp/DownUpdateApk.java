/*
 * Downloads a new app package in the background and reports percent progress both in a
 * notification and, when one is attached, in an update dialog. A client starts the service with a
 * file-name extra, binds to obtain the service through MyBinder, and calls attachDialog.
 * startDownload hands a callback to Http.doDownloading, and that callback updates the shared
 * mDownloading and mProgress fields. On success the service builds a FileProvider install intent,
 * posts a tappable notification, launches the installer and stops itself. On failure it switches
 * the dialog into a retry state, and exit cancels the transfer and clears the notification.
 */
package com.solrenix.newapp;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.content.FileProvider;
import android.view.View;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.pellenia.tool.Http;

import java.io.File;

/**
 * 后台下载新版本安装包的服务：MyUpdateDialog 启动并绑定它，下载进度同时显示在对话框和通知栏
 */
public class DownUpdateApk extends Service {

	/**
	 * Every notification the service posts uses this one id, so each progress update replaces the
	 * previous notification instead of adding another.
	 */
	public static final int NOTIFICATION_ID = 2331;
	/**
	 * The package file name is appended to this base to form the download URL.
	 */
	public static final String APKURL = "http://api.pharma-app.example/mobile/";
	/**
	 * The channel is created in onCreate on API 26+ and passed to the notification builder there.
	 */
	private static final String CHANNEL_ID = "downloadapk";

	/**
	 * Null until attachDialog is called, so every callback checks it before touching the dialog.
	 */
	private MyUpdateDialog mDialog;
	/**
	 * The same name is used for the remote URL and the local file; a start request without the
	 * extra keeps the earlier value.
	 */
	private String mFileApkName = "";
	/**
	 * Kept only so exit can cancel a transfer that is still running.
	 */
	private HttpHandler<File> mHandler;
	/**
	 * True from startDownload until success, failure or exit. It blocks a second download in
	 * onStartCommand, tells attachDialog whether to push progress, and makes the notification
	 * ongoing.
	 */
	private boolean mDownloading = false;
	/**
	 * The last whole percent reported (0–100); onLoading compares against it so repeated chunks at
	 * the same percent cause no redraws.
	 */
	private int mProgress = 0;
	private NotificationManager mNotificationManager;
	private final MyBinder mBinder = new MyBinder();

	/**
	 * Handed to the binding client so it can call attachDialog and exit directly on this instance.
	 */
	public class MyBinder extends Binder {
		public DownUpdateApk downService = DownUpdateApk.this;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Notification channels exist only from API 26; low importance lets the repeated progress
		// updates arrive without sound.
		if (Build.VERSION.SDK_INT >= 26) {
			mNotificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "版本更新",
					NotificationManager.IMPORTANCE_LOW));
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && intent.getStringExtra(MyUpdateDialog.APKFILENAME) != null) {
			mFileApkName = intent.getStringExtra(MyUpdateDialog.APKFILENAME);
		}
		// 对话框可能连续启动几次，只下载一份
		if (!mDownloading) {
			startDownload();
		}
		// If the process is killed, the system does not recreate the service, so an interrupted
		// download is not resumed automatically.
		return START_NOT_STICKY;
	}

	/**
	 * 绑定成功后对话框把自己交给服务，用来显示进度
	 */
	public void attachDialog(MyUpdateDialog dialog) {
		mDialog = dialog;
		// A dialog that binds mid-download immediately shows the current percent instead of
		// waiting for the next change.
		if (mDownloading) {
			mDialog.setDialogProgress(mProgress, false);
		}
	}

	private File getApkFile() {
		File dir = Utils.getPublicFileName(this);
		if (!dir.exists()) {
			// The result of mkdirs is ignored; a directory that cannot be created only shows up
			// later as a download failure.
			dir.mkdirs();
		}
		return new File(dir, mFileApkName);
	}

	private void startDownload() {
		mDownloading = true;
		mProgress = 0;
		if (mDialog != null) {
			// 重试时把对话框恢复到下载中的样子
			mDialog.changeDiaslogshow();
		}
		final File apk = getApkFile();
		// Removes any earlier file with the same name so the download starts from an empty file;
		// if no file exists, the call simply returns false.
		apk.delete();
		// mDownloading is already true here, so this first 0% notification is posted as ongoing.
		showNotification("正在下载新版本 0%", null);
		mHandler = Http.doDownloading(APKURL + mFileApkName, apk.getPath(), null, new RequestCallBack<File>() {
			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				// An unknown total (0 or negative) would make the percent division fail, so such
				// updates are skipped.
				if (total <= 0) {
					return;
				}
				// The multiplication by 100 happens in long before the division, which keeps
				// precision: 3,500,000 of 10,000,000 bytes gives 350,000,000 / 10,000,000 = 35.
				int progress = (int) (current * 100 / total);
				// Redraws happen only when the whole percent changes, so at most about 101
				// notification and dialog updates are posted per download.
				if (progress != mProgress) {
					mProgress = progress;
					showNotification("正在下载新版本 " + progress + "%", null);
					if (mDialog != null) {
						mDialog.setDialogProgress(progress, false);
					}
				}
			}

			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
				// Cleared first so that a later start request would begin a new download.
				mDownloading = false;
				Intent install = getInstallIntent(apk);
				// The tap action opens the installer. FLAG_UPDATE_CURRENT refreshes the data of an
				// existing PendingIntent with request code 0, and FLAG_IMMUTABLE stops other apps
				// from modifying it.
				showNotification("下载完成，点击安装", PendingIntent.getActivity(DownUpdateApk.this, 0, install,
						PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
				if (mDialog != null) {
					mDialog.setDialogProgress(100, true);
					mDialog.stopMyService();
				}
				// The installer is also opened right away; the notification stays as a second way
				// back to it.
				startActivity(install);
				if (mDialog != null) {
					// 强制更新时退出旧版本，非强制时 exit() 什么也不做
					mDialog.exit();
				}
				stopSelf();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// Clearing the flag lets the next onStartCommand retry, and it makes the failure
				// notification dismissable.
				mDownloading = false;
				showNotification("下载失败", null);
				if (mDialog != null) {
					// Turns the dialog into retry mode: shows the error text, hides the title
					// button and relabels the exit button.
					mDialog.Tv_cuowu.setVisibility(View.VISIBLE);
					mDialog.Tv_cuowu.setText("下载失败，请检查网络");
					mDialog.tv_titlebtright.setVisibility(View.GONE);
					mDialog.tv_exit_text.setText("点击重试");
				}
			}
		});
	}

	private Intent getInstallIntent(File apk) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		// The authority string has to match the FileProvider declared for the app, or
		// getUriForFile throws.
		intent.setDataAndType(FileProvider.getUriForFile(this, "com.solrenix.newapp.fileprovider", apk),
				"application/vnd.android.package-archive");
		return intent;
	}

	@SuppressWarnings("deprecation")
	private void showNotification(String text, PendingIntent intent) {
		// The builder without a channel is deprecated but is the only constructor below API 26,
		// which is why the deprecation warning is suppressed.
		Notification.Builder builder = Build.VERSION.SDK_INT >= 26 ? new Notification.Builder(this, CHANNEL_ID)
				: new Notification.Builder(this);
		builder.setSmallIcon(android.R.drawable.stat_sys_download).setContentTitle("药信更新")
				.setContentText(text).setOngoing(intent == null && mDownloading).setAutoCancel(true);
		if (intent != null) {
			builder.setContentIntent(intent);
		}
		mNotificationManager.notify(NOTIFICATION_ID, builder.build());
	}

	/**
	 * 强制更新时用户选择退出：停止下载并清掉通知
	 */
	public void exit() {
		// mHandler is null if exit is called before any download has started.
		if (mHandler != null) {
			mHandler.cancel();
		}
		mDownloading = false;
		mNotificationManager.cancel(NOTIFICATION_ID);
		stopSelf();
	}
}
