/*
 * Shows an app-update prompt that lists change notes, then downloads or installs a new APK through
 * the DownUpdateApk service. The text on the right-hand button acts as the state: each click
 * branches on the current label (upgrade, install, background download, retry), and some branches
 * change that label for the next click. Once bound through conn, the service gets this dialog
 * through attachDialog, and the public methods setDialogProgress, changeDiaslogshow and exit let
 * outside code show progress, reset the view for a retry, or shut down. mCallerKind chooses which
 * host activity builds the service intent: 0 for MainActivityPager, 2 for UploadActivity.
 */
package com.solrenix.newapp;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.util.ArrayList;

public class MyUpdateDialog extends Dialog {

	private PullToRefreshListView lv_Mianlist;
	private TextView tv_titleleft;
	private TextView tv_title;
	public TextView tv_titlebtright;
	private TextView tv_titlebt;
	private TextView tv_titleright;
	private TextView tv_cancel_text;
	public TextView tv_exit_text;
	private ArrayList<String> mListItems = new ArrayList<String>();
	/**
	 * Total package size. It is formatted for display and also scaled by the download percentage
	 * to estimate how much has been received.
	 */
	private long mPackageSize = 0;
	/**
	 * True when the package is already on disk, so the dialog asks to install instead of upgrade.
	 */
	private boolean mIsDownload = false;
	/**
	 * When true, declining ends the whole process instead of only closing the dialog.
	 */
	private boolean mIsMandatory = false;
	private boolean mIsBack = true;
	public MainActivityPager mActivityPager;
	private UploadActivity mUploadActivity;
	private String mFileApkName = "";
	/**
	 * Host selector: 0 builds intents from mActivityPager, 2 from mUploadActivity; any other value
	 * leaves the service intent null.
	 */
	private int mCallerKind = 0;
	public RelativeLayout btlay;
	public ProgressBar pb_progressbar;
	public TextView Tv_cuowu;
	private MyAdapter myAdapter;
	/**
	 * Intent extra key that tells the service which APK file name to download.
	 */
	public static final String APKFILENAME = "com.solrenix.newapp.myupdatedialog.apkname";
	/**
	 * Null until onServiceConnected runs; the cancel handler checks for null before stopping it.
	 */
	private DownUpdateApk downService;
	/**
	 * Set as a side effect of getFile.
	 */
	private String downloadFilePath;

	/**
	 * Only inflates the layout: init is not called, so no views, labels or click handlers are set
	 * up.
	 */
	public MyUpdateDialog(Context context) {
		super(context);
		setContentView(R.layout.myupdatedialog);
	}

	public MyUpdateDialog(MainActivityPager activityPager, int theme,
			ArrayList<String> arrayList, long packageSize, boolean isDownload,
			boolean isMandatory, String filaPak, boolean isBack, int callerKind) {
		super(activityPager, theme);
		this.mActivityPager = activityPager;
		this.mListItems = arrayList;
		this.mPackageSize = packageSize;
		this.mIsDownload = isDownload;
		this.mIsMandatory = isMandatory;
		this.mFileApkName = filaPak;
		this.mIsBack = isBack;
		this.mCallerKind = callerKind;
		setContentView(R.layout.myupdatedialog);
		init();
	}

	public MyUpdateDialog(UploadActivity uploadActivity, int theme,
			ArrayList<String> arrayList, long packageSize, boolean isDownload,
			boolean isMandatory, String filaPak, boolean isBack, int callerKind) {
		super(uploadActivity, theme);
		this.mUploadActivity = uploadActivity;
		this.mListItems = arrayList;
		this.mPackageSize = packageSize;
		this.mIsDownload = isDownload;
		this.mIsMandatory = isMandatory;
		this.mFileApkName = filaPak;
		this.mIsBack = isBack;
		this.mCallerKind = callerKind;
		setContentView(R.layout.myupdatedialog);
		init();
	}

