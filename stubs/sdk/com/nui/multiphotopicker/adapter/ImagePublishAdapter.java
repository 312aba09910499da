/* Stand-in for the photo picker's ImagePublishAdapter: the grid of pictures chosen for a post. Each of
 * the given ImageItems is a square cell showing its picture; after them comes one "添加" cell (position
 * == list size) that the caller opens the picker from, left out once 9 pictures are chosen. The cells
 * are built in code (the stand-in has no resources). The list is read live, so notifyDataSetChanged()
 * after changing it is enough. */
package com.nui.multiphotopicker.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nui.multiphotopicker.model.ImageItem;

import java.util.List;

public class ImagePublishAdapter extends BaseAdapter {

	private static final int MAX_IMAGES = 9;
	private static final int TYPE_IMAGE = 0;
	private static final int TYPE_ADD = 1;

	private final Context mContext;
	private final List<ImageItem> mDataList;
	private final int mCellSize;

	public ImagePublishAdapter(Context context, List<ImageItem> dataList) {
		mContext = context;
		mDataList = dataList;
		mCellSize = (int) (80 * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	private int getDataSize() {
		return mDataList == null ? 0 : mDataList.size();
	}

	@Override
	public int getCount() {
		int size = getDataSize();
		return size < MAX_IMAGES ? size + 1 : size;
	}

	@Override
	public Object getItem(int position) {
		return position < getDataSize() ? mDataList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return position < getDataSize() ? TYPE_IMAGE : TYPE_ADD;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (getItemViewType(position) == TYPE_ADD) {
			if (convertView != null) {
				return convertView;
			}
			TextView add = new TextView(mContext);
			add.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, mCellSize));
			add.setGravity(Gravity.CENTER);
			add.setText("添加");
			add.setContentDescription("添加图片");
			add.setTextColor(Color.GRAY);
			add.setBackgroundColor(Color.rgb(0xEE, 0xEE, 0xEE));
			return add;
		}
		ImageView image = (ImageView) convertView;
		if (image == null) {
			image = new ImageView(mContext);
			image.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, mCellSize));
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			image.setBackgroundColor(Color.rgb(0xDD, 0xDD, 0xDD));
			image.setContentDescription("图片");
		}
		image.setImageBitmap(decode(mDataList.get(position).sourcePath));
		return image;
	}

	// The picture scaled down by powers of two to about the cell size; null if it cannot be read.
	private Bitmap decode(String path) {
		if (TextUtils.isEmpty(path)) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		while (options.outWidth / (sample * 2) >= mCellSize && options.outHeight / (sample * 2) >= mCellSize) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}
}
