/*
 * Set as the listener on an animation that moves a view out. The start and repeat callbacks do
 * nothing, and at the end the view is set to GONE, so it also stops taking layout space.
 */
package com.mivorio.dev236075.app249955;

import android.view.View;
import android.view.animation.Animation;

/**
 * Hides a view once the animation that moves it out has ended.
 */
final class HideOnAnimationEnd implements Animation.AnimationListener {
	private final View view;

	HideOnAnimationEnd(View view) {
		this.view = view;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		view.setVisibility(View.GONE);
	}
}