	@SuppressLint("ClickableViewAccessibility")
	private void init() {
		tv_title = (TextView) findViewById(R.id.title);
		tv_titleleft = (TextView) findViewById(R.id.titleleft);
		tv_titleright = (TextView) findViewById(R.id.titleright);
		lv_Mianlist = (PullToRefreshListView) findViewById(R.id.mian_list);

		// Pull-to-refresh is off, and the touch listener returns true for every event, so the list
		// shows the notes but cannot be scrolled or tapped.
		lv_Mianlist.setMode(PullToRefreshBase.Mode.DISABLED);
		lv_Mianlist.setEnabled(false);
		lv_Mianlist.setClickable(false);
		lv_Mianlist.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				default:
					break;
				}
				return true;
			}
		});
		Tv_cuowu = (TextView) findViewById(R.id.titlecwtishi);
		tv_titlebt = (TextView) findViewById(R.id.titlebt);
		tv_titlebtright = (TextView) findViewById(R.id.titlebtright);
		btlay = (RelativeLayout) findViewById(R.id.btlay);
		tv_cancel_text = (TextView) findViewById(R.id.cancel_text);
		tv_exit_text = (TextView) findViewById(R.id.exit_text);
		tv_exit_text.getPaint().setFakeBoldText(true);
		pb_progressbar = (ProgressBar) findViewById(R.id.pb_progressbar);
		myAdapter = new MyAdapter(getContext());
		lv_Mianlist.setAdapter(myAdapter);
		myAdapter.notifyDataSetChanged();
		// Picks the wording: an install prompt for a downloaded package, or the package size with
		// an upgrade button. Mandatory updates label the left button "exit" instead of "cancel".
		if (mIsDownload) {

			tv_titlebt.setVisibility(View.VISIBLE);
			tv_titlebtright.setVisibility(View.GONE);
			tv_titlebt.setText("已经给您准备好最新的安装包，是否安装？");
			if (mIsMandatory) {
				tv_cancel_text.setText("退出");
				tv_exit_text.setText("安装");
			} else {
				tv_cancel_text.setText("取消");
				tv_exit_text.setText("安装");
			}
		} else {

			tv_titlebt.setVisibility(View.GONE);
			tv_titlebtright.setVisibility(View.VISIBLE);
			tv_titlebtright.setText("更新包大小："
					+ Utils.FormetFileSize(mPackageSize));

			if (mIsMandatory) {
				tv_cancel_text.setText("退出");
				tv_exit_text.setText("升级");
			} else {
				tv_cancel_text.setText("取消");
				tv_exit_text.setText("升级");
			}
		}
		// The mandatory path stops the bound service if one is attached, finishes the main host
		// when mCallerKind is 0, and then calls System.exit(0), so nothing after it runs.
		tv_cancel_text.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				if (mIsMandatory) {
					dismiss();
					if(downService != null){
					downService.exit();
					}
					if (mCallerKind == 0) {
						mActivityPager.finish();
					}
					System.exit(0);

				} else {
					dismiss();
				}
			}
		});
		tv_exit_text.setOnClickListener(new android.view.View.OnClickListener() {
			@SuppressWarnings("static-access")
			public void onClick(View v) {
				Intent mServiceintent = null;
				// Branches compare the exact label text, so any change to a label string must
				// match both the setText calls and these equals checks.
				if (tv_exit_text.getText().toString().equals("升级")) {
					// Mandatory upgrade keeps the dialog open as a progress view starting at 0%,
					// and relabels the button so a second tap sends the app to the background.
					if (mIsMandatory) {
						btlay.setVisibility(View.VISIBLE);
						pb_progressbar.setVisibility(View.VISIBLE);

						tv_titlebtright.setVisibility(View.VISIBLE);
						tv_title.setVisibility(View.GONE);
						tv_titleleft.setVisibility(View.VISIBLE);
						tv_titleright.setVisibility(View.VISIBLE);
						tv_titleright.setText("0.00B/"
								+ Utils.FormetFileSize(mPackageSize));
						pb_progressbar.setProgress(0);
						tv_titlebtright.setText("0%");
						if (mCallerKind == 0) {
							mServiceintent = new Intent(mActivityPager,
									DownUpdateApk.class);
						} else if (mCallerKind == 2) {
							mServiceintent = new Intent(mUploadActivity,
									DownUpdateApk.class);
						}
						mServiceintent.putExtra(APKFILENAME, mFileApkName);
						// startService keeps the download running after unbinding, while
						// bindService delivers the binder to conn. BIND_AUTO_CREATE is a static
						// Context constant, so reading it through mActivityPager does not depend
						// on that field being set.
						getContext().startService(mServiceintent);
						getContext().bindService(mServiceintent, conn,
								mActivityPager.BIND_AUTO_CREATE);
						Toast.makeText(getContext(), "药信更新包正在后台下载...",
								Toast.LENGTH_SHORT).show();
						tv_exit_text.setText("后台下载");
					} else {
						if (mCallerKind == 0) {
							mServiceintent = new Intent(mActivityPager,
									DownUpdateApk.class);
						} else if (mCallerKind == 2) {
							mServiceintent = new Intent(mUploadActivity,
									DownUpdateApk.class);
						}
						mServiceintent.putExtra(APKFILENAME, mFileApkName);
						getContext().startService(mServiceintent);
						getContext().bindService(mServiceintent, conn,
								mActivityPager.BIND_AUTO_CREATE);
						if (mCallerKind == 0) {
							mServiceintent = new Intent(mActivityPager,
									DownUpdateApk.class);
						} else if (mCallerKind == 2) {
							mServiceintent = new Intent(mUploadActivity,
									DownUpdateApk.class);
						}
						mServiceintent.putExtra(APKFILENAME, mFileApkName);
						getContext().startService(mServiceintent);
						getContext().bindService(mServiceintent, conn,
								mActivityPager.BIND_AUTO_CREATE);
						if (mCallerKind == 0) {
							mServiceintent = new Intent(mActivityPager,
									DownUpdateApk.class);
						} else if (mCallerKind == 2) {
							mServiceintent = new Intent(mUploadActivity,
									DownUpdateApk.class);
						}
						mServiceintent.putExtra(APKFILENAME, mFileApkName);
						getContext().startService(mServiceintent);
						getContext().bindService(mServiceintent, conn,
								mActivityPager.BIND_AUTO_CREATE);
						Toast.makeText(getContext(), "药信更新包正在后台下载...",
								Toast.LENGTH_SHORT).show();
						dismiss();
					}

				} else if (tv_exit_text.getText().toString().equals("安装")) {
					// Opens the system installer on a content URI from the app's FileProvider
					// authority. The read-grant flag lets the installer read that URI, and
					// NEW_TASK is needed because the dialog's context may not be an activity.
					Intent intent1 = new Intent();
					intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
					intent1.setAction(Intent.ACTION_VIEW);
					intent1.setDataAndType(FileProvider.getUriForFile(getContext(),
							"com.solrenix.newapp.fileprovider", getFile(mFileApkName)),
							"application/vnd.android.package-archive");
					getContext().startActivity(intent1);
				} else if (tv_exit_text.getText().toString().equals("后台下载")) {
					Intent im = new Intent(Intent.ACTION_MAIN); // 启动主屏，应用切到后台
					im.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					im.addCategory(Intent.CATEGORY_HOME);
					getContext().startActivity(im);
					Toast.makeText(getContext(), "药信更新包正在后台下载...",
							Toast.LENGTH_SHORT).show();
				} else if (tv_exit_text.getText().toString().equals("点击重试")) {
					tv_titlebtright.setVisibility(View.VISIBLE);
					Tv_cuowu.setVisibility(View.GONE);
					if (mIsMandatory) {
						btlay.setVisibility(View.VISIBLE);
						pb_progressbar.setVisibility(View.VISIBLE);

						tv_titlebtright.setVisibility(View.VISIBLE);
						tv_title.setVisibility(View.GONE);
						tv_titleleft.setVisibility(View.VISIBLE);
						tv_titleright.setVisibility(View.VISIBLE);
						tv_titleright.setText("0.00B/"
								+ Utils.FormetFileSize(mPackageSize));
						pb_progressbar.setProgress(0);
						tv_titlebtright.setText("0%");
						if (mCallerKind == 0) {
							mServiceintent = new Intent(mActivityPager,
									DownUpdateApk.class);
						} else if (mCallerKind == 2) {
							mServiceintent = new Intent(mUploadActivity,
									DownUpdateApk.class);
						}
						mServiceintent.putExtra(APKFILENAME, mFileApkName);
						getContext().startService(mServiceintent);
						getContext().bindService(mServiceintent, conn,
								mActivityPager.BIND_AUTO_CREATE);

						Toast.makeText(getContext(), "药信更新包正在后台下载...",
								Toast.LENGTH_SHORT).show();
						tv_exit_text.setText("后台下载");
					} else {

						if (mCallerKind == 0) {
							mServiceintent = new Intent(mActivityPager,
									DownUpdateApk.class);
						} else if (mCallerKind == 2) {
							mServiceintent = new Intent(mUploadActivity,
									DownUpdateApk.class);
						}
						mServiceintent.putExtra(APKFILENAME, mFileApkName);
						getContext().startService(mServiceintent);
						getContext().bindService(mServiceintent, conn,
								mActivityPager.BIND_AUTO_CREATE);
						if (mCallerKind == 0) {
							mServiceintent = new Intent(mActivityPager,
									DownUpdateApk.class);
						} else if (mCallerKind == 2) {
							mServiceintent = new Intent(mUploadActivity,
									DownUpdateApk.class);
						}
						mServiceintent.putExtra(APKFILENAME, mFileApkName);
						getContext().startService(mServiceintent);
						getContext().bindService(mServiceintent, conn,
								mActivityPager.BIND_AUTO_CREATE);
						if (mCallerKind == 0) {
							mServiceintent = new Intent(mActivityPager,
									DownUpdateApk.class);
						} else if (mCallerKind == 2) {
							mServiceintent = new Intent(mUploadActivity,
									DownUpdateApk.class);
						}
						mServiceintent.putExtra(APKFILENAME, mFileApkName);
						getContext().startService(mServiceintent);
						getContext().bindService(mServiceintent, conn,
								mActivityPager.BIND_AUTO_CREATE);
						Toast.makeText(getContext(), "药信更新包正在后台下载...",
								Toast.LENGTH_SHORT).show();
						dismiss();
					}
				}
			}
		});

	}

	/**
	 * onServiceConnected casts the binder to DownUpdateApk.MyBinder, which only works when the
	 * service runs in this process. It then hands the service this dialog. Disconnects are
	 * ignored, so downService keeps its last reference.
	 */
	ServiceConnection conn = new ServiceConnection() {
		public void onServiceDisconnected(ComponentName name) {
		}
		public void onServiceConnected(ComponentName name, IBinder service) {
			DownUpdateApk.MyBinder binder = (DownUpdateApk.MyBinder) service;
			downService = binder.downService;
			downService.attachDialog(MyUpdateDialog.this);
		}
	};

	/**
	 * One row for each entry in mListItems; getItem and getItemId return fixed placeholder values.
	 */
	public class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mListItems.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Inflates without a parent and stores a ViewHolder in the tag, so getView can reuse the
		 * row without another findViewById.
		 */
		private View buildAnItemView() {
			View convertView = null;
			ViewHolder mHolder = new ViewHolder();
			convertView = LayoutInflater.from(getContext()).inflate(
					R.layout.myupdatedialogitem, null);
			mHolder.tv_Content = (TextView) convertView
					.findViewById(R.id.tv_content);
			convertView.setTag(mHolder);
			return convertView;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;

			// A position past the list returns convertView unchanged, which may be null.
			if (position < mListItems.size()) {
				if (view == null) {
					view = buildAnItemView();
				} else {
					// A recycled view without a holder tag is replaced by a new row rather than
					// cast.
					if (view.getTag() == null) {
						view = buildAnItemView();

					}
				}

				ViewHolder mHolder = (ViewHolder) view.getTag();

				// Numbers rows from 1: position 0 with note "X" gives "1、 更新内容 : X".
				mHolder.tv_Content.setText(position + 1 + "、 更新内容 : "
						+ mListItems.get(position));
			}
			return view;

		}

	}

	private static class ViewHolder {
		TextView tv_Content;
	}

	/**
	 * Creates the public download directory if it is missing, then joins it with fileName. For
	 * example, directory /d and "a.apk" give /d/a.apk, which is also stored in downloadFilePath.
	 */
	public File getFile(String fileName) {
		File file = Utils.getPublicFileName(getContext());
		if (!file.exists()) {
			file.mkdirs();
		}
		downloadFilePath = file.getPath() + "/" + fileName;
		return new File(downloadFilePath);
	}

	/**
	 * Progress is a percentage. With a size of 2,000,000 and progress 25, the left figure is the
	 * formatted value of 500,000. The multiply is done in long before dividing by 100. When
	 * istiaoshu is true, the button becomes "install", so the next tap opens the installer.
	 */
	public void setDialogProgress(int progress, boolean istiaoshu) {
		pb_progressbar.setProgress(progress);
		tv_titlebtright.setText(progress + "%");
		if (progress == 0) {
			tv_titleright.setText("0.00B/"
					+ Utils.FormetFileSize(mPackageSize));
		} else {
			tv_titleright.setText(Utils.FormetFileSize(mPackageSize * progress
					/ 100)
					+ "/"
					+ Utils.FormetFileSize(mPackageSize));
		}
		if (istiaoshu) {
			tv_exit_text.setText("安装");
			tv_titleleft.setText("下载已完成");
		}

	}

	/**
	 * The default Dialog handling cancels only when the dialog is cancelable; mIsBack adds an
	 * explicit dismiss on top of that.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if (mIsBack) {
			dismiss();
		}
	}

	/**
	 * Unbinds from whichever host is set, preferring mActivityPager. Call it only after a bind,
	 * because Context.unbindService throws IllegalArgumentException for a connection that is not
	 * bound.
	 */
	public void stopMyService() {
		if (mActivityPager != null) {
			mActivityPager.unbindService(conn);
		} else if (mUploadActivity != null) {
			mUploadActivity.unbindService(conn);
		}
	}

	/**
	 * Does nothing for optional updates. For mandatory ones it ends the process the same way as
	 * the cancel button, except that it does not stop the service.
	 */
	public void exit() {
		if (mIsMandatory) {
			dismiss();
			if (mCallerKind == 0) {
				mActivityPager.finish();
			}
			System.exit(0);

		}
	}

	/**
	 * Clears the error text and restores the percent view. Only a mandatory update also resets the
	 * bar to 0% and sets the button to "background download".
	 */
	public void changeDiaslogshow() {
		tv_titlebtright.setVisibility(View.VISIBLE);
		Tv_cuowu.setVisibility(View.GONE);
		if (mIsMandatory) {
			btlay.setVisibility(View.VISIBLE);
			pb_progressbar.setVisibility(View.VISIBLE);

			tv_titlebtright.setVisibility(View.VISIBLE);
			tv_title.setVisibility(View.GONE);
			tv_titleleft.setVisibility(View.VISIBLE);
			tv_titleright.setVisibility(View.VISIBLE);
			tv_titleright.setText("0.00B/" + Utils.FormetFileSize(mPackageSize));
			pb_progressbar.setProgress(0);
			tv_titlebtright.setText("0%");
			tv_exit_text.setText("后台下载");
		}

	}
}
