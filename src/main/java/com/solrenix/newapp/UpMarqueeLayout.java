/*
 * Animates a text change as a vertical roll. setText slides the layout up by its own height while
 * fading it out. When that animation ends, it swaps in the new text and slides the layout back up
 * from below while fading in. The height used is whatever onDraw last recorded, and the caller
 * must set mTextView, since nothing here assigns it.
 */
package com.solrenix.newapp;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

public class UpMarqueeLayout extends RelativeLayout implements Animator.AnimatorListener{

    private static final String TAG = "UpMarqueeTextView";
    
    private static final int ANIMATION_DURATION = 200;

    public TextView mTextView;
    
    private AnimatorSet mAnimatorStartSet;
    
    private AnimatorSet mAnimatorEndSet;
    
    private String mText;
    
    private float height;
    
    public UpMarqueeLayout(Context context) {
        super(context);
    }
    
    public UpMarqueeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        height = getHeight();
    }
    
    private void initStartAnimation() {
        // The animators are built once, lazily, so they keep the height from their first build.
        // With a height of 40, the layout moves from 0 to -40 here and from 40 to 0 on the way
        // back.
        ObjectAnimator translate = ObjectAnimator.ofFloat(this, "translationY", 0, -height);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(this, "alpha", 1.0f, 0.0f);
                
        mAnimatorStartSet = new AnimatorSet();
        mAnimatorStartSet.play(translate).with(alpha);
        mAnimatorStartSet.setDuration(ANIMATION_DURATION);
        // Only the outgoing set has this listener, so finishing the incoming set does not start
        // another cycle.
        mAnimatorStartSet.addListener(this);
    }
    
    private void initEndAnimation() {
        ObjectAnimator translate = ObjectAnimator.ofFloat(this, "translationY", height, 0);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(this, "alpha", 0.0f, 1.0f);
        
        mAnimatorEndSet = new AnimatorSet();
        mAnimatorEndSet.play(translate).with(alpha);
        mAnimatorEndSet.setDuration(ANIMATION_DURATION);
    }
    
    public void setText(String text){
        // Null or empty text is ignored. mText is read only when the outgoing animation ends, so
        // the text shown is the latest one set by then.
        if (!TextUtils.isEmpty(text)) {
            mText = text;
            if (mAnimatorStartSet == null) {
                initStartAnimation();
            }
            
            mAnimatorStartSet.start();
        }
    }
    
    public void setInitText(String text) {
        mTextView.setText(text);
    }

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        mTextView.setText(mText);
        if (mAnimatorEndSet == null) {
            initEndAnimation();
        }
        
        mAnimatorEndSet.start();
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
        
    }

}
