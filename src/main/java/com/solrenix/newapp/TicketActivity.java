/*
 * Hosts two ViewPager pages, the ticket list and the upload page, with tab texts that follow the
 * current page. It also runs the bottom sheet the upload page uses to choose between camera and
 * gallery. The upload fragment opens the sheet through SlideInBottom with a list position, and the
 * sheet's buttons call back into that fragment with the same position. Results with the codes
 * REQUEST_TAKE_PHOTO or REQUEST_PICK_PHOTO become a local file path, which is sent to
 * CramerProActivity together with the static drugInfo. A RESULT_UPLOAD reply is added as a new
 * ticket on page 0.
 */
package com.solrenix.newapp;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;
import android.widget.Toast;

import com.pellenia.NetworkFragmentActivity;

import java.io.File;

/**
 * 小票中心：第 0 页我的小票（TicketInfoFragment），第 1 页上传小票（UploadruleFragment）。
 * 上传页选中药品后拍照或从相册选图，交给 CramerProActivity 上传，上传成功的小票插到我的小票列表最前面。
 */
public class TicketActivity extends NetworkFragmentActivity {

	/**
	 * Intent extra that picks the starting page, 0 or 1; when it is missing, page 0 is used.
	 */
	public static final String PAGE = "com.solrenix.app.activityactivity.page";
	private static final int REQUEST_TAKE_PHOTO = 3;
	private static final int REQUEST_PICK_PHOTO = 4;
	/**
	 * CramerProActivity is started with REQUEST_UPLOAD, and it must answer with the custom
	 * RESULT_UPLOAD for the new ticket to be added.
	 */
	private static final int REQUEST_UPLOAD = 5;
	private static final int RESULT_UPLOAD = 1111;

	// 当前要传小票的药品，由 UploadruleFragment 填写
	public static DrugInfo drugInfo = new DrugInfo();
	/**
	 * Static so that StopShow can hide the loading overlay without an activity reference;
	 * onDestroy clears it.
	 */
	private static View sLoadingView;

	private ViewPager mViewPager;
	private TextView mInfoText, mUploadText;
	private View mChooseLayout, mChoosePanel;
	private TicketInfoFragment mTicketInfoFragment;
	private UploadruleFragment mUploadruleFragment;
	/**
	 * List position the bottom sheet was opened for, forwarded to the upload fragment when camera
	 * or gallery is chosen.
	 */
	private int mChoosePosition = 0;

	public static class DrugInfo {
		/**
		 * String fields start empty, so an unfilled DrugInfo puts empty extras into the upload
		 * intent rather than null.
		 */
		public String id = "", changshang = "", topicid = "", yaoqingjifen = "", name = "", code_name = "", picurl = "";
		public int scannable = 0, chances = 0;
		public boolean isAct = false;
	}

	/**
	 * 初始化所有药材信息
	 */
	public static void initializeDrugInfo() {
		// Replaces the shared object instead of resetting its fields, so anything still holding
		// the old object keeps the old values.
		drugInfo = new DrugInfo();
	}

