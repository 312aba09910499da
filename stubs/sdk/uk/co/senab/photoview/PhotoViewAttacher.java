/* Stand-in for PhotoView's PhotoViewAttacher: written from this app's calls. It does no pinch zoom; it
 * turns a tap on the ImageView into onPhotoTap(view, x, y) with x and y relative to the view (0..1).
 * A tap that comes without a touch position (a plain click) reports the centre, 0.5/0.5. */
package uk.co.senab.photoview;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class PhotoViewAttacher {

	public interface OnPhotoTapListener {
		void onPhotoTap(View view, float x, float y);
	}

	private final ImageView mImageView;
	private OnPhotoTapListener mPhotoTapListener;
	private float mTouchX = Float.NaN;
	private float mTouchY = Float.NaN;

	public PhotoViewAttacher(ImageView imageView) {
		mImageView = imageView;
		imageView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getActionMasked();
				if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP) {
					mTouchX = event.getX();
					mTouchY = event.getY();
				}
				// The click itself is left to the view.
				return false;
			}
		});
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				float x = relative(mTouchX, v.getWidth());
				float y = relative(mTouchY, v.getHeight());
				mTouchX = Float.NaN;
				mTouchY = Float.NaN;
				if (mPhotoTapListener != null) {
					mPhotoTapListener.onPhotoTap(v, x, y);
				}
			}
		});
	}

	private static float relative(float position, int size) {
		if (Float.isNaN(position) || size <= 0) {
			return 0.5f;
		}
		return Math.max(0f, Math.min(1f, position / size));
	}

	public void setOnPhotoTapListener(OnPhotoTapListener listener) {
		mPhotoTapListener = listener;
	}

	// Called after the drawable changed. Without zoom there is no matrix to recompute; the view is
	// redrawn with its own scale type.
	public void update() {
		mImageView.invalidate();
	}
}
