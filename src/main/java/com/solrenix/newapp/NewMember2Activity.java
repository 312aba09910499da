/*
 * Second step of creating or upgrading a member: shows the data passed from step 1, lets the user
 * add a customer avatar from camera or gallery, and posts it all to the create endpoint. A
 * successful reply supplies the member id and QR image URL, which go with the other data to step
 * 3. Picked photos land in one working file, are decoded and re-saved as a JPEG that createNew
 * uploads, and when step 3 finishes with NewMember1Activity.RESULT_FINISH this screen passes that
 * result back and closes.
 */
package com.solrenix.newapp;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.umeng.analytics.MobclickAgent;
import com.pellenia.LoadingDialog;
import com.pellenia.NetworkActivity;
import com.pellenia.tool.Http;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;

/**
 * 新建（或升级）会员第 2 步：核对第 1 步填写的资料，可加顾客头像，提交后生成会员码进入第 3 步
 */
public class NewMember2Activity extends NetworkActivity {

	public static final String CREATENEWURL = "http://api.memberapp.example/wap/zhyf.php?action=create_new";
	/**
	 * Extra key carrying the QR image URL from the create reply to step 3.
	 */
	public static final String ERWEIMAURL = "com.solrenix.app.newmember2activity.erweimaurl";
	/**
	 * Request codes: step 3, camera capture and gallery pick.
	 */
	private static final int REQUEST_FINISH = 0;
	private static final int REQUEST_CAMERA = 1;
	private static final int REQUEST_GALLERY = 2;

