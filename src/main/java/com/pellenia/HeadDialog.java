/*
 * Shows a head image full-screen in a dialog, built two ways on the same layout. The bitmap
 * constructor first shows the passed thumbnail with a spinner. If a saved head file exists in the
 * activity's files directory, it shows that file instead and recycles the thumbnail. The URI
 * constructor picks its image from a key: a URI for keys above 3, or one of three drawables for
 * keys 1 to 3. In both cases a tap anywhere on the root layout dismisses the dialog.
 */
package com.pellenia;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.File;

public class HeadDialog extends Dialog {

	Context mContext;
	private DisplayImageOptions mOptions;

	public HeadDialog(Context context) {
		super(context);
		mContext = context;
	}

	public RelativeLayout mDialoglayout;
	public ImageView mTicketImg;
	private ImageView mLittleImg;
	private ProgressBar mProgressBar;
	public Activity activity;
	/**
	 * Bitmap decoded from the saved file. It stays null when no file exists, and the dismiss
	 * handler recycles it inside a try block.
	 */
	Bitmap bm = null;

	public HeadDialog(Activity someactivity, int theme, Bitmap btm) {
		super(someactivity, theme);
		this.activity = someactivity;
		this.setContentView(R.layout.activity_ticket_img);
		mDialoglayout = (RelativeLayout) findViewById(R.id.dialoglayout);
		mTicketImg = (ImageView) findViewById(R.id.ticketimg);
		mLittleImg = (ImageView) findViewById(R.id.littleImage);

		mProgressBar = (ProgressBar) findViewById(R.id.progress);
		// The thumbnail and spinner start visible and are hidden only once the saved file is found
		// and decoded.
		mLittleImg.setVisibility(View.VISIBLE);
		mProgressBar.setVisibility(View.VISIBLE);
		
		if(btm != null)
		{
			mLittleImg.setImageBitmap(btm);
		}

		mOptions = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.trp)
				.showImageForEmptyUri(R.drawable.trp)
				.showImageOnFail(R.drawable.trp).cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		
		// A locally saved head image replaces the preview thumbnail
		String filepath = someactivity.getFilesDir().getAbsolutePath() + "/head.jpg";
		File file= new File(filepath);
		// When the file exists the passed thumbnail is no longer shown, so it is recycled. A null
		// btm throws inside the try and is ignored.
		if(file.exists())
		{
			bm = BitmapFactory.decodeFile(filepath);
			mTicketImg.setImageBitmap(bm);
			mProgressBar.setVisibility(View.GONE);
			mLittleImg.setVisibility(View.GONE);
			try
			{
				btm.recycle();
			}catch(Exception e)
			{
				
			}
		}
		
		

		mDialoglayout.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				HeadDialog.this.dismiss();
				try
				{
				bm.recycle();
				}catch(Exception e)
				{
					
				}
			}
		});

	}

	public HeadDialog(Activity someactivity, int theme, String uri, int key) {
		super(someactivity, theme);
		this.activity = someactivity;
		this.setContentView(R.layout.activity_ticket_img);
		mDialoglayout = (RelativeLayout) findViewById(R.id.dialoglayout);
		mTicketImg = (ImageView) findViewById(R.id.ticketimg);
		// For example, key 5 parses uri as the image source and key 2 shows a bundled drawable.
		// Key 0 or a negative key leaves the image view as the layout defines it.
		if (key > 3) {
			mTicketImg.setImageURI(Uri.parse(uri));
		} else if (key == 3) {
			mTicketImg.setImageResource(R.drawable.shilithree1);
		
		} else if (key == 1) {
			mTicketImg.setImageResource(R.drawable.shilione1);
			
		} else if (key == 2) {
			mTicketImg.setImageResource(R.drawable.shilitwo1);
			
		}
	
		mDialoglayout.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				HeadDialog.this.dismiss();
			}
		});

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
