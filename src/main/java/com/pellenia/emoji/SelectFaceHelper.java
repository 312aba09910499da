/*
 * Builds a seven-column grid of emoji plus a trailing delete cell, adds it to toolView when that
 * is a ViewGroup, and forwards taps to the listener set with setFaceOpreateListener. The cells are
 * twenty consecutive code points starting at FIRST_EMOJI, followed by DELETE_TEXT. Taps made
 * before a listener is set are ignored.
 */
package com.pellenia.emoji;

import android.app.Activity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

/**
 * 表情面板：在toolView中放一个表情网格，点表情回调onFaceSelected(表情字符)，
 * 点最后一格“删除”回调onFaceDeleted。
 */
public class SelectFaceHelper {

	/** 表情操作回调 */
	public interface OnFaceOprateListener {
		void onFaceSelected(String spanEmojiStr);

		void onFaceDeleted();
	}

	private static final int FIRST_EMOJI = 0x1F600;
	private static final int EMOJI_COUNT = 20;
	private static final String DELETE_TEXT = "删除";

	private Activity mActivity;
	private OnFaceOprateListener mOnFaceOprateListener;
	private String[] mFaces;

	public SelectFaceHelper(Activity activity, View toolView) {
		mActivity = activity;
		// The extra slot holds the delete cell, so index EMOJI_COUNT (20) is delete and 0 to 19
		// are emoji.
		mFaces = new String[EMOJI_COUNT + 1];
		for (int i = 0; i < EMOJI_COUNT; i++) {
			// toChars turns each code point into one or two chars, so characters beyond the 16-bit
			// range still become a single String.
			mFaces[i] = new String(Character.toChars(FIRST_EMOJI + i));
		}
		mFaces[EMOJI_COUNT] = DELETE_TEXT;

		GridView gridView = new GridView(activity);
		gridView.setNumColumns(7);
		gridView.setGravity(Gravity.CENTER);
		gridView.setAdapter(new FaceAdapter());
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mOnFaceOprateListener == null) {
					return;
				}
				if (position == EMOJI_COUNT) {
					mOnFaceOprateListener.onFaceDeleted();
				} else {
					mOnFaceOprateListener.onFaceSelected(mFaces[position]);
				}
			}
		});
		// A toolView that is not a ViewGroup gets no grid.
		if (toolView instanceof ViewGroup) {
			((ViewGroup) toolView).addView(gridView, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
	}

	public void setFaceOpreateListener(OnFaceOprateListener listener) {
		mOnFaceOprateListener = listener;
	}

	private class FaceAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mFaces.length;
		}

		@Override
		public Object getItem(int position) {
			return mFaces[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled cells keep their padding; size and text are set on every call, with 14sp
			// for the delete label and 24sp for emoji.
			TextView textView = (TextView) convertView;
			if (textView == null) {
				textView = new TextView(mActivity);
				textView.setGravity(Gravity.CENTER);
				int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6,
						mActivity.getResources().getDisplayMetrics());
				textView.setPadding(0, padding, 0, padding);
			}
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, position == EMOJI_COUNT ? 14 : 24);
			textView.setText(mFaces[position]);
			return textView;
		}
	}
}
