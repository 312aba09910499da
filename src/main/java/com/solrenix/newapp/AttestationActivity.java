/*
 * Form screen for submitting a pharmacist certification. Tapping the certificate image starts
 * camera or gallery selection through Utils.choosePhoto, both targeting one cache file.
 * onActivityResult scales that photo, saves it as a separate JPEG in mUploadFile and previews it.
 * submit checks name, number and photo, then posts them with the type code, showing a loading
 * dialog until the callback.
 */
package com.solrenix.newapp;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.pellenia.LoadingDialog;
import com.pellenia.NetworkActivity;
import com.pellenia.tool.Http;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 药师认证：选择执业药师或药师，填写姓名和证书编号，拍照或从相册上传证书照片
 */
public class AttestationActivity extends NetworkActivity {

	/**
	 * Relative path handed to Http.doPost.
	 */
	public static final String ATTESTATIONURL = "wap/w.php?action=renzheng";
	/**
	 * Request codes passed to choosePhoto. onActivityResult tells camera from gallery by them.
	 */
	private static final int REQUEST_CAMERA = 1;
	private static final int REQUEST_GALLERY = 2;

	private EditText mNameEdit, mNumEdit;
	private RadioGroup mTypeGroup;
	private ImageView mCertImage;
	/**
	 * Stays null until a photo has been compressed and saved. submit refuses to send while it is
	 * null.
	 */
	private File mUploadFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_attestation);
		mNameEdit = (EditText) findViewById(R.id.realname_edit);
		mNumEdit = (EditText) findViewById(R.id.certno_edit);
		mTypeGroup = (RadioGroup) findViewById(R.id.attestation_type_group);
		mCertImage = (ImageView) findViewById(R.id.cert_image);

		findViewById(R.id.arrowView).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mCertImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Utils.choosePhoto(AttestationActivity.this, getPhotoFile(), REQUEST_CAMERA, REQUEST_GALLERY);
			}
		});
		findViewById(R.id.submit_button).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
	}

	private File getPhotoFile() {
		// Falls back to internal cache when external storage is unavailable.
		File dir = getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir();
		return new File(dir, "attestation.jpg");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick keeps the earlier photo, if any.
		if (resultCode != RESULT_OK) {
			return;
		}
		// The camera writes straight into this file. Gallery picks are copied into it below, so
		// both paths end with the same source file.
		File src = getPhotoFile();
		if (requestCode == REQUEST_GALLERY) {
			if (data == null || !Utils.copyToFile(this, data.getData(), src)) {
				Toast.makeText(this, "选择图片文件出错", Toast.LENGTH_LONG).show();
				return;
			}
		}
		// 压缩到最长边 1024 再上传
		Bitmap bm = Utils.getimage(src.getPath(), 1024f);
		if (bm == null) {
			Toast.makeText(this, "选择图片文件出错", Toast.LENGTH_LONG).show();
			return;
		}
		// A separate file, so the compressed upload never overwrites the raw photo that a retake
		// or new pick will reuse.
		mUploadFile = new File(getCacheDir(), "attestation_upload.jpg");
		try {
			FileOutputStream out = new FileOutputStream(mUploadFile);
			bm.compress(Bitmap.CompressFormat.JPEG, 80, out);
			out.close();
		} catch (Exception e) {
			// Cleared so a half-written file is never sent.
			mUploadFile = null;
			Toast.makeText(this, "选择图片文件出错", Toast.LENGTH_LONG).show();
			return;
		}
		// The preview is updated only after the upload file was written.
		mCertImage.setImageBitmap(bm);
	}

	private void submit() {
		// Fields are checked in order, and only the first problem is reported.
		String name = mNameEdit.getText().toString().trim();
		String num = mNumEdit.getText().toString().trim();
		if (TextUtils.isEmpty(name)) {
			Toast.makeText(this, "请填写真实姓名", Toast.LENGTH_SHORT).show();
			return;
		}
		if (TextUtils.isEmpty(num)) {
			Toast.makeText(this, "请填写证书编号", Toast.LENGTH_SHORT).show();
			return;
		}
		if (mUploadFile == null) {
			Toast.makeText(this, "请上传证书照片", Toast.LENGTH_SHORT).show();
			return;
		}
		// Shown before the request. Both callbacks hide it.
		LoadingDialog.newInstance(this).show(false, false);
		RequestParams params = new RequestParams();
		params.addBodyParameter("realname", name);
		// Any button other than the type_p_radio one, including none checked, is sent as the other
		// type.
		params.addBodyParameter("zhengshu_num", num);
		// 执业药师 7，药师 6，与 Utils 的等级一致
		params.addBodyParameter("zhengshu_type",
				mTypeGroup.getCheckedRadioButtonId() == R.id.type_p_radio ? "6" : "7");
		params.addBodyParameter("zhengshu", mUploadFile);
		Http.doPost(ATTESTATIONURL, params, this, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LoadingDialog.hides();
				// The application context is used because the activity finishes right after.
				Toast.makeText(getApplicationContext(), "提交成功，请等待审核", Toast.LENGTH_SHORT).show();
				finish();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				LoadingDialog.hides();
				// Shows the server or library message as is. The form stays filled so the user can
				// retry.
				Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
