/*
 * Shows the tools screen without a title bar and sets up its three touch areas. The arrow view and
 * the scan area have empty click handlers, and tapping the photo area opens TakePhoto1Activity.
 */
package com.solrenix.newapp;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.pellenia.NetworkActivity;

public class ToolsActivity extends NetworkActivity {

    private View mArrowView;

    private SharedPreferences sharedPreferences;
    public static final String PREFS_PRIVATE = "userid";
    public static final String KEY_PRIVATE = "KEY_PRIVATE";
    static final String TAG = "ToolActivity";
    String  link;
    private WebView webView;
    Handler handler = new Handler();
    boolean blockLoadingNetworkImage = false;
    private Handler mHandler = new Handler();

    @SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tools_activity);
		mArrowView = findViewById(R.id.arrowView);
	
		mArrowView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		
		// Because the scan area is focusable in touch mode, a tap on it takes focus when it does
		// not already hold it. The photo area below works the same way.
		LinearLayout ll = (LinearLayout)findViewById(R.id.scan_area);
		ll.setFocusable(true);
		ll.setFocusableInTouchMode(true);
		ll.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		LinearLayout ll_photoarea = (LinearLayout)findViewById(R.id.photo_area);
		ll_photoarea.setFocusable(true);
		ll_photoarea.setFocusableInTouchMode(true);
		ll_photoarea.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				Intent intent1 = new Intent(getApplicationContext(), TakePhoto1Activity.class);
				// If TakePhoto1Activity is already in the task, this flag brings that instance to
				// the front instead of stacking a second one.
				intent1.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				ToolsActivity.this.startActivity(intent1);
			}
		});
	}
	

}