	private String clientName, clientBirth, clientPhone, clientSex, mcid, clientAddress, clientStoreID,
			clientStoreName, mStoreDataStr;
	private boolean mFromUpgrade;
	private ImageView mAvatarImage;
	private Button mNext;
	private File mAvatarFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_newmember2);
		MobclickAgent.onEvent(getApplicationContext(), "MoveInNewMembers2");
		Intent intent = getIntent();
		clientName = intent.getStringExtra(NewMember1Activity.CLIENT_NAME);
		clientBirth = intent.getStringExtra(NewMember1Activity.CLIENT_BIRTH);
		clientPhone = intent.getStringExtra(NewMember1Activity.CLIENT_PHONE);
		// 第 1 步传的是整数 1 男 / 2 女，后面的接口和页面都用文字
		clientSex = intent.getIntExtra(NewMember1Activity.CLIENT_SEX, 1) == 2 ? "女" : "男";
		mcid = intent.getStringExtra(NewMember1Activity.CLIENT_MCID);
		// Upgrade mode only changes the title here and is passed on to step 3.
		mFromUpgrade = intent.getBooleanExtra(NewMember1Activity.FROM_UPGRADE, false);
		clientAddress = intent.getStringExtra(NewMember1Activity.CLIENT_ADDRESS);
		clientStoreID = intent.getStringExtra(NewMember1Activity.CLIENT_STOREID);
		clientStoreName = intent.getStringExtra(NewMember1Activity.CLIENT_STORENAME);
		mStoreDataStr = intent.getStringExtra(NewMember1Activity.CLIENT_STOREDATASTR);

		if (mFromUpgrade) {
			((TextView) findViewById(R.id.titlename)).setText("升级会员2/3");
		}
		((TextView) findViewById(R.id.name_text)).setText(clientName);
		((TextView) findViewById(R.id.sex_text)).setText(clientSex);
		((TextView) findViewById(R.id.birth_text)).setText(clientBirth);
		((TextView) findViewById(R.id.phone_text)).setText(clientPhone);
		((TextView) findViewById(R.id.store_text)).setText(clientStoreName);
		((TextView) findViewById(R.id.address_text)).setText(clientAddress);
		mAvatarImage = (ImageView) findViewById(R.id.avatar_image);
		mNext = (Button) findViewById(R.id.next_button);

		findViewById(R.id.arrowView).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mAvatarImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both camera and gallery end up in getPhotoFile; the gallery image is copied
				// there in onActivityResult.
				Utils.choosePhoto(NewMember2Activity.this, getPhotoFile(), REQUEST_CAMERA, REQUEST_GALLERY);
			}
		});
		mNext.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				createNew();
			}
		});
	}

	private File getPhotoFile() {
		// Uses external cache when available and falls back to internal cache when
		// getExternalCacheDir returns null.
		File dir = getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir();
		return new File(dir, "clientavatar.jpg");
	}

	private void createNew() {
		// The button stays disabled until a reply or failure, so the form cannot be posted twice.
		mNext.setEnabled(false);
		LoadingDialog.newInstance(this).show(false, false);
		RequestParams params = new RequestParams();
		params.addBodyParameter("clientname", clientName);
		params.addBodyParameter("clientbirth", clientBirth);
		params.addBodyParameter("clientphone", clientPhone);
		params.addBodyParameter("address", clientAddress);
		params.addBodyParameter("store_id", clientStoreID);
		params.addBodyParameter("clientsex", clientSex);
		// The avatar field is always sent, as an empty string when no photo was saved.
		if (mAvatarFile != null) {
			params.addBodyParameter("clientavatar", mAvatarFile);
		} else {
			params.addBodyParameter("clientavatar", "");
		}
		// mcid is only sent when step 1 supplied a non-empty one.
		if (!TextUtils.isEmpty(mcid)) {
			params.addBodyParameter("mcid", mcid);
		}
		Http.doPost(CREATENEWURL, params, this, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LoadingDialog.hides();
				mNext.setEnabled(true);
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					// Keeps the existing mcid when the reply has no mcid field.
					mcid = json.optString("mcid", mcid);
					Intent intent = new Intent(NewMember2Activity.this, NewMember3Activity.class);
					intent.putExtra(NewMember1Activity.CLIENT_MCID, mcid);
					intent.putExtra(NewMember1Activity.CLIENT_NAME, clientName);
					intent.putExtra(NewMember1Activity.CLIENT_BIRTH, clientBirth);
					intent.putExtra(NewMember1Activity.CLIENT_PHONE, clientPhone);
					// Sex goes on to step 3 as its text form, not the integer step 1 used.
					intent.putExtra(NewMember1Activity.CLIENT_SEX, clientSex);
					// getString throws when erweimapic is absent, so such a reply shows the
					// network-error toast and does not advance.
					intent.putExtra(ERWEIMAURL, json.getString("erweimapic"));
					intent.putExtra(NewMember1Activity.FROM_UPGRADE, mFromUpgrade);
					intent.putExtra(NewMember1Activity.CLIENT_ADDRESS, clientAddress);
					intent.putExtra(NewMember1Activity.CLIENT_STOREID, clientStoreID);
					intent.putExtra(NewMember1Activity.CLIENT_STORENAME, clientStoreName);
					intent.putExtra(NewMember1Activity.CLIENT_STOREDATASTR, mStoreDataStr);
					startActivityForResult(intent, REQUEST_FINISH);
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), "网络错误", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				LoadingDialog.hides();
				mNext.setEnabled(true);
				Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Step 3 returns here; any other result code just returns, leaving this screen open.
		if (requestCode == REQUEST_FINISH) {
			// 第 3 步结束：通知第 1 步一起关闭
			if (resultCode == NewMember1Activity.RESULT_FINISH) {
				setResult(NewMember1Activity.RESULT_FINISH);
				finish();
			}
			return;
		}
		// A cancelled camera or gallery action leaves the current avatar unchanged.
		if (resultCode != RESULT_OK) {
			return;
		}
		File src = getPhotoFile();
		// A gallery result with no data, or a failed copy into the working file, stops here with
		// an error toast.
		if (requestCode == REQUEST_GALLERY && (data == null || !Utils.copyToFile(this, data.getData(), src))) {
			Toast.makeText(this, "选择图片文件出错", Toast.LENGTH_LONG).show();
			return;
		}
		Bitmap bm = Utils.getimage(src.getPath(), 480f);
		// A null bitmap means decoding failed; the previous avatar and upload file stay as they
		// were.
		if (bm == null) {
			return;
		}
		// Re-encodes into a separate file as JPEG quality 80, so the upload never reads the
		// camera's working file.
		mAvatarFile = new File(getCacheDir(), "clientavatar_upload.jpg");
		try {
			FileOutputStream out = new FileOutputStream(mAvatarFile);
			bm.compress(Bitmap.CompressFormat.JPEG, 80, out);
			out.close();
			mAvatarImage.setImageBitmap(bm);
		} catch (Exception e) {
			// A write failure drops the upload file, so createNew sends an empty avatar and the
			// preview is not updated.
			mAvatarFile = null;
		}
	}
}
