/*
 * Lets the user pick local images for a post. loadBuckets reads all image rows from MediaStore
 * once in onCreate and groups their paths into Bucket objects. showBucket switches between the
 * album list (mBucket null) and one album's thumbnail grid, and both adapters read the shared
 * mBuckets, mBucket and mChosen state. Grid taps toggle paths in mChosen up to mMaxSize, and
 * chooseDone appends them to PublishActivity.mDataList before finishing. Back pressed inside an
 * album returns to the album list instead of closing.
 */
package com.pellenia;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nui.multiphotopicker.model.ImageItem;
import com.pellenia.constant.CommunityXMLColor;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 发帖选图：先按相册分组列出手机里的图片，进相册后勾选（不超过can_add_image_size张），
 * 完成时直接加到PublishActivity.mDataList（发帖页不读返回数据，onResume时刷新）。
 */
public class ImageBucketChooseActivity extends NetworkActivity {
	/**
	 * Upper limit on selected images, replaced in onCreate by the can_add_image_size extra; 9 is
	 * used when the extra is absent.
	 */
	private int mMaxSize = 9;
	private List<Bucket> mBuckets = new ArrayList<Bucket>();
	private Bucket mBucket;// 当前打开的相册，null时显示相册列表
	/**
	 * Selected file paths in tap order; showBucket never clears it, so picks made in several
	 * albums add up toward mMaxSize.
	 */
	private ArrayList<String> mChosen = new ArrayList<String>();

