/*
 * Opens the system camera the first time the screen is created, with the shot written to a fixed
 * invoice.jpg in the cache directory. A successful capture hands that path, with photo mark 0, to
 * CramerProActivity and closes this screen. A cancelled capture leaves the user here, where the
 * button reopens the camera and the back arrow closes the screen.
 */
package com.solrenix.newapp;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;

import com.pellenia.NetworkActivity;

import java.io.File;

/**
 * 工具里的“拍小票”：用系统相机拍照，照片交给 CramerProActivity 上传
 */
public class TakePhoto1Activity extends NetworkActivity {

	private static final int REQUEST_CAMERA = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_takephoto1);
		findViewById(R.id.arrowView).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.takephoto_button).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				openCamera();
			}
		});
		// 进入即打开相机，取消后可在本页重新拍
		if (savedInstanceState == null) {
			// Skipped on recreation, so restoring the screen does not launch a second camera while
			// the first result is still pending.
			openCamera();
		}
	}

	private File getPhotoFile() {
		// The external cache is preferred, and the internal cache is used when it is unavailable.
		File dir = getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir();
		return new File(dir, "invoice.jpg");
	}

	private void openCamera() {
		Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		it.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(getPhotoFile()));
		startActivityForResult(it, REQUEST_CAMERA);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful capture proceeds. The photo is read back from the path given as
		// EXTRA_OUTPUT, not from the returned intent.
		if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK) {
			Intent intent = new Intent(this, CramerProActivity.class);
			intent.putExtra(CramerProActivity.KEY_PHOTO_PATH, getPhotoFile().getPath());
			intent.putExtra("photo_mark", 0);
			startActivity(intent);
			finish();
		}
	}
}
