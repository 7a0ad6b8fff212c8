/*
 * Loads an animation resource by its id and starts it on the given view in one call.
 */
package com.norbelor.sixmins.utils.animation;

import android.content.Context;
import android.view.View;
import android.view.animation.AnimationUtils;

public class AnimationControl {

	public void runAnimations(Context context, View view, int anim) {
		view.startAnimation(AnimationUtils.loadAnimation(context, anim));
	}
}
