/* Stand-in for Umeng update's UmengUpdateAgent: there is no update service, so a check always finds no
 * update. update(ctx) answers onUpdateReturned(1 = no update, null) on the main looper, to the listener
 * set by then (the callers set it right after calling update). No dialog is shown and nothing is
 * downloaded, so the dialog and download listeners are never called. */
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {

	private static final int NO_UPDATE = 1;

	private static UmengUpdateListener sUpdateListener;

	private UmengUpdateAgent() {
	}

	public static void update(Context context) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				UmengUpdateListener listener = sUpdateListener;
				if (listener != null) {
					listener.onUpdateReturned(NO_UPDATE, null);
				}
			}
		});
	}

	public static void setUpdateAutoPopup(boolean autoPopup) {
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		sUpdateListener = listener;
	}

	// There is never an update to show.
	public static void showUpdateDialog(Context context, UpdateResponse updateInfo) {
	}

	public static void setDialogListener(UmengDialogButtonListener listener) {
	}

	public static void setDownloadListener(UmengDownloadListener listener) {
	}
}
