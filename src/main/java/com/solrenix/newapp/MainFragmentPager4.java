/*
 * Builds the profile tab: a header with name, store, avatar and level badge, plus entries that
 * open other screens, clear caches or ask to log out. onCreateView inflates the layout, and
 * onActivityCreated looks up the views, attaches each click listener, then shows the cache size
 * and calls refresh. refresh reloads the cached profile JSON for the stored user id, redraws the
 * header and red dots, then has the host MainActivityPager recompute its tab dot. Red-dot state is
 * shared with the host through the public views and through the SharedPreferences marks written
 * here.
 */
package com.solrenix.newapp;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.pellenia.tool.UtilsTool;

import java.io.File;

import org.json.JSONObject;

/**
 * 主页第 4 个标签“我的”：个人信息头部和各功能入口（学分、小票、银行卡、邀请、认证、修改密码、清除缓存、检查更新、退出登录）
 */
public class MainFragmentPager4 extends Fragment {

	/**
	 * Request code for the edit-profile screen; onActivityResult calls refresh for it whatever the
	 * result code, so the header always reloads after editing.
	 */
	public static final int REQUEST_EDITINFO = 4;

	// 红点：银行卡、编辑资料、执业认证、新版本；MainActivityPager 据此决定“我的”标签上的红点
	public ImageView gong_red, bianji_red, mZhiYeImage;
	public TextView update_red_text, clearnum_text;

	private View contactsLayout;
	private ImageView mHeadImage, mLevelImage;
	private TextView mNameText, mShopText;
	private DisplayImageOptions mOptions;
	/**
	 * Profile values cached from the last refresh; they start as "" so the equals checks in
	 * refresh and the emptiness checks in the click handlers work before any JSON has loaded, and
	 * optString also yields "" for missing keys.
	 */
	private String mName = "", mStoreName = "", mPhoto = "", mLevel = "", mStar = "", mTotal = "";
	/**
	 * Set only through setRenZhengRed; mRenZheng is the server's marker that gets saved once the
	 * attestation entry is opened.
	 */
	private boolean mRenZhengRed = false;
	private String mRenZheng = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Views are only looked up in onActivityCreated, so refresh bails out while mNameText is
		// still null.
		contactsLayout = inflater.inflate(R.layout.main_pager4, container, false);
		return contactsLayout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Loaderpic is shown while loading, for an empty URL and on failure; RGB_565 uses two
		// bytes per pixel instead of four.
		mOptions = new DisplayImageOptions.Builder().showStubImage(R.drawable.loaderpic)
				.showImageForEmptyUri(R.drawable.loaderpic).showImageOnFail(R.drawable.loaderpic)
				.cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		mHeadImage = (ImageView) contactsLayout.findViewById(R.id.my_head_image);
		mLevelImage = (ImageView) contactsLayout.findViewById(R.id.my_level_image);
		mNameText = (TextView) contactsLayout.findViewById(R.id.my_name_text);
		mShopText = (TextView) contactsLayout.findViewById(R.id.my_shop_text);
		gong_red = (ImageView) contactsLayout.findViewById(R.id.gong_red);
		bianji_red = (ImageView) contactsLayout.findViewById(R.id.bianji_red);
		mZhiYeImage = (ImageView) contactsLayout.findViewById(R.id.zhiye_red);
		update_red_text = (TextView) contactsLayout.findViewById(R.id.update_red_text);
		clearnum_text = (TextView) contactsLayout.findViewById(R.id.clearnum_text);

