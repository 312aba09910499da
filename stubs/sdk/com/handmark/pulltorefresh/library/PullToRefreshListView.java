/* Stand-in for PullToRefresh's PullToRefreshListView: a PullToRefreshBase around a real ListView. Like
 * the library, it puts one (empty) header row and one (empty) footer row of its own into the ListView, so
 * the first adapter row is list position 1 and getFooterViewsCount() is at least 1 (the callers count on
 * both). Made from XML (the ListView gets the same attributes, e.g. divider) or from code. */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView listView = attrs == null ? new ListView(context) : new ListView(context, attrs);
		// Id, visibility and padding belong to this wrapper, not to the inner list.
		listView.setId(android.R.id.list);
		listView.setVisibility(VISIBLE);
		listView.setPadding(0, 0, 0, 0);
		listView.addHeaderView(new FrameLayout(context), null, false);
		listView.addFooterView(new FrameLayout(context), null, false);
		return listView;
	}

	public void setAdapter(ListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		getRefreshableView().setOnItemClickListener(listener);
	}

	public void setOnScrollListener(AbsListView.OnScrollListener listener) {
		getRefreshableView().setOnScrollListener(listener);
	}
}
