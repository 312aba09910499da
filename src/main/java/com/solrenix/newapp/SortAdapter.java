/*
 * Adapter for a letter-sorted list that shows a letter header on the first row of each letter
 * group, found through the SectionIndexer methods. Tapping a row's title puts the name and ID into
 * an Intent, sets it as the host activity's result with code 1000, and finishes that activity.
 */
package com.solrenix.newapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.util.List;

/**
 * 字母排序列表的适配器：每个首字母的第一项上显示字母标题；点击一项把名称(和门店ID)以结果码1000返回并关闭页面
 */
public class SortAdapter extends BaseAdapter implements SectionIndexer {

	/**
	 * Result extras and the result code read by the screen that started the list.
	 */
	private static final String SELECT_STR = "com.solrenix.newapp.SortAdapter.select_str";
	private static final String SELECT_STOREID = "com.solrenix.newapp.SortAdapter.select_storeid";
	private static final int RESULT_CODE = 1000;

	private List<SortModel> list;
	private Context mContext;

	/**
	 * Holds the list itself, so changes to it show up after notifyDataSetChanged.
	 */
	public SortAdapter(Context mContext, List<SortModel> list) {
		this.mContext = mContext;
		this.list = list;
	}

	/**
	 * 数据变化时换成新的列表并刷新
	 */
	public void updateListView(List<SortModel> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder viewHolder;
		final SortModel mContent = list.get(position);
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.sort_item, parent, false);
			viewHolder.tvLetter = (TextView) view.findViewById(R.id.sort_catalog);
			viewHolder.tvTitle = (TextView) view.findViewById(R.id.sort_title);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		// 该首字母的第一项显示字母标题
		if (position == getPositionForSection(getSectionForPosition(position))) {
			viewHolder.tvLetter.setVisibility(View.VISIBLE);
			viewHolder.tvLetter.setText(mContent.getSortLetters());
		} else {
			viewHolder.tvLetter.setVisibility(View.GONE);
		}
		viewHolder.tvTitle.setText(mContent.getName());
		// Set on every bind so a recycled view acts on the current row's item.
		viewHolder.tvTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra(SELECT_STR, mContent.getName());
				intent.putExtra(SELECT_STOREID, mContent.getID());
				((Activity) mContext).setResult(RESULT_CODE, intent);
				((Activity) mContext).finish();
			}
		});
		return view;
	}

	final static class ViewHolder {
		TextView tvLetter;
		TextView tvTitle;
	}

	/**
	 * 第 position 项的首字母(char值)
	 */
	@Override
	public int getSectionForPosition(int position) {
		// An empty sort-letter string would throw here.
		return list.get(position).getSortLetters().charAt(0);
	}

	/**
	 * 首字母为 section 的第一项的位置，没有时返回 -1
	 */
	@Override
	public int getPositionForSection(int section) {
		// Linear scan from the top, called once per bound row; the first character is upper-cased
		// before comparing.
		for (int i = 0; i < getCount(); i++) {
			String sortStr = list.get(i).getSortLetters();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public Object[] getSections() {
		// No section objects are provided; only the position-to-section mapping is used.
		return null;
	}
}
