package com.mivorio.dev236075.app249955;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

public class SlidingPanel extends LinearLayout {

	private int duration = 300; // default to 300
	private boolean isOpen = false;
	private Animation fadeAnimation = null;
	Animation.AnimationListener animationListener = new HideOnAnimationEnd(this);

	public SlidingPanel(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Get attributes
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.SlidingPanel, 0, 0);
		// Index 0 is the first attribute in R.styleable.SlidingPanel, with 300 ms used when it
		// is absent. The array must not be used after recycle().
		this.duration = array.getInt(0, 300);
		array.recycle();

		this.fadeAnimation = AnimationUtils.loadAnimation(context, R.anim.fade);
		String debugStr = "SlidingPanel construct isOpen: " + isOpen;
	}

}
