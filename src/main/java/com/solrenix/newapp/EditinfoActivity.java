/*
 * Shows the user's profile screen. Each field comes from an intent extra when present, otherwise
 * from the cached per-user JSON file. Each row opens a sub-screen. A name result from
 * ChangeNameActivity updates the label and the cached JSON and sets mNameChanged, and finish then
 * returns the new name to the caller. A card result shows the bank number, masked when the full
 * number comes back.
 */
package com.solrenix.newapp;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pellenia.NetworkActivity;
import com.pellenia.tool.UtilsTool;

import org.json.JSONObject;

/**
 * 个人资料：头像、姓名（改名）、药店、等级、银行卡、修改密码、客服电话。改了姓名时以 5 返回新姓名
 */
public class EditinfoActivity extends NetworkActivity {

	/**
	 * Request codes tell apart the two screens whose results onActivityResult handles.
	 */
	private static final int REQUEST_NICKNAME = 1;
	private static final int REQUEST_CARD = 2;
	/**
	 * Result codes the sub-screens must return: RESULT_NICKNAME carries the new name, and
	 * RESULT_CARDINFO carries a full bank number to mask.
	 */
	private static final int RESULT_NICKNAME = 5;
	private static final int RESULT_CARDINFO = 7;

	private TextView mNickText, mShopText, mLevelText, mBankText;
	/**
	 * The user id is also the base name of the cached profile file.
	 */
	private String mUserid = "";
	private String mNickname = "";
	/**
	 * Set only when a name result arrives; finish reads it to decide whether to return a result.
	 */
	private boolean mNameChanged = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_editinfo);
		mUserid = Utils.getUserId(getApplicationContext());
		mNickText = (TextView) findViewById(R.id.nick_text);
		mShopText = (TextView) findViewById(R.id.shop_text);
		mLevelText = (TextView) findViewById(R.id.level_text);
		mBankText = (TextView) findViewById(R.id.bank_text);
		ImageView head = (ImageView) findViewById(R.id.editinfo_head_image);

		// 调用方传入的资料优先，没有时（如网页 solrenix://setting）读 files/<手机号>.json
		JSONObject user = Utils.getJSONObjectFromCacheFile(mUserid + ".json", getApplicationContext());
		// A missing or unreadable cache becomes an empty object, so each optString call below
		// returns "" instead of failing.
		if (user == null) {
			user = new JSONObject();
		}
		Intent intent = getIntent();
		mNickname = extraOr(intent.getStringExtra("com.solrenix.app.editinfo.usernick"), user.optString("name"));
		String shop = extraOr(intent.getStringExtra("com.solrenix.app.editinfo.usershop"), user.optString("store_name"));
		String photo = extraOr(intent.getStringExtra("com.solrenix.app.editinfo.userhead"), user.optString("photo"));
		String level = extraOr(intent.getStringExtra("com.solrenix.app.editinfo"), user.optString("member_level"));
		String star = extraOr(intent.getStringExtra("com.solrenix.app.editinfo.levelstar"), user.optString("xingxing"));
		// The bank number has no intent extra and comes only from the cache.
		String banknum = user.optString("banknum");

		mNickText.setText(mNickname);
		// An empty store name or "0" means no store is set.
		mShopText.setText(TextUtils.isEmpty(shop) || shop.equals("0") ? "未设置药店" : shop);
		mLevelText.setText(getLevelName(level, star));
		// An empty or "0" number leaves whatever text the layout already shows.
		if (!TextUtils.isEmpty(banknum) && !banknum.equals("0")) {
			mBankText.setText(banknum);
		}
		// With no photo, the ImageView keeps its layout image; otherwise loaderpic stands in while
		// loading, for an empty URI and on failure.
		if (!TextUtils.isEmpty(photo)) {
			DisplayImageOptions options = new DisplayImageOptions.Builder().showStubImage(R.drawable.loaderpic)
					.showImageForEmptyUri(R.drawable.loaderpic).showImageOnFail(R.drawable.loaderpic)
					.cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
			ImageLoader.getInstance().displayImage(UtilsTool.getFinalPicUrl(photo), head, options);
		}

		findViewById(R.id.arrowView).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.nick_layout).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(EditinfoActivity.this, ChangeNameActivity.class);
				it.putExtra(ChangeNameActivity.NICK_ID, mNickname);
				// The result comes back through onActivityResult under REQUEST_NICKNAME.
				startActivityForResult(it, REQUEST_NICKNAME);
			}
		});
		findViewById(R.id.level_layout).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(EditinfoActivity.this, LevelinfoActivity.class));
			}
		});
		findViewById(R.id.bank_layout).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The card number result is handled under REQUEST_CARD.
				startActivityForResult(new Intent(EditinfoActivity.this, CardActivity.class), REQUEST_CARD);
			}
		});
		findViewById(R.id.password_layout).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(EditinfoActivity.this, ChangePasswordActivity.class));
			}
		});
		findViewById(R.id.contact_layout).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				new MyPromptDialog(EditinfoActivity.this, R.style.MyDialog, "拨打客服电话 4000000000？", "拨打", "取消").show();
			}
		});
	}

	/**
	 * A null or empty extra both fall back to the cached value, which is never null because it
	 * comes from optString.
	 */
	private static String extraOr(String extra, String fallback) {
		return TextUtils.isEmpty(extra) ? fallback : extra;
	}

	// 等级："0" 见习，"1"~"3" 店员，"4" 药师（带星级），"6" 药师，"7" 执业药师
	private static String getLevelName(String level, String star) {
		if (level.equals("0")) {
			return "见习店员";
		} else if (level.equals("1") || level.equals("2") || level.equals("3")) {
			return "店员";
		} else if (level.equals("4")) {
			return TextUtils.isEmpty(star) ? "药师" : "药师 " + star + "星";
		} else if (level.equals("6")) {
			return "药师";
		} else if (level.equals("7")) {
			return "执业药师";
		}
		return "";
	}

	/**
	 * MyPromptDialog 确认后拨打客服电话
	 */
	public void Call() {
		// ACTION_DIAL only opens the dialer with the number filled in, so no call permission is
		// needed.
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:4000000000"));
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results without data, such as a cancelled sub-screen, are ignored.
		if (data == null) {
			return;
		}
		if (requestCode == REQUEST_NICKNAME && resultCode == RESULT_NICKNAME) {
			mNickname = data.getStringExtra("com.solrenix.app.EditinfoActivity.nickname");
			mNickText.setText(mNickname);
			mNameChanged = true;
			// 同步本地的个人信息文件
			JSONObject user = Utils.getJSONObjectFromCacheFile(mUserid + ".json", getApplicationContext());
			if (user != null) {
				try {
					user.put("name", mNickname);
					Utils.savejSONToCacheFile(user, mUserid + ".json", getApplicationContext());
				} catch (Exception e) {
				}
			}
		} else if (requestCode == REQUEST_CARD) {
			// The CARDNUM extra is used as-is unless RESULT_CARDINFO supplies a full number, which
			// then replaces it.
			String num = data.getStringExtra(MainActivityNew.CARDNUM);
			if (resultCode == RESULT_CARDINFO) {
				String banknum = data.getStringExtra("com.solrenix.app.EditinfoActivity.banknum");
				// The length check keeps substring valid. Example: "6222021234567" becomes
				// "****567"; a number of 3 characters or fewer is not used.
				if (!TextUtils.isEmpty(banknum) && banknum.length() > 3) {
					num = "****" + banknum.substring(banknum.length() - 3);
				}
			}
			if (!TextUtils.isEmpty(num)) {
				mBankText.setText(num);
			}
		}
	}

	@Override
	public void finish() {
		// Setting the result inside finish covers every exit path, both the back arrow and the
		// back key. Without a name change, the caller gets the default cancelled result.
		if (mNameChanged) {
			Intent intent = new Intent();
			intent.putExtra(MainActivityNew.USERNAME_ID, mNickname);
			setResult(MainActivityNew.RESULT_USERNAME, intent);
		}
		super.finish();
	}
}