	/**
	 * 隐藏加载层（上传页的药品列表加载完成或失败时调用）
	 */
	public static void StopShow() {
		// Does nothing if the view was never set or has already been cleared in onDestroy.
		if (sLoadingView != null) {
			sLoadingView.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_ticket);
		sLoadingView = findViewById(R.id.ticket_loading);
		mInfoText = (TextView) findViewById(R.id.ticketinfo_text);
		mUploadText = (TextView) findViewById(R.id.uploadrule_text);
		mChooseLayout = findViewById(R.id.photo_choose_layout);
		mChoosePanel = findViewById(R.id.choose_panel);
		mViewPager = (ViewPager) findViewById(R.id.ticket_viewpager);
		mViewPager.setAdapter(new TicketPagerAdapter(getSupportFragmentManager()));
		// Both swipes and tab taps end up here, so the tab colours follow the pager either way.
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				setTab(position);
			}
		});
		int page = getIntent().getIntExtra(PAGE, 0);
		mViewPager.setCurrentItem(page);
		// Called directly because setCurrentItem does not fire onPageSelected when the page is
		// already current, as with page 0 at start.
		setTab(page);

		findViewById(R.id.arrowView).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mInfoText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mViewPager.setCurrentItem(0);
			}
		});
		mUploadText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mViewPager.setCurrentItem(1);
			}
		});
		// A tap on the sheet's outer layout dismisses it, as the cancel text does.
		mChooseLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mChooseLayout.setVisibility(View.GONE);
			}
		});
		findViewById(R.id.choose_cancel_text).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mChooseLayout.setVisibility(View.GONE);
			}
		});
		findViewById(R.id.choose_camera_text).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mChooseLayout.setVisibility(View.GONE);
				// The sheet is hidden before the call, and the saved position tells the fragment
				// which list item the photo belongs to.
				mUploadruleFragment.TakePhoto(mChoosePosition);
			}
		});
		findViewById(R.id.choose_gallery_text).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mChooseLayout.setVisibility(View.GONE);
				mUploadruleFragment.pickPhoto(mChoosePosition);
			}
		});
	}

	private void setTab(int position) {
		// The active tab uses the money1 colour and the other tab uses grey.
		mInfoText.setTextColor(position == 0 ? getResources().getColor(R.color.money1) : Color.parseColor("#757575"));
		mUploadText.setTextColor(position == 1 ? getResources().getColor(R.color.money1) : Color.parseColor("#757575"));
	}

	/**
	 * 从底部滑出“拍照 / 从相册选择”，position 是上传页药品列表的位置
	 */
	public void SlideInBottom(int position) {
		// The position is stored first so the camera and gallery buttons later forward the right
		// item.
		mChoosePosition = position;
		mChooseLayout.setVisibility(View.VISIBLE);
		// The panel slides from one full panel height below its resting place up into place over
		// 250 ms.
		Animation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
		anim.setDuration(250);
		mChoosePanel.startAnimation(anim);
	}

	private File getPhotoFile() {
		// The file name is fixed, so each capture overwrites the previous one.
		File dir = getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir();
		return new File(dir, "invoice.jpg");
	}

	/**
	 * 打开系统相机，照片存到缓存目录的 invoice.jpg
	 */
	public void takePhoto(int requestCode) {
		Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera writes the image to this file, which is why the camera branch of
		// onActivityResult ignores the returned intent.
		it.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(getPhotoFile()));
		startActivityForResult(it, requestCode);
	}

	/**
	 * 打开相册选一张图片
	 */
	public void pickPhoto(int requestCode) {
		// The picker returns a content URI, which onActivityResult copies to a file before
		// uploading.
		Intent it = new Intent(Intent.ACTION_GET_CONTENT);
		it.setType("image/*");
		startActivityForResult(it, requestCode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && requestCode == REQUEST_TAKE_PHOTO) {
			toUpload(getPhotoFile().getPath(), 0);
		} else if (resultCode == RESULT_OK && requestCode == REQUEST_PICK_PHOTO) {
			// A gallery result with no data, or one whose copy fails, shows an error toast and
			// does not upload; a successful copy is uploaded with mark 1.
			String path = data == null ? null : copyToCache(data.getData());
			if (path == null) {
				Toast.makeText(this, "选择图片文件出错", Toast.LENGTH_LONG).show();
			} else {
				toUpload(path, 1);
			}
		} else if (requestCode == REQUEST_UPLOAD && resultCode == RESULT_UPLOAD && data != null) {
			// The pager switches to page 0 so the new ticket shows up where the user lands.
			// mTicketInfoFragment comes from instantiateItem, so page 0 must have been created by
			// then.
			mViewPager.setCurrentItem(0);
			mTicketInfoFragment.getNewTicketInfo(
					data.getStringExtra("com.solrenix.app.ticketactivity.photouri"),
					data.getStringExtra("com.solrenix.app.ticketactivity.picbitmap"),
					data.getStringExtra("com.solrenix.app.ticketactivity.picthumb"),
					data.getStringExtra("com.solrenix.app.ticketactivity.phototime"),
					data.getStringExtra("com.solrenix.app.ticketactivity.photoerwei"),
					data.getBooleanExtra("com.solrenix.app.ticketactivity.photoisact", false));
		}
	}

	private void toUpload(String path, int mark) {
		Intent intent = new Intent(this, CramerProActivity.class);
		intent.putExtra(CramerProActivity.KEY_PHOTO_PATH, path);
		intent.putExtra("photo_mark", mark);
		// The drug fields are read from the static drugInfo at this moment, so it has to be filled
		// in before the photo flow ends.
		intent.putExtra("id", drugInfo.id);
		intent.putExtra("drugname", drugInfo.name);
		intent.putExtra("topicid", drugInfo.topicid);
		intent.putExtra("yaoqingjifen", drugInfo.yaoqingjifen);
		startActivityForResult(intent, REQUEST_UPLOAD);
	}

	// 相册返回的是 content 地址，复制成缓存目录里的文件
	private String copyToCache(Uri uri) {
		// Gallery picks go to their own fixed file in the internal cache, which is overwritten on
		// each pick; null is returned when Utils.copyToFile reports failure.
		File f = new File(getCacheDir(), "invoice_pick.jpg");
		return Utils.copyToFile(this, uri, f) ? f.getPath() : null;
	}

	@Override
	public void onBackPressed() {
		// Back first closes the open photo sheet, and only leaves the screen when the sheet is
		// hidden.
		if (mChooseLayout.getVisibility() == View.VISIBLE) {
			mChooseLayout.setVisibility(View.GONE);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		// The view is cleared only if it is still this instance's own, so an older screen being
		// destroyed late does not drop a newer screen's view.
		if (sLoadingView == findViewById(R.id.ticket_loading)) {
			sLoadingView = null;
		}
		super.onDestroy();
	}

	private class TicketPagerAdapter extends FragmentPagerAdapter {

		public TicketPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public Fragment getItem(int position) {
			// Called only when the FragmentManager has no saved fragment for the position; it
			// returns a new instance for each page.
			return position == 0 ? new TicketInfoFragment() : new UploadruleFragment();
		}

		// 恢复时 FragmentManager 直接给出已有的页面，这里统一记下两页的实例
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Object f = super.instantiateItem(container, position);
			if (position == 0) {
				mTicketInfoFragment = (TicketInfoFragment) f;
			} else {
				mUploadruleFragment = (UploadruleFragment) f;
			}
			return f;
		}
	}
}