		contactsLayout.findViewById(R.id.userinfo_layout).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(getActivity(), EditinfoActivity.class);
				// Extras are sent only when name, store, photo and level are all non-empty;
				// otherwise the edit screen starts with none, and mStar is sent without being
				// checked.
				if (!TextUtils.isEmpty(mName) && !TextUtils.isEmpty(mStoreName)
						&& !TextUtils.isEmpty(mPhoto) && !TextUtils.isEmpty(mLevel)) {
					it.putExtra("com.solrenix.app.editinfo.usernick", mName);
					it.putExtra("com.solrenix.app.editinfo", mLevel);
					it.putExtra("com.solrenix.app.editinfo.usershop", mStoreName);
					it.putExtra("com.solrenix.app.editinfo.userhead", mPhoto);
					it.putExtra("com.solrenix.app.editinfo.levelstar", mStar);
				}
				startActivityForResult(it, REQUEST_EDITINFO);
			}
		});
		contactsLayout.findViewById(R.id.myscore_layout).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(getActivity(), ScoreActivity.class);
				// An empty or non-numeric mTotal throws NumberFormatException, which is swallowed,
				// so the score screen still opens without the extra; a score of 0 is also left
				// out, while "120" sends 120.
				try {
					int score = Integer.valueOf(mTotal);
					if (score != 0) {
						it.putExtra("com.solrenix.app.scoreactivity.myscore", score);
					}
				} catch (Exception e) {
				}
				startActivity(it);
			}
		});
		contactsLayout.findViewById(R.id.myticket_layout).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(getActivity(), TicketActivity.class);
				it.putExtra("com.solrenix.app.activityactivity.page", 0);
				startActivity(it);
			}
		});
		contactsLayout.findViewById(R.id.card_layout).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Marks the card entry as seen; refresh keeps gong_red hidden once "cardsp" is
				// "yes", and the dot is hidden before setMyRed so the host recomputes from the new
				// state.
				saveMark("cardsp");
				gong_red.setVisibility(View.GONE);
				((MainActivityPager) getActivity()).setMyRed();
				startActivity(new Intent(getActivity(), CardActivity.class));
			}
		});
		contactsLayout.findViewById(R.id.invite_layout).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				saveMark("invitesp");
				startActivity(new Intent(getActivity(), InviteActivity.class));
			}
		});
		contactsLayout.findViewById(R.id.attestation_layout).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 看过认证入口后记下服务器给的认证标记，红点不再出现
				if (mRenZhengRed) {
					// The marker goes into the preferences file named HONG_PRIVATE under a key of
					// the same name, then the local dot is cleared and the host's tab dot
					// recomputed.
					SharedPreferences sp = getActivity().getSharedPreferences(
							MainActivityPager.HONG_PRIVATE, Context.MODE_PRIVATE);
					sp.edit().putString(MainActivityPager.HONG_PRIVATE, mRenZheng).commit();
					setRenZhengRed(false, mRenZheng);
					((MainActivityPager) getActivity()).setMyRed();
				}
				startActivity(new Intent(getActivity(), AttestationActivity.class));
			}
		});
		contactsLayout.findViewById(R.id.password_layout).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), ChangePasswordActivity.class));
			}
		});
		contactsLayout.findViewById(R.id.clear_layout).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Any exception from the image loader is ignored so the app cache directory below
				// is still emptied.
				try {
					ImageLoader.getInstance().clearMemoryCache();
					ImageLoader.getInstance().clearDiskCache();
				} catch (Exception e) {
				}
				// Only the contents of the cache directory are removed; the label is set to zero
				// without measuring again.
				deleteFiles(getActivity().getCacheDir());
				clearnum_text.setText(FileSizeUtil.FormetFileSize(0));
				Toast.makeText(getActivity(), "清除完成", Toast.LENGTH_SHORT).show();
			}
		});
		contactsLayout.findViewById(R.id.update_layout).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), UploadActivity.class));
			}
		});
		contactsLayout.findViewById(R.id.logoff_layout).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Dialog dialog = new MyPromptDialog((MainActivityPager) getActivity(),
						R.style.MyDialog, "确认退出登录吗？", "退出", "取消");
				dialog.show();
			}
		});

		// Cache size is measured once here; afterwards only the clear entry changes the label.
		showCacheSize();
		refresh();
	}

	/**
	 * 从 files/<手机号>.json 重新读取个人信息并更新各红点
	 */
	public void refresh() {
		// Guards calls made before onActivityCreated has found the views.
		if (contactsLayout == null || mNameText == null) {
			return;
		}
		String userid = getActivity().getSharedPreferences("userid", Context.MODE_PRIVATE).getString("userid", "");
		try {
			// A missing file or bad JSON lands in the empty catch, so the fields keep their
			// previous values.
			JSONObject json = new JSONObject(Utils.getContentFromCacheFile(userid + ".json", getActivity()));
			mName = json.optString("name");
			mStoreName = json.optString("store_name");
			mPhoto = json.optString("photo");
			mLevel = json.optString("member_level");
			mStar = json.optString("xingxing");
			mTotal = json.optString("total");
		} catch (Exception e) {
		}
		// Falls back to the stored user id when no name is known.
		mNameText.setText(TextUtils.isEmpty(mName) ? userid : mName);
		// A store of "" or "0" counts as unset: placeholder text is shown and the edit-profile dot
		// appears.
		if (TextUtils.isEmpty(mStoreName) || mStoreName.equals("0")) {
			mShopText.setText("未设置药店");
			bianji_red.setVisibility(View.VISIBLE);
		} else {
			mShopText.setText(mStoreName);
			bianji_red.setVisibility(View.GONE);
		}
		if (!TextUtils.isEmpty(mPhoto)) {
			ImageLoader.getInstance().displayImage(UtilsTool.getFinalPicUrl(mPhoto), mHeadImage, mOptions);
		}
		// Level "0" maps to level1, "1" to "3" share level3, "4" maps to level4info, and anything
		// else, including "" before loading, clears the badge.
		if (mLevel.equals("0")) {
			mLevelImage.setImageResource(R.drawable.level1);
		} else if (mLevel.equals("1") || mLevel.equals("2") || mLevel.equals("3")) {
			mLevelImage.setImageResource(R.drawable.level3);
		} else if (mLevel.equals("4")) {
			mLevelImage.setImageResource(R.drawable.level4info);
		} else {
			mLevelImage.setImageDrawable(null);
		}

		SharedPreferences mark = getActivity().getSharedPreferences(MainActivityPager.RED_PRIVATE, Context.MODE_PRIVATE);
		// The card dot shows until the card entry has been clicked once.
		gong_red.setVisibility(mark.getString("cardsp", "").equals("yes") ? View.GONE : View.VISIBLE);

		// 友盟在线参数里的版本号比当前新时显示“新版本”
		int onlineCode = 0;
		try {
			// An absent or non-numeric online parameter leaves onlineCode at 0; for example an
			// online value "25" against a local version code 24 shows the new-version label.
			onlineCode = Integer.parseInt(MobclickAgent.getConfigParams(getActivity(), "update_versioncode_new"));
		} catch (Exception e) {
		}
		update_red_text.setVisibility(onlineCode > Utils.getVersionCode(getActivity()) ? View.VISIBLE : View.GONE);
		mZhiYeImage.setVisibility(mRenZhengRed ? View.VISIBLE : View.GONE);

		// The host must be a MainActivityPager, or this cast throws.
		MainActivityPager activity = (MainActivityPager) getActivity();
		activity.setMyRed();
		activity.updateMyTabRedDot();
	}

	/**
	 * 认证红点：renzheng 是服务器的认证标记，点开认证入口时写入 prefs renzhenghongdian
	 */
	public void setRenZhengRed(boolean red, String renzheng) {
		// Works before the views exist: the flag is kept, and refresh later applies it to
		// mZhiYeImage.
		mRenZhengRed = red;
		mRenZheng = renzheng;
		if (mZhiYeImage != null) {
			mZhiYeImage.setVisibility(red ? View.VISIBLE : View.GONE);
		}
	}

	private void saveMark(String key) {
		// commit writes synchronously, so the mark is stored before the next screen starts.
		getActivity().getSharedPreferences(MainActivityPager.RED_PRIVATE, Context.MODE_PRIVATE)
				.edit().putString(key, "yes").commit();
	}

	private void showCacheSize() {
		// Adds the image loader's disk cache directory to the app cache directory; if the loader
		// throws, only the app cache is counted, and totals under 1024 bytes, say 800, are shown
		// as 0.
		long size = FileSizeUtil.getAutoFileOrFilesSize(getActivity().getCacheDir().getAbsolutePath());
		try {
			size += FileSizeUtil.getAutoFileOrFilesSize(ImageLoader.getInstance().getDiskCache()
					.getDirectory().getPath());
		} catch (Exception e) {
		}
		clearnum_text.setText(FileSizeUtil.FormetFileSize(size < 1024 ? 0 : size));
	}

	/**
	 * Deletes children before their directory because File.delete fails on a non-empty directory;
	 * listFiles returns null for a non-directory or an I/O error, and dir itself is kept.
	 */
	private static void deleteFiles(File dir) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				deleteFiles(f);
			}
			f.delete();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_EDITINFO) {
			refresh();
		}
	}
}
