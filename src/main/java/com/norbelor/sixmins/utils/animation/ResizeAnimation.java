/*
 * Drives a view's real layout height on every frame, instead of scaling its drawing, so
 * surrounding views reflow as it runs.
 */
package com.norbelor.sixmins.utils.animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Changes a view's height from startHeight to targetHeight over the animation's duration.
 */
public class ResizeAnimation extends Animation {
	private final View view;
	private final int targetHeight;
	private final int startHeight;

	public ResizeAnimation(View view, int targetHeight, int startHeight) {
		this.view = view;
		this.targetHeight = targetHeight;
		this.startHeight = startHeight;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// The height is a linear blend by interpolated time. For example, 200 to 45 at time 0.5
		// gives 200 + (-155 × 0.5) = 122.5, which is cut to 122. requestLayout then applies it.
		view.getLayoutParams().height = (int) (startHeight + (targetHeight - startHeight) * interpolatedTime);
		view.requestLayout();
	}

	@Override
	public boolean willChangeBounds() {
		return true;
	}
}
