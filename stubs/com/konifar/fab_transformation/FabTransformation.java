/*
 * Small working replacement for the FabTransformation library, which no registry serves, written
 * from the app's calls: the floating button gives way to a target view (a toolbar) and back.
 */
package com.konifar.fab_transformation;

import android.view.View;

public class FabTransformation {
	private final View fab;
	private long duration = 300;

	private FabTransformation(View fab) {
		this.fab = fab;
	}

	public static FabTransformation with(View fab) {
		return new FabTransformation(fab);
	}

	public FabTransformation duration(long milliseconds) {
		duration = milliseconds;
		return this;
	}

	/** Fades the button out and spreads the target from the button's centre. */
	public void transformTo(final View target) {
		if (target.getVisibility() == View.VISIBLE)
			return;
		target.setPivotX(fab.getLeft() + fab.getWidth() / 2f - target.getLeft());
		target.setScaleX(0f);
		target.setVisibility(View.VISIBLE);
		target.animate().scaleX(1f).setDuration(duration).start();
		fab.animate().alpha(0f).setDuration(duration).withEndAction(new Runnable() {
			@Override
			public void run() {
				fab.setVisibility(View.INVISIBLE);
			}
		}).start();
	}

	/** Shrinks the target back into the button, hides it and shows the button again. */
	public void transformFrom(final View target) {
		if (target.getVisibility() != View.VISIBLE)
			return;
		target.animate().scaleX(0f).setDuration(duration).withEndAction(new Runnable() {
			@Override
			public void run() {
				target.setVisibility(View.INVISIBLE);
			}
		}).start();
		fab.setVisibility(View.VISIBLE);
		fab.animate().alpha(1f).setDuration(duration).start();
	}
}