	private ListView mBucketList;
	private GridView mImageGrid;
	private TextView mTitleName;
	private TextView mNoitemText;
	private Button mFinishButton;
	private BaseAdapter mBucketAdapter;
	private BaseAdapter mImageAdapter;
	private DisplayImageOptions mOptions;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pellenia_image_bucket);
		mMaxSize = getIntent().getIntExtra("can_add_image_size", 9);
		// Every thumbnail state (loading, empty URI, failure) shows loader96; images are cached in
		// memory but not on disk, and RGB_565 uses half the bytes per pixel of ARGB_8888.
		mOptions = new DisplayImageOptions.Builder().showStubImage(R.drawable.loader96)
				.showImageForEmptyUri(R.drawable.loader96).showImageOnFail(R.drawable.loader96)
				.cacheInMemory(true).cacheOnDisk(false).bitmapConfig(Bitmap.Config.RGB_565).build();

		RelativeLayout toolsTop = (RelativeLayout) findViewById(R.id.toolsTop);
		ImageView leftarrow = (ImageView) findViewById(R.id.leftarrow);
		mTitleName = (TextView) findViewById(R.id.titlename);
		CommunityXMLColor.setXMLColor(toolsTop, leftarrow, mTitleName);
		((TextView) findViewById(R.id.cancel_text)).setTextColor(CommunityXMLColor.mTitlenameColor);
		findViewById(R.id.arrowView).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		findViewById(R.id.cancel_text).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mNoitemText = (TextView) findViewById(R.id.noitem_text);
		mFinishButton = (Button) findViewById(R.id.finish_button);
		mFinishButton.setBackgroundResource(CommunityXMLColor.mImgChooseButton);
		mFinishButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				chooseDone();
			}
		});

		mBucketList = (ListView) findViewById(R.id.bucket_list);
		mBucketAdapter = new BucketAdapter();
		mBucketList.setAdapter(mBucketAdapter);
		mBucketList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showBucket(mBuckets.get(position));
			}
		});
		mImageGrid = (GridView) findViewById(R.id.image_grid);
		mImageAdapter = new ImageAdapter();
		mImageGrid.setAdapter(mImageAdapter);
		mImageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Grid positions map straight onto mBucket.paths since the grid has no header.
				// Tapping a chosen path always deselects it, even at the limit; a new path is
				// refused with a toast once mChosen is full, e.g. with mMaxSize 3 and three picks,
				// a fourth tap only shows the toast.
				String path = mBucket.paths.get(position);
				if (mChosen.contains(path)) {
					mChosen.remove(path);
				} else if (mChosen.size() >= mMaxSize) {
					Toast.makeText(getApplicationContext(), "最多只能选择" + mMaxSize + "张图片", Toast.LENGTH_SHORT).show();
				} else {
					mChosen.add(path);
				}
				mImageAdapter.notifyDataSetChanged();
				setFinishText();
			}
		});
		// Buckets must be loaded before showBucket(null), which decides from mBuckets.size()
		// whether to show the no-item text.
		loadBuckets();
		showBucket(null);
		setFinishText();
	}

	/**
	 * 从MediaStore读取图片，按相册（BUCKET_ID）分组，新的在前
	 */
	private void loadBuckets() {
		// LinkedHashMap keeps albums in the order of their first row, and rows come newest first,
		// so the album holding the most recently modified image is listed first.
		Map<String, Bucket> map = new LinkedHashMap<String, Bucket>();
		Cursor cursor = null;
		try {
			cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_ID,
							MediaStore.Images.Media.BUCKET_DISPLAY_NAME },
					null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
			// A null cursor leaves the map empty, so the album list stays empty and the no-item
			// text is shown.
			while (cursor != null && cursor.moveToNext()) {
				String path = cursor.getString(0);
				// Rows without a path are skipped, so every Bucket that gets created holds at
				// least one path, which BucketAdapter relies on for paths.get(0); an album with no
				// display name is labelled "图片".
				if (TextUtils.isEmpty(path)) {
					continue;
				}
				String bucketId = cursor.getString(1);
				Bucket bucket = map.get(bucketId);
				if (bucket == null) {
					bucket = new Bucket();
					bucket.name = TextUtils.isEmpty(cursor.getString(2)) ? "图片" : cursor.getString(2);
					map.put(bucketId, bucket);
				}
				bucket.paths.add(path);
			}
		} catch (Exception e) {
			// On an exception the albums grouped so far are still published below, and the finally
			// block closes the cursor either way.
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		mBuckets.clear();
		mBuckets.addAll(map.values());
	}

	private void showBucket(Bucket bucket) {
		mBucket = bucket;
		mBucketList.setVisibility(bucket == null ? View.VISIBLE : View.GONE);
		mImageGrid.setVisibility(bucket == null ? View.GONE : View.VISIBLE);
		mTitleName.setText(bucket == null ? "相册" : bucket.name);
		// The no-item text appears only on the album list, and only when no image was found at
		// all.
		mNoitemText.setVisibility(bucket == null && mBuckets.size() == 0 ? View.VISIBLE : View.GONE);
		mBucketAdapter.notifyDataSetChanged();
		mImageAdapter.notifyDataSetChanged();
	}

	private void setFinishText() {
		mFinishButton.setText("完成(" + mChosen.size() + "/" + mMaxSize + ")");
	}

	/**
	 * 选中的图片加到发帖页的图片列表后关闭
	 */
	private void chooseDone() {
		// New items carry only sourcePath and are appended after the entries
		// PublishActivity.mDataList already holds, in pick order.
		for (String path : mChosen) {
			ImageItem item = new ImageItem();
			item.sourcePath = path;
			PublishActivity.mDataList.add(item);
		}
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public void onBackPressed() {
		// 在相册里时先回到相册列表
		if (mBucket != null) {
			showBucket(null);
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * One album: its display name and its image paths in newest-first order.
	 */
	private static class Bucket {
		String name = "";
		List<String> paths = new ArrayList<String>();
	}

	private class BucketAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mBuckets.size();
		}

		@Override
		public Object getItem(int position) {
			return mBuckets.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(ImageBucketChooseActivity.this).inflate(R.layout.pellenia_bucket_item, parent, false);
			}
			Bucket bucket = mBuckets.get(position);
			((TextView) convertView.findViewById(R.id.bucket_name)).setText(bucket.name);
			((TextView) convertView.findViewById(R.id.bucket_count)).setText(bucket.paths.size() + "张");
			ImageLoader.getInstance().displayImage("file://" + bucket.paths.get(0),
					(ImageView) convertView.findViewById(R.id.bucket_image), mOptions);
			return convertView;
		}
	}

	private class ImageAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Zero while the album list is shown, so the hidden grid binds nothing.
			return mBucket == null ? 0 : mBucket.paths.size();
		}

		@Override
		public Object getItem(int position) {
			return mBucket.paths.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(ImageBucketChooseActivity.this).inflate(R.layout.pellenia_image_choose_item, parent, false);
			}
			String path = mBucket.paths.get(position);
			// The check mark is recomputed from mChosen on each bind, which is why the grid click
			// handler calls notifyDataSetChanged after each toggle.
			ImageLoader.getInstance().displayImage("file://" + path, (ImageView) convertView.findViewById(R.id.choose_image), mOptions);
			((ImageView) convertView.findViewById(R.id.choose_mark)).setImageResource(
					mChosen.contains(path) ? CommunityXMLColor.mImageChooseOkIcon : CommunityXMLColor.mImageChooseNoIcon);
			return convertView;
		}
	}
}
