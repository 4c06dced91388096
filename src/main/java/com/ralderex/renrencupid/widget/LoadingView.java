/*
 * Spinning loading icon that overlays a target view. Construction moves the target into a new
 * FrameLayout that takes the target's old place, then adds this icon, hidden and centred above it.
 * startLoading shows the icon and rotates it without end; stopLoading stops the rotation and hides
 * the icon again, and setPosition changes its gravity inside the frame.
 */
package com.ralderex.renrencupid.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ralderex.renrencupid.R;
import com.ralderex.renrencupid.utils.ExtLog;

public class LoadingView extends ImageView {
	private Animation mAniRotation = null;
	/**
	 * Records startLoading and stopLoading calls, not whether the animation is really running.
	 */
	private boolean mIsStarted;
	
	private static ExtLog elog = new ExtLog(4, ExtLog.TurnOn);
	
	/**
	 * Gravity values for setPosition, which applies any gravity value exactly as given.
	 */
	public static final int POSITION_CENTER = Gravity.CENTER;
	public static final int POSITION_TOP = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
	public static final int POSITION_BOTTOM = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

	public LoadingView(Context context, View target) {
		super(context);
		mIsStarted = false;
		init(context, target);
	}

	public LoadingView(Context context, AttributeSet attrs, View target) {
		super(context, attrs);
		mIsStarted = false;
		init(context, target);
	}

	public LoadingView(Context context, AttributeSet attrs, int defStyle, View target) {
		super(context, attrs, defStyle);
		mIsStarted = false;
		init(context, target);
	}

	public void startLoading(){
		setVisibility(View.VISIBLE);
		startAnimation(mAniRotation);
		mIsStarted = true;
	}
	
	public void stopLoading(){
		if (getAnimation() != null)
			clearAnimation();
		// INVISIBLE rather than GONE keeps the icon measured inside the frame.
		setVisibility(View.INVISIBLE);
		mIsStarted = false;
	}
	
	public boolean isStarted(){
		return mIsStarted;
	}
	
	public void setPosition(int position){
		// The cast holds because init adds this view to a FrameLayout with FrameLayout params.
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)this.getLayoutParams();
		int pos = position;
		switch(position){
		case LoadingView.POSITION_TOP:
			pos = position;
			break;
		case LoadingView.POSITION_BOTTOM:
			pos = position;
			break;
		case LoadingView.POSITION_CENTER:
			pos = position;
			break;
		default:
			pos = position;
			break;
		}
		layoutParams.gravity = pos;
		this.setLayoutParams(layoutParams);
	}

	private void init(Context context, View target) {
		mAniRotation = AnimationUtils.loadAnimation(context, R.anim.rotate);
		mAniRotation.setDuration(600);
		mAniRotation.setRepeatCount(Animation.INFINITE);

		// Create an invisible container for this object and set the target as it's child
		ViewGroup parent = (ViewGroup)target.getParent();
		int index = parent.indexOfChild(target);
		parent.removeView(target);
		FrameLayout container = new FrameLayout(context);
		ViewGroup.LayoutParams lp = target.getLayoutParams();
		parent.addView(container, index, lp);
		// The target is added first, so the icon added after it draws on top.
		container.addView(target, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		// Add this object as it's child
		FrameLayout.LayoutParams layoutParams = 
				new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, 
						FrameLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.CENTER;
		layoutParams.setMargins(0, 0, 0, 0);
		container.addView(this, layoutParams);

		this.setImageResource(R.drawable.loading);
		this.setVisibility(View.INVISIBLE);
		
		parent.invalidate();
	}
}
