/*
 * Confirmation dialog for logging out. Tapping its text clears the "ImagePageActivity" preferences
 * and blanks the certification red-dot flag, then asks the community SDK to log out. When the SDK
 * reports completion, three cached JSON files are deleted, the owning pager activity's doLoginOff
 * runs, and the dialog dismisses itself.
 */
package com.solrenix.newapp;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.umeng.comm.core.CommunitySDK;
import com.umeng.comm.core.beans.CommUser;
import com.umeng.comm.core.impl.CommunityFactory;
import com.umeng.comm.core.login.LoginListener;
import com.pellenia.tool.UtilsTool;

import java.io.File;

public class SingleEquipmentD extends Dialog {

	private TextView textView;
	private MainActivityPager mMainPagerActivity;

	public SingleEquipmentD(Context context) {
		super(context);
		setContentView(R.layout.singleequipmentdialog);
	}

	/**
	 * Only this constructor stores the pager activity and wires the click handler; logout and
	 * clearCacheAndLogOff both depend on mMainPagerActivity being set.
	 */
	public SingleEquipmentD(MainActivityPager mainPagerActivity, int theme) {
		super(mainPagerActivity, theme);
		this.mMainPagerActivity = mainPagerActivity;
		setContentView(R.layout.singleequipmentdialog);

		LogOffInit();
	}

	private void LogOffInit() {
		textView = (TextView) findViewById(R.id.textView1);
		textView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Any preference error is swallowed so that logout still runs afterwards.
				try {
					SharedPreferences mySharedPreferences = getContext()
							.getSharedPreferences("ImagePageActivity",
									Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = mySharedPreferences
							.edit();
					editor.clear();
					editor.commit();
					// 清除认证红点标记
					SharedPreferences hongdianSP = getContext()
							.getSharedPreferences("renzhenghongdian",
									Context.MODE_PRIVATE);
					SharedPreferences.Editor prefsPrivateEditor = hongdianSP
							.edit();

					// The red-dot flag is overwritten with an empty string rather than removed.
					prefsPrivateEditor.putString("renzhenghongdian", "");
					prefsPrivateEditor.commit();
				} catch (Exception e) {

				}

				logout();
			}
		});
	}

	public void logout() {
		final CommunitySDK communitySDK = CommunityFactory
				.getCommSDK(mMainPagerActivity);
		communitySDK.logout(mMainPagerActivity,
				new LoginListener() {
					@Override
					public void onStart() {

					}

					@Override
					public void onComplete(int stCode, CommUser userInfo) {
						// Cleanup runs for every completion callback, whatever stCode the SDK
						// reports.
						clearCacheAndLogOff();

					}
				});
	}

	/**
	 * Only a regular file is deleted; a directory or a missing path is left untouched.
	 */
	public static void delFile(String file_url) {
		File file = new File(file_url);
		if (file.isFile()) {
			file.delete();
		}
		file.exists();
	}

	public void clearCacheAndLogOff() {
		// Each deletion has its own try block, so a failure on one file does not skip the others.
		try {
			delFile(UtilsTool.applicationContext.getFilesDir()
					.getAbsolutePath()
					+ "/"
					+ "mBBStopicQueue.json");
		} catch (Exception e) {
		}

		try {
			delFile(UtilsTool.applicationContext.getFilesDir()
					.getAbsolutePath()
					+ "/"
					+ "mUserName.json");
		} catch (Exception e) {
		}

		try {
			delFile(UtilsTool.applicationContext.getFilesDir()
					.getAbsolutePath()
					+ "/"
					+ "mMedalActivity.json");
		} catch (Exception e) {
		}
		// The activity is told about the logout before the dialog closes.
		mMainPagerActivity.doLoginOff();
		dismiss();

	}

}
