/*
 * One page of a zoomable image viewer, bound to a single image URL passed in its arguments bundle.
 * onCreate reads the URL, and onCreateView inflates the views and attaches a PhotoViewAttacher for
 * pinch zoom. onActivityCreated shows any cached copy in a small preview view, then asks the
 * shared ImageLoader to load the full image into the main view. The loader's listener drives the
 * progress bar and refreshes the attacher when the image arrives. A tap on the photo finishes the
 * host activity.
 */
package com.pellenia;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ImageDetailFragment extends Fragment {


	private String mImageUrl;
	
	private ProgressBar progressBar;
	ImageView mImageView;
	String path = Environment.getExternalStorageDirectory().getPath();
	private PhotoViewAttacher mAttacher;
	private ImagePagerActivity activity;
	
	private ImageView littleImage;

	
	private DisplayImageOptions mOptions;


	/**
	 * Stores the URL under the "url" key, which onCreate reads back. Passing it through arguments
	 * lets the system recreate the fragment with the same URL.
	 */
	public static ImageDetailFragment newInstance(String imageUrl) {
		final ImageDetailFragment f = new ImageDetailFragment();

		final Bundle args = new Bundle();
		args.putString("url", imageUrl);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Null when the fragment was created without arguments, in which case displayImage is
		// called with a null URL.
		mImageUrl = getArguments() != null ? getArguments().getString("url") : null;
		
		// The host must be an ImagePagerActivity, or this cast throws ClassCastException.
		activity = (ImagePagerActivity)getActivity();
		
		
	}
	


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View v = inflater.inflate(
				R.layout.image_detail_fragment, container,false);

		littleImage = (ImageView)v.findViewById(R.id.littleImage);
		
		
		
		mOptions = new DisplayImageOptions.Builder()
		.resetViewBeforeLoading(false).cacheInMemory(true)
		.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();

		mImageView = (ImageView) v.findViewById(R.id.image);
		mAttacher = new PhotoViewAttacher(mImageView);

		mAttacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {

			@Override
			public void onPhotoTap(View arg0, float arg1, float arg2) {
				getActivity().finish();
			}
		});

		progressBar = (ProgressBar) v.findViewById(R.id.loading);

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	

		// Show a cached copy as a placeholder while the full image loads
		if(mImageUrl!=null)
		{
			// The memory cache is checked first because it needs no decoding. The disk cache file
			// is decoded only on a miss.
			Bitmap bitmap = ImageLoader.getInstance().getMemoryCache().get(mImageUrl);
			
			if(bitmap != null)
			{
				littleImage.setImageBitmap(bitmap);
			}
			else
			{
				File photo=ImageLoader.getInstance().getDiskCache().get(mImageUrl);
				
				if(photo!=null&&photo.exists())
				{
					Bitmap bmp = BitmapFactory.decodeFile(photo.getAbsolutePath()); 
					littleImage.setImageBitmap(bmp);
				}
			}
		}
		

		ImageLoader.getInstance().displayImage(mImageUrl, mImageView,
				mOptions, new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						
						progressBar.setVisibility(View.VISIBLE);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						String message = null;
						// Each failure type maps to its own user message. The toast is skipped if
						// the fragment is no longer attached to an activity.
						switch (failReason.getType()) {
						case IO_ERROR:
							message = "下载错误";
							break;
						case DECODING_ERROR:
							message = "图片无法显示";
							break;
						case NETWORK_DENIED:
							message = "网络有问题，无法下载";
							break;
						case OUT_OF_MEMORY:
							message = "图片太大无法显示";
							break;
						case UNKNOWN:
							message = "未知的错误";
							break;
						}
						if (getActivity() != null)
							Toast.makeText(getActivity(), message,
									Toast.LENGTH_SHORT).show();

						progressBar.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						view.setTag(imageUri);
						
						progressBar.setVisibility(View.GONE);
						// The attacher recomputes its matrix for the new drawable; without this,
						// zoom and bounds keep using the old image size.
						mAttacher.update();
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}
				});
	}


	/**
	 * Precondition: the image view must hold a BitmapDrawable, otherwise the cast throws.
	 */
	public Bitmap getImageBitmap() {
		return ((BitmapDrawable) mImageView.getDrawable()).getBitmap();
	}
	
}
