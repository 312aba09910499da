/*
 * Lays out one clickable TagView per Tag inside the FlowLayout parent. Selected tags get blue
 * text, and editable tags get a trailing "×". Each click passes the clicked view and its Tag to
 * the registered listener, which decides what the click means.
 */
package com.solrenix.newapp;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import com.pellenia.view.Tag;
import com.pellenia.view.TagView;

import java.util.List;

/**
 * 柜组标签列表：每个Tag生成一个TagView，按行自动换行排列，点击回调OnTagClickListener
 */
public class TagListView1 extends FlowLayout {

	private OnTagClickListener mOnTagClickListener;

	public interface OnTagClickListener {
		void onTagClick(TagView tagView, Tag tag);
	}

	public TagListView1(Context context) {
		super(context);
	}

	public TagListView1(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnTagClickListener(OnTagClickListener onTagClickListener) {
		mOnTagClickListener = onTagClickListener;
	}

	/**
	 * 追加一组标签(不清除已有的子View)
	 * 
	 * @param editable true 时标签带 "×"，表示点击删除
	 */
	public void setTags(List<Tag> tags, boolean editable, Context context) {
		// Tags are appended without removing existing children, so a caller that refreshes the
		// list must clear the old views first or the tags repeat.
		for (int i = 0; i < tags.size(); i++) {
			addTag(tags.get(i), editable, context);
		}
	}

	private void addTag(final Tag tag, boolean editable, Context context) {
		final TagView tagView = new TagView(context);
		// 8dp is converted to pixels, and the horizontal padding is 1.5 times that; at density 2
		// this gives 16px vertical and 24px horizontal padding.
		int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
		tagView.setPadding(padding * 3 / 2, padding, padding * 3 / 2, padding);
		tagView.setBackgroundColor(Color.parseColor("#F0F0F0"));
		tagView.setText(editable ? tag.getTitle() + " ×" : tag.getTitle());
		// 选中的标签用蓝色文字
		tagView.setSelected(tag.isChecked());
		tagView.setTextColor(tag.isChecked() ? Color.parseColor("#2D82FE") : Color.parseColor("#333333"));
		tagView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no listener set, a click does nothing.
				if (mOnTagClickListener != null) {
					mOnTagClickListener.onTagClick(tagView, tag);
				}
			}
		});
		addView(tagView);
	}
}
