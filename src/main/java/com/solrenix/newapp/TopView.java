/*
 * Custom layout that inflates activity_view into itself and looks up its progress bar container
 * and its top view.
 */
package com.solrenix.newapp;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class TopView extends RelativeLayout{
	  private View    mView;

	  private LinearLayout mProgressBarLayout;

	
	public TopView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.activity_view, this);
		mProgressBarLayout = (LinearLayout)findViewById(R.id.progressbarLayout);
		mView = findViewById(R.id.top_view);
		// Attaching a listener makes top_view clickable, so taps on it are consumed there even
		// though the handler does nothing.
		mView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
	}

}
